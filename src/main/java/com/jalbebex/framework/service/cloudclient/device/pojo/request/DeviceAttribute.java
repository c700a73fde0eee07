/*
 * Only name and value go into the JSON body. The transient registration id is read by the caller
 * through its getter.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Sets one named attribute of a device. */
public class DeviceAttribute extends HubbleRequest {

    /**
     * Transient, so it is left out of the serialized body.
     */
    private transient String mRegistrationID;

    @SerializedName("name")
    private String mName;

    @SerializedName("value")
    private String mValue;

    public DeviceAttribute(String token, String registrationID, String name, String value) {
        super(token);
        mRegistrationID = registrationID;
        mName = name;
        mValue = value;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
