/*
 * Holds a device status lookup: the token goes to the base, and the transient registration id
 * stays out of the Gson body, read through getRegistrationID.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Asks for the connection status of a device. */
public class DeviceStatus extends HubbleRequest {

    private transient String mRegistrationID;

    public DeviceStatus(String token, String registrationID) {
        super(token);
        mRegistrationID = registrationID;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }
}
