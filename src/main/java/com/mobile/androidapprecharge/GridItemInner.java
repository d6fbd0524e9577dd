/*
 * Holds one plan row's description and amount as plain strings, which PlanListAdapter shows in its
 * two text views.
 */
package com.mobile.androidapprecharge;

public class GridItemInner {
    private String description, amount;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
