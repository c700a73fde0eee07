package com.veltavo;

import java.net.InetAddress;

/** One camera seen by a scan: its address, the port of its HTTP page and its MAC address. */
public class ScanProfile {
    private final InetAddress inetAddress;
    private final int port;
    private final String mac;
    /** The scan does not learn the model; an unknown model is empty. */
    private String modelId = "";
    private boolean inLocal;

    public ScanProfile(InetAddress inetAddress, int port, String mac) {
        this.inetAddress = inetAddress;
        this.port = port;
        this.mac = mac;
    }

    public InetAddress get_inetAddress() {
        return inetAddress;
    }

    public int get_port() {
        return port;
    }

    public String get_MAC() {
        return mac;
    }

    public String getModelId() {
        return modelId;
    }

    public boolean isInLocal() {
        return inLocal;
    }

    public void setInLocal(boolean inLocal) {
        this.inLocal = inLocal;
    }
}
