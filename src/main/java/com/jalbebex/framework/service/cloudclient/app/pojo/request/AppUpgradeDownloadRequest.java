/*
 * Request body with a single "path" field alongside the auth token passed to HubbleRequest. mPath
 * is public, so callers can set it directly or through setPath.
 */
package com.jalbebex.framework.service.cloudclient.app.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

public class AppUpgradeDownloadRequest extends HubbleRequest {
    @SerializedName("path")
    public String mPath;

    public AppUpgradeDownloadRequest(String security_auth_token) {
        super(security_auth_token);
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }
}
