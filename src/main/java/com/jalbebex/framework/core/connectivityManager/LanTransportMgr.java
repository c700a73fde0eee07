package com.jalbebex.framework.core.connectivityManager;

import com.jalbebex.framework.service.connectivity.NetworkStatusManager.NetworkConnectEvent;

/**
 * Sets up a camera wired to the home LAN: the same camera commands as over its own Wi-Fi, with
 * the LAN's events.
 */
public class LanTransportMgr extends WiFITransportMgr {

    private static LanTransportMgr sInstance;

    public static synchronized LanTransportMgr getInstance() {
        if (sInstance == null) {
            sInstance = new LanTransportMgr();
        }
        return sInstance;
    }

    @Override
    protected NetworkConnectEvent failureEvent() {
        return NetworkConnectEvent.LAN_CONNECT_FAILURE;
    }

    @Override
    protected NetworkConnectEvent successEvent() {
        return NetworkConnectEvent.LAN_CONNECT_SUCCESS;
    }

    @Override
    protected NetworkConnectEvent listFailureEvent() {
        return NetworkConnectEvent.LAN_WIFI_INFO_FAILURE;
    }
}
