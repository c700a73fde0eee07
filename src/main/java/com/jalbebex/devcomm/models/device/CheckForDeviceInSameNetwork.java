package com.jalbebex.devcomm.models.device;

/** Asks whether a device answers on the local network (force: probe again). */
public class CheckForDeviceInSameNetwork {
    public final boolean force;

    public CheckForDeviceInSameNetwork(boolean force) {
        this.force = force;
    }
}
