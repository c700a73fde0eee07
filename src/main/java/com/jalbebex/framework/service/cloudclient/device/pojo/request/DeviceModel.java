/*
 * Holds a device model lookup: the token goes to the base, and the transient model id stays out of
 * the Gson body, read through getDeviceModelID.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Asks for the details of a device model. */
public class DeviceModel extends HubbleRequest {

    private transient String mDeviceModelID;

    public DeviceModel(String token, String deviceModelID) {
        super(token);
        mDeviceModelID = deviceModelID;
    }

    public String getDeviceModelID() {
        return mDeviceModelID;
    }
}
