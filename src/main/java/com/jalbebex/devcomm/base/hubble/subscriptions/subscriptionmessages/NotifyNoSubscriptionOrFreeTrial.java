package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

import com.jalbebex.actors.Actor;

/**
 * Tells the requesting actor that the camera has neither a plan nor a free trial left.
 */
public class NotifyNoSubscriptionOrFreeTrial {
    public final Actor from;
    public final DeviceProfile device;

    public NotifyNoSubscriptionOrFreeTrial(Actor from, DeviceProfile device) {
        this.from = from;
        this.device = device;
    }
}
