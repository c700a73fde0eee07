package com.jalbebex.devcomm.impl.hubble;

import android.content.Context;

import com.jalbebex.devcomm.Device;

/** Tells whether a camera can be reached on the phone's local network. */
public class CameraAvailabilityManager {
    private static CameraAvailabilityManager instance;

    public static synchronized CameraAvailabilityManager getInstance() {
        if (instance == null) instance = new CameraAvailabilityManager();
        return instance;
    }

    /** True when the camera answers on the local network (asked afresh each time). */
    public boolean isCameraInSameNetwork(Context context, Device device) {
        return device != null && device.getProfile() != null && device.isAvailableLocally();
    }
}
