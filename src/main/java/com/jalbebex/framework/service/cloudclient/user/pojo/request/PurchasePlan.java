/*
 * Gson writes the fields under their SerializedName keys as the purchase body. The constructor
 * fills the three required values, while the coupon and currency unit are optional setters called
 * afterwards and stay null if never set.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Purchase of a subscription plan, paid with the store's billing token.
 */
public class PurchasePlan extends HubbleRequest {
    @SerializedName("plan_id")
    private String mPlanID;
    @SerializedName("billing_token")
    private String mBillingToken;
    @SerializedName("coupon")
    private String mCoupon;
    @SerializedName("currency_unit")
    private String mCurrencyUnit;

    /**
     * The auth token is stored in the HubbleRequest base through setAuthToken, not in a field of
     * this class.
     */
    public PurchasePlan(String authToken, String planID, String billingToken) {
        setAuthToken(authToken);
        mPlanID = planID;
        mBillingToken = billingToken;
    }

    public void setCoupon(String coupon) {
        mCoupon = coupon;
    }

    public void setCurrencyUnit(String currencyUnit) {
        mCurrencyUnit = currencyUnit;
    }
}
