package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;

/** A device as the server describes it; is_available tells whether it is online. */
public class DeviceDetailsResponse {

    @SerializedName("is_available")
    private boolean mAvailable;

    public boolean isAvailable() {
        return mAvailable;
    }
}
