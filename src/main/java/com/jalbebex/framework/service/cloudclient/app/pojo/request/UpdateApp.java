package com.jalbebex.framework.service.cloudclient.app.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Body of updating an app registration; the id goes into the URL.
 */
public class UpdateApp extends HubbleRequest {

    @SerializedName("id")
    private int mID;

    public int getID() {
        return mID;
    }
}
