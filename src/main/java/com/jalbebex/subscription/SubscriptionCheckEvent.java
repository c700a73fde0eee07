package com.jalbebex.subscription;

import com.jalbebex.devcomm.Device;

import java.util.List;

/**
 * Posted on the EventBus when the user answers the apply-free-trial dialog: action 1 applies the
 * free plan to the cameras, 2 ignores it.
 */
public class SubscriptionCheckEvent {
    public final int action;
    public final List<Device> devices;

    public SubscriptionCheckEvent(int action, List<Device> devices) {
        this.action = action;
        this.devices = devices;
    }
}
