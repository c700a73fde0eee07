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

    public PurchasePlan(String authToken, String planID, String billingToken) {
        setAuthToken(authToken);
        mPlanID = planID;
        mBillingToken = billingToken;
    }
}
