package com.jalbebex.devcomm.models.device;

import base.hubble.database.DeviceProfile;

/** Asks the device factory to build a device for the profile. */
public class CreateDevice {
    public final DeviceProfile device;

    public CreateDevice(DeviceProfile device) {
        this.device = device;
    }
}
