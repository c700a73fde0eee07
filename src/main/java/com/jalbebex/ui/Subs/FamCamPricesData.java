package com.jalbebex.ui.Subs;

import com.google.gson.annotations.SerializedName;

/**
 * The price of the FamCam offer for one plan: the plan name and its price (without currency).
 */
public class FamCamPricesData {
    @SerializedName("plan_name")
    private String planName;
    @SerializedName("price")
    private String price;

    public String getPlanName() {
        return planName;
    }

    public String getPrice() {
        return price;
    }
}
