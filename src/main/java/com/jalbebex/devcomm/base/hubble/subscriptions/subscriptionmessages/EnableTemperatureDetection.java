package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

/**
 * Asks the worker to turn the camera's temperature detection on.
 */
public class EnableTemperatureDetection {
    public final DeviceProfile device;

    public EnableTemperatureDetection(DeviceProfile device) {
        this.device = device;
    }
}
