/*
 * Stores a device's remote and local IP address and port as strings in the DeviceLocation table.
 * The getters return a fixed default whenever a column is null, so callers never receive null from
 * them.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DeviceLocation")
public class DeviceLocation extends Model {

    @Column(name = "remoteIP")
    public String remoteIP;

    @Column(name = "remotePort1")
    public String remotePort1;

    @Column(name = "localIP")
    public String localIP;

    @Column(name = "localPort1")
    public String localPort1;

    public DeviceLocation() {

    }

    /**
     * A null source leaves all four fields null, so every getter then returns its default.
     */
    public DeviceLocation(base.hubble.devices.DeviceLocation deviceLocation) {
        if (deviceLocation != null) {
            this.remoteIP = deviceLocation.getRemoteIp();
            this.remotePort1 = deviceLocation.getRemotePort1();
            this.localIP = deviceLocation.getLocalIp();
            this.localPort1 = deviceLocation.getLocalPort1();
        }
    }

    public String getRemoteIp() {
        return remoteIP == null ? "0.0.0.0" : remoteIP;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIP = remoteIp;
    }

    /**
     * Returns "6667" when no remote port has been stored.
     */
    public String getRemotePort1() {
        return remotePort1 == null ? "6667" : remotePort1;
    }

    public void setRemotePort1(String remotePort1) {
        this.remotePort1 = remotePort1;
    }

    public String getLocalIp() {
        return localIP == null ? "0.0.0.0" : localIP;
    }

    public void setLocalIp(String localIp) {
        this.localIP = localIp;
    }

    /**
     * Returns "80" when no local port has been stored.
     */
    public String getLocalPort1() {
        return localPort1 == null ? "80" : localPort1;
    }

    public void setLocalPort1(String localPort1) {
        this.localPort1 = localPort1;
    }
}
