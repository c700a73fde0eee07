package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

/**
 * Asks the worker to start the camera's free trial; it answers null when applied, else the error text.
 */
public class ApplyFreeTrialToDevice {
    public final DeviceProfile device;

    public ApplyFreeTrialToDevice(DeviceProfile device) {
        this.device = device;
    }
}
