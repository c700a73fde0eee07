package com.zenvivio.liborbwebiot;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): finding devices on the local network by session id. A host that listens is found at this
 * machine's loopback address.
 */
public class ZenvivioLANManager {
    private static final ZenvivioLANManager INSTANCE = new ZenvivioLANManager();
    private static final Map<String, String> LISTENING = new ConcurrentHashMap<>();
    private volatile String mHostSid;

    public static ZenvivioLANManager getInstance() {
        return INSTANCE;
    }

    public void StartHostListen(String sessionId) {
        StopHostListen();
        mHostSid = sessionId;
        LISTENING.put(sessionId, "127.0.0.1");
    }

    public void StopHostListen() {
        if (mHostSid != null) LISTENING.remove(mHostSid);
        mHostSid = null;
    }

    public boolean isListening() {
        return mHostSid != null;
    }

    /** The address of each asked session id that a host listens for. */
    public HashMap<String, String> QueryClientIP(String[] sessionIds) {
        HashMap<String, String> found = new HashMap<>();
        for (String sid : sessionIds) {
            String ip = sid == null ? null : LISTENING.get(sid);
            if (ip != null) found.put(sid, ip);
        }
        return found;
    }
}
