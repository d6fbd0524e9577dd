/*
 * Holds one operator or plan group: the display strings name, logo, number and title, an id, and a
 * list of PlanItem.
 */
package com.mobile.androidapprecharge;

import java.util.ArrayList;

public class OperatorItem {
    private String name, logo, number, id, title;
    /**
     * Created empty with each item and returned by reference, so getPlans().add changes this
     * item's own list.
     */
    private ArrayList<PlanItem> plans = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<PlanItem> getPlans() {
        return plans;
    }
}
