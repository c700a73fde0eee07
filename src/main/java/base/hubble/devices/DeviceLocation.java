/*
 * Holds where a device can be reached: a remote IP with up to four remote ports and a local IP
 * with up to four local ports, all kept as strings. Gson maps each field to a snake_case JSON key
 * through SerializedName, and Serializable lets the object go through Java serialization. Only
 * getters are exposed, so values come from the two constructors or from deserialization.
 */
package base.hubble.devices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceLocation implements Serializable {

    /**
     * For objects built with the two-argument constructor this stays an empty string rather than
     * null, while every remote port stays null, so callers must handle both.
     */
    @SerializedName("remote_ip")
    String remoteIp = "";

    @SerializedName("remote_port_1")
    String remotePort1 = null;

    @SerializedName("remote_port_2")
    String remotePort2 = null;

    @SerializedName("remote_port_3")
    String remotePort3 = null;

    @SerializedName("remote_port_4")
    String remotePort4 = null;

    @SerializedName("local_ip")
    String localIp;

    @SerializedName("local_port_1")
    String localPort1;

    @SerializedName("local_port_2")
    String localPort2 = null;

    @SerializedName("local_port_3")
    String localPort3 = null;

    @SerializedName("local_port_4")
    String localPort4 = null;

    /**
     * Sets only the local IP and first local port; the other three local ports stay null.
     */
    public DeviceLocation(String localIp, String localPort1) {
        this.localIp = localIp;
        this.localPort1 = localPort1;
    }

    /**
     * Assigns each argument unchanged, so a null remoteIp replaces the empty default; ports are
     * not parsed or range-checked.
     */
    public DeviceLocation(String remoteIp, String remotePort1, String remotePort2, String remotePort3, String remotePort4,
                          String localIp, String localPort1, String localPort2, String localPort3, String localPort4) {
        this.remoteIp = remoteIp;
        this.remotePort1 = remotePort1;
        this.remotePort2 = remotePort2;
        this.remotePort3 = remotePort3;
        this.remotePort4 = remotePort4;
        this.localIp = localIp;
        this.localPort1 = localPort1;
        this.localPort2 = localPort2;
        this.localPort3 = localPort3;
        this.localPort4 = localPort4;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public String getRemotePort1() {
        return remotePort1;
    }

    public String getRemotePort2() {
        return remotePort2;
    }

    public String getRemotePort3() {
        return remotePort3;
    }

    public String getRemotePort4() {
        return remotePort4;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getLocalPort1() {
        return localPort1;
    }

    public String getLocalPort2() {
        return localPort2;
    }

    public String getLocalPort3() {
        return localPort3;
    }

    public String getLocalPort4() {
        return localPort4;
    }
}
