/*
 * Stores a device's peer-to-peer key, id, creation and update times and device UUID in the
 * DeviceP2pCredentials table, copied from the matching devices-layer object. The fields are
 * public, so callers can use them directly as well as through the getters and setters. No column
 * is marked unique, so nothing here stops several rows from holding credentials for the same
 * deviceUUID.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DeviceP2pCredentials")
public class DeviceP2pCredentials extends Model {

    @Column(name = "p2pKey")
    public String p2pKey;

    @Column(name = "p2pId")
    public String p2pId;

    /**
     * Both timestamps are kept as doubles, copied unchanged from the source; their unit is not set
     * here.
     */
    @Column(name = "createdAt")
    public double createdAt;

    @Column(name = "updatedAt")
    public double updatedAt;

    @Column(name = "deviceUUID")
    public String deviceUUID;

    public DeviceP2pCredentials() {
    }

    /**
     * A null source leaves both strings and the UUID null and both timestamps at 0.0.
     */
    public DeviceP2pCredentials(base.hubble.devices.DeviceP2pCredentials deviceP2pCredential) {
        if (deviceP2pCredential != null) {
            this.p2pKey = deviceP2pCredential.getP2pKey();
            this.p2pId = deviceP2pCredential.getP2pId();
            this.createdAt = deviceP2pCredential.getCreatedAt();
            this.updatedAt = deviceP2pCredential.getUpdatedAt();
            this.deviceUUID = deviceP2pCredential.getDeviceUUID();
        }
    }

    public String getP2pKey() {
        return p2pKey;
    }

    public void setP2pKey(String p2pKey) {
        this.p2pKey = p2pKey;
    }

    public String getP2pId() {
        return p2pId;
    }

    public void setP2pId(String p2pId) {
        this.p2pId = p2pId;
    }

    public double getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }

    public double getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(double updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }
}
