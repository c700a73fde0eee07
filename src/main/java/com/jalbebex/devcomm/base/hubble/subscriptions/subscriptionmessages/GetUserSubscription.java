package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

import com.jalbebex.actors.Actor;

/**
 * Asks the worker for the user's plans; it answers a List of UserSubscription.
 */
public class GetUserSubscription {
    public final Actor from;
    public final DeviceProfile device;

    public GetUserSubscription(Actor from, DeviceProfile device) {
        this.from = from;
        this.device = device;
    }
}
