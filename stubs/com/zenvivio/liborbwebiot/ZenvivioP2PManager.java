package com.zenvivio.liborbwebiot;

import com.zenvivio.m2m.P2PHostManager;
import com.zenvivio.m2m.P2PManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): the P2P connections the SDK holds, by device id and speed type, and the hosts by id. */
public class ZenvivioP2PManager {

    public interface P2PHost_OnEventListener {
        void onMsg(String message);

        void onClientInComing(int connectionType, String peerAddress, String serverAddress);
    }

    private static final ZenvivioP2PManager INSTANCE = new ZenvivioP2PManager();
    private final Map<String, P2PManager> mManagers = new ConcurrentHashMap<>();
    private final Map<String, P2PHostManager> mHosts = new ConcurrentHashMap<>();

    public static ZenvivioP2PManager getInstance() {
        return INSTANCE;
    }

    public P2PManager getP2PManager(String id, int type) {
        return mManagers.get(id + "#" + type);
    }

    /** The connection of the device, the fast one first. */
    public P2PManager getOnLineP2PManager(String id) {
        P2PManager fast = getP2PManager(id, P2PManager.P2PTYPE_SPEED_HIGH);
        return fast != null ? fast : getP2PManager(id, P2PManager.P2PTYPE_SPEED_NORMAL);
    }

    public void removeP2PManagerByID(String id, int type) {
        mManagers.remove(id + "#" + type);
    }

    public P2PHostManager getP2PHostManager(String id) {
        return mHosts.get(id);
    }
}
