package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Asks for the registration details of a device by its address. */
public class RegistrationDevice extends HubbleRequest {

    private transient String mDeviceAddress;

    public RegistrationDevice(String token, String deviceAddress) {
        super(token);
        mDeviceAddress = deviceAddress;
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }
}
