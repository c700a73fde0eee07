package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

import com.jalbebex.actors.Actor;

/**
 * Tells the requesting actor that SD card recording is on for the camera.
 */
public class NotifySDCardRecordingApplied {
    public final Actor from;
    public final DeviceProfile device;

    public NotifySDCardRecordingApplied(Actor from, DeviceProfile device) {
        this.from = from;
        this.device = device;
    }
}
