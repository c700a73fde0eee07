package org.icmp4j;

/** Stand-in for icmp4j's ping response: whether the host answered, and in how many ms. */
public class IcmpPingResponse {
    final String host;
    final boolean successFlag;
    final long rtt;
    final String errorMessage;

    IcmpPingResponse(String host, boolean successFlag, long rtt, String errorMessage) {
        this.host = host;
        this.successFlag = successFlag;
        this.rtt = rtt;
        this.errorMessage = errorMessage;
    }
}
