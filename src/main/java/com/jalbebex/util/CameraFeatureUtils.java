package com.jalbebex.util;

import android.text.TextUtils;
import android.util.Log;

import com.calrizo.syvalia.ui.MainActivity;
import com.jalbebex.devcomm.Device;

/** What a camera can do over the remote-connection service, and what that service reports. */
public class CameraFeatureUtils {

    private static final String TAG = "CameraFeatureUtils";

    /** A camera streams over the remote-connection service when its profile has a session id. */
    public static boolean useZenviVioStreaming(Device device) {
        return device != null && device.getProfile() != null && device.getProfile().getDeviceZenviVio() != null
                && !TextUtils.isEmpty(device.getProfile().getDeviceZenviVio().getSid());
    }

    /** The P2P type of the camera's connection as the running service has it, -1 without one. */
    public static int getP2PType(String sid) {
        return MainActivity.mService != null ? MainActivity.mService.getP2PType(sid) : -1;
    }

    /** Records how a camera's first connection ended: its type, error and the time it took. */
    public static void logNeoAnalyticsEvent(Device device, int p2pType, int errorCode, long timeMillis) {
        Log.i(TAG, "connection " + device.getProfile().getRegistrationId() + ": type " + p2pType
                + ", error " + errorCode + ", " + timeMillis + " ms");
    }
}
