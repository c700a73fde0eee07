/*
 * Holds one purchasable plan entry as read from or written to JSON by Gson, which maps the
 * lowercase keys in the annotations onto these fields; a LifeTimePlanInfoModel carries a list of
 * these entries.
 */
package com.calrizo.syvalia.ui;

import com.google.gson.annotations.SerializedName;

public class LifeTimePlanDetailsModel {

    @SerializedName("planid")
    private String planID;

    @SerializedName("planname")
    private String planName;

    /**
     * Price stays a string exactly as given in the JSON; nothing here parses or formats it.
     */
    @SerializedName("price")
    private String price;

    /**
     * A missing key leaves this false.
     */
    @SerializedName("supported")
    private boolean supported;



    public LifeTimePlanDetailsModel(String planID, String planName, String price, boolean supported) {
        this.planID = planID;
        this.planName = planName;
        this.price = price;
        this.supported = supported;
    }

    public boolean isSupported() {
        return supported;
    }

    public String getPlanID() {
        return planID;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanID(String planID) {
        this.planID = planID;
    }

    public String getPrice() {
        return price;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }
}
