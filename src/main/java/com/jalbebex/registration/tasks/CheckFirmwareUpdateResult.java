package com.jalbebex.registration.tasks;

import java.io.Serializable;

/**
 * What a firmware check found for one camera: its firmware, the newest on the OTA server and where
 * that firmware lies. The caller adds how the camera is reached before it hands this on.
 */
public class CheckFirmwareUpdateResult implements Serializable {
    private final String currentFirmwareVersion;
    private final String newFirmwareVersion;
    private final String fwBinaryUrl;
    private final String fwSignatureUrl;
    private boolean localCamera;
    private String inetAddress;
    private String apiKey;
    private String regID;

    public CheckFirmwareUpdateResult(String currentFirmwareVersion, String newFirmwareVersion,
                                     String fwBinaryUrl, String fwSignatureUrl) {
        this.currentFirmwareVersion = currentFirmwareVersion;
        this.newFirmwareVersion = newFirmwareVersion;
        this.fwBinaryUrl = fwBinaryUrl;
        this.fwSignatureUrl = fwSignatureUrl;
    }

    /** True when the OTA server has a firmware newer than the camera's. */
    public boolean isHaveNewFirmwareVersion() {
        return newFirmwareVersion != null;
    }

    public String getCurrentFirmwareVersion() {
        return currentFirmwareVersion;
    }

    public String getNewFirmwareVersion() {
        return newFirmwareVersion;
    }

    public String getFwBinaryUrl() {
        return fwBinaryUrl;
    }

    public String getFwSignatureUrl() {
        return fwSignatureUrl;
    }

    public void setLocalCamera(boolean localCamera) {
        this.localCamera = localCamera;
    }

    public void setInetAddress(String inetAddress) {
        this.inetAddress = inetAddress;
    }

    /** The camera's address on the local network (host, or host:port). */
    public String getInetAddress() {
        return inetAddress;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setRegID(String regID) {
        this.regID = regID;
    }
}
