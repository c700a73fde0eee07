package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import com.jalbebex.actors.Actor;

/**
 * Asks the requesting actor whether the user wants the free trial; it answers a Boolean.
 */
public class AskForConfirmationToApplyFreeTrial {
    public final Actor from;

    public AskForConfirmationToApplyFreeTrial(Actor from) {
        this.from = from;
    }
}
