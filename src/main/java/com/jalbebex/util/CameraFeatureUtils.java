package com.jalbebex.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import base.hubble.meapi.device.SendCommandResponse;

import com.calrizo.syvalia.ui.MainActivity;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.registration.tasks.comm.HTTPRequestSendRecvTask;
import com.util.CommonUtil;
import com.zenvivio.libm2m.manager.DeviceApi;

import java.io.IOException;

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

    /** Whether the camera of this session id has no remote connection yet. */
    public static boolean isNewConnectionRequired(String sid) {
        return MainActivity.mService == null || MainActivity.mService.getHostManager(sid) == null;
    }

    /** A command sent to the camera over its remote connection's local HTTP port: its reply parsed. */
    public static Pair<String, Object> sendOrbitCommand(Device device, String command, String value) {
        return CommonUtil.parseResponseBody(sendTroubleshootingCommand(device, command, value));
    }

    /** A command sent to the camera through the cloud: its reply parsed, or null without one. */
    public static Pair<String, Object> sendRemoteCommand(Device device, String command, String value) {
        try {
            SendCommandResponse response = base.hubble.meapi.Device.sendCommand(
                    HubbleApplication.AppConfig.getString("string_PortalToken", null),
                    device.getProfile().getRegistrationId(), value == null ? command : command + "&value=" + value);
            if (response != null && response.getSendCommandResponseData() != null
                    && response.getSendCommandResponseData().getDevice_response() != null) {
                return CommonUtil.parseResponseBody(response.getSendCommandResponseData().getDevice_response().getBody());
            }
        } catch (IOException e) {
            Log.d(TAG, "remote command " + command + " failed: " + e.getMessage());
        }
        return null;
    }

    /** A command sent to the camera over its remote connection's local HTTP port: its reply, or null. */
    public static String sendTroubleshootingCommand(Device device, String command, String value) {
        String sid = device.getProfile().getDeviceZenviVio() != null ? device.getProfile().getDeviceZenviVio().getSid() : null;
        DeviceApi host = MainActivity.mService != null ? MainActivity.mService.getHostManager(sid) : null;
        int port = host != null ? host.getLocalPort(80) : -1;
        if (port == -1) {
            return null;
        }
        return HTTPRequestSendRecvTask.sendRequest_block_for_response("http://127.0.0.1:" + port
                + "/?action=command&command=" + command + (value == null ? "" : "&value=" + value), "camera", "000000");
    }

    /** Records how a camera's first connection ended: its type, error and the time it took. */
    public static void logNeoAnalyticsEvent(Device device, int p2pType, int errorCode, long timeMillis) {
        Log.i(TAG, "connection " + device.getProfile().getRegistrationId() + ": type " + p2pType
                + ", error " + errorCode + ", " + timeMillis + " ms");
    }
}
