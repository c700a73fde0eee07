package com.jalbebex.framework.common;

/**
 * How a camera is reached during setup: its own Wi-Fi access point, through the home router, or
 * on the local network.
 */
public enum TransportMode {
    WI_FI_HUBBLE, WI_FI_ROUTER, LAN, LAN_WIFI_ROUTER
}
