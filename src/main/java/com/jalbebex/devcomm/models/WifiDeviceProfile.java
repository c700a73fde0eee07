package com.jalbebex.devcomm.models;

/** What a device is told when it is set up on a Wi-Fi network. */
public class WifiDeviceProfile {
    public final Constants.DeviceFamily family;
    public final WifiAccessPoint accessPoint;
    public final boolean dhcp;
    public final String port;
    public final String staticIp;
    public final String staticIpSettings;

    public WifiDeviceProfile(Constants.DeviceFamily family, WifiAccessPoint accessPoint, boolean dhcp,
                             String port, String staticIp, String staticIpSettings) {
        this.family = family;
        this.accessPoint = accessPoint;
        this.dhcp = dhcp;
        this.port = port;
        this.staticIp = staticIp;
        this.staticIpSettings = staticIpSettings;
    }
}
