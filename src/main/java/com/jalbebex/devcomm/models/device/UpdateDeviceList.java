package com.jalbebex.devcomm.models.device;

/** Asks the device list holder to fetch the list and merge it into the known devices. */
public class UpdateDeviceList {
    public final boolean fromCache;

    public UpdateDeviceList(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
