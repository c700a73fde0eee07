/*
 * Holds a listener and a camera address that are shared between the calling thread and the
 * background tasks of AsyncPackage. discoverNearByDevices reports every access point in the
 * phone's last Wi-Fi scan. configureDevice or connectToDevice sets the address that send uses for
 * each HTTP command. Then getWifiListFromDevice asks for the routers, and authorizeDevice sends
 * the home network followed by a restart. Some results go to the listener from the background
 * thread, and others are posted to the main thread through onMain. LanTransportMgr reuses all of
 * this and swaps only the events.
 */
package com.jalbebex.framework.core.connectivityManager;

import android.content.Context;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.ConfigConstants;
import com.jalbebex.framework.common.exception.BaseException;
import com.jalbebex.framework.common.util.ConfigureDeviceUtils;
import com.jalbebex.framework.device.Configuration;
import com.jalbebex.framework.service.connectivity.NetworkStatusManager;
import com.jalbebex.framework.service.connectivity.NetworkStatusManager.ConfigurationEvent;
import com.jalbebex.framework.service.connectivity.NetworkStatusManager.NetworkConnectEvent;
import com.jalbebex.framework.service.connectivity.RemoteDevice;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.registration.Util;
import com.jalbebex.registration.tasks.comm.HTTPRequestSendRecvTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a camera over its own Wi-Fi: finds the cameras' access points in the phone's Wi-Fi scan,
 * then talks to the camera on that Wi-Fi (its HTTP commands): the account token, the routers it
 * sees, the home network to join, the restart.
 */
public class WiFITransportMgr implements TransportManager {

    private static final String TAG = "WiFITransportMgr";
    /**
     * Holds only this class's instance; LanTransportMgr keeps its own.
     */
    private static WiFITransportMgr sInstance;

    /**
     * Null before registerCallBack and after unRegisterCallBack; report and onMain check it before
     * each call.
     */
    protected NetworkStatusManager mListener;
    /**
     * Volatile so that a background send sees the address most recently written by the calling
     * thread.
     */
    protected volatile String mCameraAddress;
    private Network mCameraNetwork;

    /**
     * Protected so LanTransportMgr can subclass, while getInstance keeps one instance per class.
     */
    protected WiFITransportMgr() {
    }

    public static synchronized WiFITransportMgr getInstance() {
        if (sInstance == null) {
            sInstance = new WiFITransportMgr();
        }
        return sInstance;
    }

    /**
     * Overridden by LanTransportMgr to report LAN events instead.
     */
    protected NetworkConnectEvent failureEvent() {
        return NetworkConnectEvent.WIFI_CONNECT_FAILURE;
    }

    protected NetworkConnectEvent successEvent() {
        return NetworkConnectEvent.WIFI_CONNECT_SUCCESS;
    }

    /** Sends one command to the camera being set up; its reply, or null without one. */
    protected String send(String command) {
        // Without an address no request is made, and callers treat the null reply as failure.
        if (mCameraAddress == null) {
            return null;
        }
        return HTTPRequestSendRecvTask.sendRequest_block_for_response(
                "http://" + mCameraAddress + "/?" + command, "camera", "000000");
    }

    /**
     * Runs on the caller's thread, which is the background thread in getWifiListFromDevice and
     * authorizeDevice; the event is dropped when no listener is registered.
     */
    private void report(NetworkConnectEvent event, RemoteDevice device) {
        if (mListener != null) {
            mListener.onConnectStatus(event, device);
        }
    }

    @Override
    public void discoverNearByDevices(long timeout) throws BaseException {
        if (mListener == null) {
            throw new BaseException(1, "Wi-Fi listener is null");
        }
        // A null WifiManager still leads to a report, with an empty list.
        WifiManager wifi = (WifiManager) BaseContext.getBaseContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<RemoteDevice> found = new ArrayList<>();
        if (wifi != null) {
            for (ScanResult result : wifi.getScanResults()) {
                RemoteDevice device = new RemoteDevice();
                device.setName(result.SSID);
                device.setAddress(result.SSID);
                device.setMacAddress(result.BSSID);
                String caps = result.capabilities == null ? "" : result.capabilities;
                // WEP is checked before WPA and anything else counts as OPEN:
                // "[WPA2-PSK-CCMP][ESS]" gives WPA, and null capabilities give OPEN.
                device.setSecurityType(caps.contains("WEP") ? "WEP" : caps.contains("WPA") ? "WPA" : "OPEN");
                device.setType(1);
                found.add(device);
            }
        }
        // Reported synchronously on the calling thread.
        mListener.onDeviceFound(found, true);
    }

