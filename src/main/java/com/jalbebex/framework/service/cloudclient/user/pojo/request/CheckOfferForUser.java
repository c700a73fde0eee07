/*
 * A request object that carries only an access token, set and read through one accessor pair on
 * top of HubbleRequest.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

public class CheckOfferForUser extends HubbleRequest {

    private String mAccessToken;

    public void setAccesstoken(String accesstoken) {
        mAccessToken = accesstoken;
    }

    public String getAccesstoken() {
        return mAccessToken;
    }
}
