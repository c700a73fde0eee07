package com.jalbebex.devcomm.models.device;

/** Asks whether a device answers through the server (force: check again). */
public class CheckForDeviceRemotely {
    public final boolean force;

    public CheckForDeviceRemotely(boolean force) {
        this.force = force;
    }
}
