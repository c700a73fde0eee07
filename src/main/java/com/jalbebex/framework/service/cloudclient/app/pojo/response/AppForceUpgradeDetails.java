/*
 * Gson model of the upgrade-info reply. The URL sits one level down, inside the data object.
 */
package com.jalbebex.framework.service.cloudclient.app.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * Where the app's upgrade information file can be downloaded: {"status": 200, "data": {"url": ...}}.
 */
public class AppForceUpgradeDetails extends HubbleResponse {

    /**
     * Null when the JSON has no data object, so check it before calling getUrl.
     */
    @SerializedName("data")
    private ForceUpgradeResponse mForceUpgradeResponse;

    public ForceUpgradeResponse getForceUpgradeResponse() {
        return mForceUpgradeResponse;
    }

    public static class ForceUpgradeResponse {
        @SerializedName("url")
        private String mUrl;

        public String getUrl() {
            return mUrl;
        }
    }
}
