/*
 * The constructor puts the auth token in the HubbleRequest base and the billing token in this
 * class's only field, which Gson writes under billing_token.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * New billing token of the user's subscription.
 */
public class UpdateBillingInfo extends HubbleRequest {
    @SerializedName("billing_token")
    private String mBillingToken;

    public UpdateBillingInfo(String authToken, String billingToken) {
        setAuthToken(authToken);
        mBillingToken = billingToken;
    }
}
