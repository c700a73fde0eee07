package com.jalbebex.framework.networkinterface.v1.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the cloud API's request bodies: the user's auth token, sent as api_key (managers move
 * it into the URL and clear it before the body is written).
 */
public class HubbleRequest {

    @SerializedName("api_key")
    private String mAuthToken;

    public HubbleRequest() {
    }

    public HubbleRequest(String authToken) {
        mAuthToken = authToken;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }
}
