package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

import com.jalbebex.actors.Actor;

/**
 * Asks the worker for the camera's subscription; it answers the DeviceSubscription, or null.
 */
public class CheckSubscriptionStatus {
    public final Actor from;
    public final DeviceProfile device;

    public CheckSubscriptionStatus(Actor from, DeviceProfile device) {
        this.from = from;
        this.device = device;
    }
}
