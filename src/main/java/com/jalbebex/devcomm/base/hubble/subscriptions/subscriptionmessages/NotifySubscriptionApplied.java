/*
 * Immutable notice that bundles the requesting actor, the camera and its subscription. The
 * constructor sets each final field once and does no null checks.
 */
package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;
import base.hubble.subscriptions.DeviceSubscription;

import com.jalbebex.actors.Actor;

/**
 * Tells the requesting actor that the camera records under the user's plan.
 */
public class NotifySubscriptionApplied {
    public final Actor from;
    public final DeviceProfile device;
    /**
     * The DeviceSubscription the notice reports as applied.
     */
    public final DeviceSubscription subscription;

    public NotifySubscriptionApplied(Actor from, DeviceProfile device, DeviceSubscription subscription) {
        this.from = from;
        this.device = device;
        this.subscription = subscription;
    }
}
