package com.jalbebex.framework.service.cloudclient.app.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Body of registering this app install with the server: its name, the device's unique code and
 * the app version.
 */
public class Register extends HubbleRequest {

    @SerializedName("name")
    private String mName;

    @SerializedName("device_code")
    private String mDeviceCode;

    @SerializedName("software_version")
    private String mSoftwareVersion;

    public Register(String authToken, String name, String deviceCode, String softwareVersion) {
        super(authToken);
        mName = name;
        mDeviceCode = deviceCode;
        mSoftwareVersion = softwareVersion;
    }
}
