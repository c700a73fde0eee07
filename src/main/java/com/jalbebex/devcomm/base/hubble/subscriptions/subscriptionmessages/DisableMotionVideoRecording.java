package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

/**
 * Asks the worker to turn the camera's motion video recording off.
 */
public class DisableMotionVideoRecording {
    public final DeviceProfile device;

    public DisableMotionVideoRecording(DeviceProfile device) {
        this.device = device;
    }
}
