package com.jalbebex.framework.service.cloudclient.app.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Names one app registration on the server (to unregister it or its notifications).
 */
public class AppID extends HubbleRequest {

    @SerializedName("id")
    private int mID;

    public AppID(String authToken, int id) {
        super(authToken);
        mID = id;
    }

    public int getID() {
        return mID;
    }
}
