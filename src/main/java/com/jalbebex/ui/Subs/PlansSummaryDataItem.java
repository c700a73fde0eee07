/*
 * One row of the plans summary list: value and title text, a drawable resource id, a child
 * description, the viewType that PlansFeatureAdapter uses to pick the layout (0 for a group row),
 * and an expanded flag.
 */
package com.jalbebex.ui.Subs;

public class PlansSummaryDataItem {
    String value, title;
    int drawableImage;
    String childDescription;
    int viewType;
    boolean isExpanded;

    public PlansSummaryDataItem(String value, String title, int drawableImage, String childDesc, int viewType, boolean isExpanded) {
        this.value = value;
        this.title = title;
        this.drawableImage = drawableImage;
        this.childDescription = childDesc;
        this.viewType = viewType;
        this.isExpanded = isExpanded;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
}
