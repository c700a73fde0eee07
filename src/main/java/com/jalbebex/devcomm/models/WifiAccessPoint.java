/*
 * Carries one Wi-Fi network's details (frequency, ssid, authentication mode, key, level,
 * capabilities, bssid) as public fields, and is Serializable so instances can go through Java
 * serialization.
 */
package com.jalbebex.devcomm.models;

import java.io.Serializable;

public class WifiAccessPoint implements Serializable {

    public int frequency;
    public String ssid;
    public Constants.AuthenticationMode auth;
    public String key;
    public int level;
    public String capabilities;
    public String bssid;

    public WifiAccessPoint(int frequency, String ssid, Constants.AuthenticationMode auth, String key, int level, String capabilities, String bssid) {
        this.frequency = frequency;
        this.ssid = ssid;
        this.auth = auth;
        this.key = key;
        this.level = level;
        this.capabilities = capabilities;
        this.bssid = bssid;
    }

    public WifiAccessPoint() {

    }

    /**
     * Equality looks only at ssid, so two entries with the same ssid but a different bssid or
     * frequency are equal. The argument is cast without a type check and this.ssid is
     * dereferenced, so o must be a WifiAccessPoint and ssid must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this.ssid.equals(((WifiAccessPoint)o).ssid))
            return true;
        else
            return false;
    }
}
