package com.jalbebex.devcomm.models.device;

/** Asks the device list holder to fetch the list afresh. */
public class ReloadDeviceList {
    public final boolean fromCache;

    public ReloadDeviceList(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
