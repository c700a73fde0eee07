package com.jalbebex.framework.core.connectivityManager;

import com.jalbebex.framework.common.TransportMode;

/** The transport manager of a mode: the camera's own Wi-Fi, or the home LAN. */
public class TransportMgrFactory {
    public TransportManager getTransportManager(TransportMode transportMode) {
        switch (transportMode) {
            case LAN:
            case LAN_WIFI_ROUTER:
                return LanTransportMgr.getInstance();
            case WI_FI_HUBBLE:
            case WI_FI_ROUTER:
            default:
                return WiFITransportMgr.getInstance();
        }
    }
}
