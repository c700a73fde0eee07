package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

/**
 * Asks the worker to turn the camera's motion video recording on; it answers a Boolean.
 */
public class EnableMotionVideoRecording {
    public final DeviceProfile device;

    public EnableMotionVideoRecording(DeviceProfile device) {
        this.device = device;
    }
}
