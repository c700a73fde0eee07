package com.jalbebex.devcomm.models.mdns.messages;

/** The mDNS scan for that service type has started. */
public class MdnsScanStarted {
    public final String serviceType;

    public MdnsScanStarted(String serviceType) {
        this.serviceType = serviceType;
    }
}
