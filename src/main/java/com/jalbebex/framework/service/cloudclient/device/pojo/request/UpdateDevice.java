package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Changes the basic details of a device. */
public class UpdateDevice extends HubbleRequest {

    @SerializedName("registration_id")
    private String mRegistrationID;

    public UpdateDevice(String token, String registrationID) {
        super(token);
        mRegistrationID = registrationID;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public void setRegistrationID(String registrationID) {
        mRegistrationID = registrationID;
    }
}
