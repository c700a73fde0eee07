package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

import com.jalbebex.actors.Actor;

/**
 * Tells the requesting actor that the camera's free trial is on.
 */
public class NotifyFreeTrialApplied {
    public final Actor from;
    public final DeviceProfile device;

    public NotifyFreeTrialApplied(Actor from, DeviceProfile device) {
        this.from = from;
        this.device = device;
    }
}
