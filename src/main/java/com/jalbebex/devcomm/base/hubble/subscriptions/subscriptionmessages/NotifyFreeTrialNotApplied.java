package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

import com.jalbebex.actors.Actor;

/**
 * Tells the requesting actor that the camera's free trial could not start, with the error text.
 */
public class NotifyFreeTrialNotApplied {
    public final Actor from;
    public final DeviceProfile device;
    public final String error;

    public NotifyFreeTrialNotApplied(Actor from, DeviceProfile device, String error) {
        this.from = from;
        this.device = device;
        this.error = error;
    }
}
