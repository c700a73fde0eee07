package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

/**
 * Asks the worker for the camera's profile from the server, with its free trial quota.
 */
public class GetSerializableDeviceProfile {
    public final DeviceProfile device;

    public GetSerializableDeviceProfile(DeviceProfile device) {
        this.device = device;
    }
}
