package com.jalbebex.framework.service.connectivity;

import java.util.List;

/** Told what a transport manager finds and how its connections to a device go. */
public interface NetworkStatusManager {

    enum NetworkConnectEvent {
        BT_SCAN_FINISHED, BT_CONNECT_SUCCESS, BT_CONNECT_FAILURE, BT_NOT_AVAILABLE, BT_DISABLED,
        WIFI_CONNECT_SUCCESS, WIFI_CONNECT_FAILURE, LAN_CONNECT_SUCCESS, LAN_CONNECT_FAILURE,
        LAN_WIFI_INFO_FAILURE
    }

    void onConnectStatus(NetworkConnectEvent event, RemoteDevice device);

    void onDataAvailable(String tag, Object result);

    void onDeviceFound(List<RemoteDevice> devices);

    void onDeviceFound(List<RemoteDevice> devices, boolean lastFind);
}