    /** Asks the camera for the Wi-Fi networks it sees; they come back as found devices. */
    public void getWifiListFromDevice(final long delay) {
        AsyncPackage.doInBackground(() -> {
            String reply = send(ConfigConstants.Camera.WIFI_LIST_COMMAND);
            List<RemoteDevice> routers = null;
            // Parsing starts at the first "<wl", so any text before the list is skipped; a parse
            // error is logged and treated as no list.
            if (reply != null && reply.contains("<wl")) {
                try {
                    routers = ConfigureDeviceUtils.getWifiRouterList(
                            ConfigureDeviceUtils.stringToInputStream(reply.substring(reply.indexOf("<wl"))));
                } catch (Exception e) {
                    Log.d(TAG, "Router list not readable: " + e.getMessage());
                }
            }
            // No reply, no "<wl" and a parse failure all end in listFailureEvent.
            if (routers != null && mListener != null) {
                mListener.onDeviceFound(routers, true);
            } else {
                report(listFailureEvent(), null);
            }
        });
    }

    /**
     * WIFI_CONNECT_FAILURE here; LanTransportMgr returns LAN_WIFI_INFO_FAILURE.
     */
    protected NetworkConnectEvent listFailureEvent() {
        return failureEvent();
    }

    /**
     * The first configuration, once the camera's own Wi-Fi is found: the camera (at the address
     * setting "string_CameraSetupAddress", else the gateway of its Wi-Fi) gets the account token;
     * onConfigStatus tells how it went.
     */
    @Override
    public void configureDevice(final Configuration configuration, boolean isAuthorized) {
        // Set before the background task so that it and later commands use this address. The
        // gateway IP with GLOBAL_PORT appended is used only when the setting is absent.
        mCameraAddress = HubbleApplication.AppConfig.getString("string_CameraSetupAddress",
                Util.getGatewayIp(BaseContext.getBaseContext()) + ConfigConstants.GLOBAL_PORT);
        AsyncPackage.doInBackground(() -> {
            String reply = send(ConfigConstants.Camera.ACCESS_TOKEN_COMMAND + configuration.accessToken);
            // Success needs a reply that does not end in "-1"; the result reaches the listener on
            // the main thread.
            onMain(() -> mListener.onConfigStatus(reply != null && !reply.endsWith("-1")
                    ? ConfigurationEvent.SUCCESS : ConfigurationEvent.FAILURE));
        });
    }

    /** The home network and its password go to the camera, which then restarts to join it. */
    @Override
    public void authorizeDevice(final Configuration configuration) {
        AsyncPackage.doInBackground(() -> {
            String reply = send(ConfigConstants.Camera.AP_INFO_COMMAND + ConfigureDeviceUtils.configureUrl(configuration));
            // Failure is reported from the background thread. Otherwise the restart is sent, its
            // reply is ignored, and the registration step is posted to the main thread.
            if (reply == null || reply.endsWith("-1")) {
                report(failureEvent(), null);
            } else {
                send(ConfigConstants.Camera.RESTART_DEVICE_COMMAND);
                onMain(() -> mListener.onDeviceRegistrationOnServer());
            }
        });
    }

    /** The setup screen takes these on its main thread. */
    private void onMain(Runnable call) {
        // The listener is checked when the post runs, so unregistering before then drops the call.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                call.run();
            }
        });
    }

    @Override
    public void restartDevice() {
        AsyncPackage.doInBackground(() -> send(ConfigConstants.Camera.RESTART_DEVICE_COMMAND));
    }

    @Override
    public void connectToDevice(RemoteDevice device) {
        // Connecting only records the address; no network connection is made here.
        mCameraAddress = device.getAddress();
    }

    @Override
    public void disconnectDevice(RemoteDevice device) {
        mCameraAddress = null;
    }

    @Override
    public void stopDiscoveryProcess() {
    }

    @Override
    public void discoverConnectedServices() {
    }

    @Override
    public void registerCallBack(NetworkStatusManager listener) {
        mListener = listener;
    }

    @Override
    public void unRegisterCallBack() {
        mListener = null;
    }

    @Override
    public void setCameraNetwork(Network network) {
        mCameraNetwork = network;
    }
}
