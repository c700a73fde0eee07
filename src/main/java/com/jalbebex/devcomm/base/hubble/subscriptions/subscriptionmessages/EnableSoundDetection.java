package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

/**
 * Asks the worker to turn the camera's sound detection on.
 */
public class EnableSoundDetection {
    public final DeviceProfile device;

    public EnableSoundDetection(DeviceProfile device) {
        this.device = device;
    }
}
