/*
 * A GridItemInner under its own name, used for entries inside an OperatorItem's plan list.
 */
package com.mobile.androidapprecharge;

public class PlanItem extends GridItemInner {
}
