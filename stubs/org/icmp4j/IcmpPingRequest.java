package org.icmp4j;

/** Stand-in for icmp4j's ping request (the library is not served): the host and the timeout in ms. */
public class IcmpPingRequest {
    private String host;
    private long timeout = 5000;

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }
}
