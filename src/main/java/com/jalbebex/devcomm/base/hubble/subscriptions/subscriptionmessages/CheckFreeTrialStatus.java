package com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages;

import base.hubble.database.DeviceProfile;

import com.jalbebex.actors.Actor;

/**
 * Asks the worker for the camera's free trial; it answers the FreeTrial, or null when the camera never had one.
 */
public class CheckFreeTrialStatus {
    public final Actor from;
    public final DeviceProfile device;

    public CheckFreeTrialStatus(Actor from, DeviceProfile device) {
        this.from = from;
        this.device = device;
    }
}
