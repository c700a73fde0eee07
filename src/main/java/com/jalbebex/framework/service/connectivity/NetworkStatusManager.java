package com.jalbebex.framework.service.connectivity;

import com.jalbebex.tls.LocalDevice;

import java.util.List;

/** Told what a transport manager finds and how its connections to a device go. */
public interface NetworkStatusManager {

    enum NetworkConnectEvent {
        BT_SCAN_FINISHED, BT_CONNECT_SUCCESS, BT_CONNECT_FAILURE, BT_NOT_AVAILABLE, BT_DISABLED,
        WIFI_CONNECT_SUCCESS, WIFI_CONNECT_FAILURE, LAN_CONNECT_SUCCESS, LAN_CONNECT_FAILURE,
        LAN_WIFI_INFO_FAILURE
    }

    /** How handing the setup configuration to a device went. */
    enum ConfigurationEvent {
        SUCCESS, FAILURE
    }

    /** How handing the account's authorization to a device went. */
    enum AuthorizationEvent {
        SUCCESS, FAILURE
    }

    void onConnectStatus(NetworkConnectEvent event, RemoteDevice device);

    void onConfigStatus(ConfigurationEvent event);

    void onConfigStatus(ConfigurationEvent event, LocalDevice localDevice);

    void onAuthorizationEvent(AuthorizationEvent event, Object result);

    /** The device set up has registered itself on the server. */
    void onDeviceRegistrationOnServer();

    /** The phone's network id of the device's own Wi-Fi, once joined. */
    void getNetworkID(int networkID);

    void onDataAvailable(String tag, Object result);

    void onDeviceFound(List<RemoteDevice> devices);

    void onDeviceFound(List<RemoteDevice> devices, boolean lastFind);
}
