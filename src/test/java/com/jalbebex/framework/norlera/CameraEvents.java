package com.jalbebex.framework.norlera;

import com.syvalia.stubs.cloud.CloudServer;

/** Test helper: an event a camera uploads to the cloud stand-in, with the device token its registration gave it. */
public final class CameraEvents {
    private CameraEvents() {
    }

    /** Posts the event (its JSON) as the camera regId sends it; throws unless the cloud takes it. */
    public static void upload(CloudServer server, String regId, String event) throws Exception {
        CloudAccount.post(server, "/v2/devices/events?device_token=device-" + regId, event);
    }
}
