/*
 * Request carrying a file name, serialized as "file_name", together with the auth token passed to
 * HubbleRequest. The field is private, so only setFilename fills it.
 */
package com.jalbebex.framework.service.cloudclient.applog.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

public class AppLogUploadRequest extends HubbleRequest {
    @SerializedName("file_name")
    private String mFilename;

    public AppLogUploadRequest(String security_auth_token) {
        super(security_auth_token);
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        this.mFilename = filename;
    }
}
