package com.zenvivio.m2m;

import com.zenvivio.liborbwebiot.ZenvivioP2PManager;

/** Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): a device's side of P2P connections (the host), and who hears its events. */
public class P2PHostManager {
    public ZenvivioP2PManager.P2PHost_OnEventListener mConnectResultListener;
}
