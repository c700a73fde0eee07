package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

/**
 * Tells the requesting actor that the user has more cameras than the plan allows.
 */
public class NotifySubscriptionExceedMaxAllowedNumber {
}
