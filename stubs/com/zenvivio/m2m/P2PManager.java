package com.zenvivio.m2m;

/** Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): one P2P connection with a device, and who hears when it is lost. */
public class P2PManager {
    public static final int P2PTYPE_SPEED_NORMAL = 1;
    public static final int P2PTYPE_SPEED_HIGH = 2;

    public interface P2P_OnConnectionLostListener {
        void onConnectionLost(String id, int p2pType);
    }

    public P2P_OnConnectionLostListener mP2P_OnConnectionLostListener;
    /** The kind of path the connection took (LAN, P2P, relay), as TunnelAPIs numbers them. */
    public int peerRealType;
    /** How long the connection took to make, in milliseconds. */
    public long connect_time;
}
