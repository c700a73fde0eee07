/*
 * Gson model of one app registration reply. The nested AppResponse carries the fields found under
 * data.
 */
package com.jalbebex.framework.service.cloudclient.app.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The server's record of one app registration: {"status": 200, "data": {"id": 12, ...}}.
 */
public class AppDetails extends HubbleResponse {

    /**
     * Null if the reply has no data object, so check it before calling getID.
     */
    @SerializedName("data")
    private AppResponse mAppResponse;

    public AppResponse getAppResponse() {
        return mAppResponse;
    }

    /**
     * Same fields as the Register request body, plus the id the server assigned.
     */
    public static class AppResponse {
        @SerializedName("id")
        private int mID;

        @SerializedName("name")
        private String mName;

        @SerializedName("device_code")
        private String mDeviceCode;

        @SerializedName("software_version")
        private String mSoftwareVersion;

        public int getID() {
            return mID;
        }
    }
}
