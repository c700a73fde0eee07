package com.jalbebex.devcomm.models.mdns.messages;

import base.hubble.devices.SerializableDeviceProfile;

import java.util.List;

/** Published by the device locator: the devices one mDNS scan found. */
public class MdnsScanCompleted {
    public final List<SerializableDeviceProfile> profiles;

    public MdnsScanCompleted(List<SerializableDeviceProfile> profiles) {
        this.profiles = profiles;
    }
}
