package com.jalbebex.framework.service.cloudclient.amazon.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The Cognito identity id and OpenID token that the cloud server issues for the signed-in user.
 */
public class OpenIdTokenResponse extends HubbleResponse {
    @SerializedName("identity_id")
    private String mIdentityID;
    @SerializedName("token")
    private String mToken;

    public String getIdentityID() {
        return mIdentityID;
    }

    public void setIdentityID(String identityID) {
        mIdentityID = identityID;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
