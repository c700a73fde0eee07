package com.jalbebex.devcomm.models.mdns.messages;

import android.net.nsd.NsdServiceInfo;

import java.util.List;

/** The services resolved during one mDNS scan. */
public class MdnsScanResult {
    public final List<NsdServiceInfo> services;

    public MdnsScanResult(List<NsdServiceInfo> services) {
        this.services = services;
    }
}
