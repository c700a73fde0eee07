package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

import com.jalbebex.actors.Actor;

/**
 * Tells the requesting actor that the plan could not be applied to the camera.
 */
public class NotifySubscriptionNotApplied {
    public final Actor from;
    public final DeviceProfile device;

    public NotifySubscriptionNotApplied(Actor from, DeviceProfile device) {
        this.from = from;
        this.device = device;
    }
}
