package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

import com.jalbebex.actors.Actor;

/**
 * Tells the requesting actor that SD card recording could not be turned on, with the error text.
 */
public class NotifySDCardRecordingNotApplied {
    public final Actor from;
    public final DeviceProfile device;
    public final String error;

    public NotifySDCardRecordingNotApplied(Actor from, DeviceProfile device, String error) {
        this.from = from;
        this.device = device;
        this.error = error;
    }
}
