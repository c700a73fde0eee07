package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Names a device for the calls that need only its registration id. */
public class DeviceID extends HubbleRequest {

    private transient String mRegistrationID;

    public DeviceID(String token, String registrationID) {
        super(token);
        mRegistrationID = registrationID;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }
}
