package org.icmp4j;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Stand-in for icmp4j's IcmpPingUtil (the library is not served): pings through
 * InetAddress.isReachable, which uses ICMP where the process may and a TCP echo otherwise.
 */
public final class IcmpPingUtil {

    private IcmpPingUtil() {
    }

    public static IcmpPingRequest createIcmpPingRequest() {
        return new IcmpPingRequest();
    }

    public static IcmpPingResponse executePingRequest(IcmpPingRequest request) {
        long start = System.currentTimeMillis();
        try {
            boolean reached = InetAddress.getByName(request.getHost()).isReachable((int) request.getTimeout());
            long rtt = System.currentTimeMillis() - start;
            return new IcmpPingResponse(request.getHost(), reached, rtt, reached ? null : "Timeout");
        } catch (IOException e) {
            return new IcmpPingResponse(request.getHost(), false, 0, String.valueOf(e.getMessage()));
        }
    }

    /** "Reply from HOST: time=Nms" for an answer, "Error: REASON" otherwise. */
    public static String formatResponse(IcmpPingResponse response) {
        return response.successFlag
                ? "Reply from " + response.host + ": time=" + response.rtt + "ms"
                : "Error: " + response.errorMessage;
    }
}
