/*
 * Immutable notice that names the requesting actor and the expired subscription. Unlike
 * NotifySubscriptionApplied, it carries no camera profile.
 */
package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.subscriptions.DeviceSubscription;

import com.jalbebex.actors.Actor;

/**
 * Tells the requesting actor that the plan has expired.
 */
public class NotifySubscriptionHasExpired {
    public final Actor from;
    public final DeviceSubscription subscription;

    public NotifySubscriptionHasExpired(Actor from, DeviceSubscription subscription) {
        this.from = from;
        this.subscription = subscription;
    }
}
