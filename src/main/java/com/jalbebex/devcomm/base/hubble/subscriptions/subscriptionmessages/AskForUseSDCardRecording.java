package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

/**
 * Asks the requesting actor whether the user wants SD card recording on the camera; it answers a Boolean.
 */
public class AskForUseSDCardRecording {
    public final DeviceProfile device;

    public AskForUseSDCardRecording(DeviceProfile device) {
        this.device = device;
    }
}
