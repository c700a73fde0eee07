package com.zenvivio.Log;

import java.net.InetAddress;

/** Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): the round-trip time to the rendezvous server, measured with InetAddress.isReachable. */
public class PingTool {
    private static final PingTool INSTANCE = new PingTool();
    /** The average round-trip time in milliseconds; 0 until measured. */
    public volatile int mAvg;

    public static PingTool getInstance() {
        return INSTANCE;
    }

    public void StartPingWithAddress(final String address) {
        Thread pinger = new Thread(() -> {
            int total = 0, count = 0;
            for (int i = 0; i < 3; i++) {
                long start = System.currentTimeMillis();
                try {
                    if (InetAddress.getByName(address).isReachable(1000)) {
                        total += (int) Math.max(1, System.currentTimeMillis() - start);
                        count++;
                    }
                } catch (Exception e) {
                    return;
                }
            }
            if (count > 0) mAvg = total / count;
        }, "PingTool");
        pinger.setDaemon(true);
        pinger.start();
    }

    public int getPingTime() {
        return mAvg;
    }
}
