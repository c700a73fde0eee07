package com.jalbebex.devcomm.impl;

import base.hubble.database.DeviceProfile;

import com.jalbebex.devcomm.impl.cvision.DeviceCommunicatorImpl_CVision;
import com.jalbebex.devcomm.models.IDeviceCommunicator;

/** Picks the communicator for a device; the cameras here all talk the CVision way. */
public class DeviceImplFactory {

    public static IDeviceCommunicator create(DeviceProfile profile, String apiKey) {
        return new DeviceCommunicatorImpl_CVision(profile, apiKey);
    }
}
