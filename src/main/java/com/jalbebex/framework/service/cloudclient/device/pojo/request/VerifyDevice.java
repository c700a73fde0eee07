package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Asks whether the devices of a list (comma separated registration ids) belong to the user. */
public class VerifyDevice extends HubbleRequest {

    private transient String mRegistrationList;

    public VerifyDevice(String token, String registrationList) {
        super(token);
        mRegistrationList = registrationList;
    }

    public String getRegistrationList() {
        return mRegistrationList;
    }
}
