/*
 * Holds one device's peer-to-peer credentials: a record id, a key, a peer-to-peer id, creation and
 * update times, and the owning device's UUID. The JSON keys match the field names, and every field
 * has a getter and a setter, so the object can be filled by Gson or by the constructor and changed
 * later.
 */
package base.hubble.devices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceP2pCredentials implements Serializable {

    @SerializedName("id")
    String id;

    @SerializedName("p2pKey")
    String p2pKey;

    @SerializedName("p2pId")
    String p2pId;

    /**
     * The times are boxed Doubles, so they can be null; unboxing a null one into a double throws
     * NullPointerException.
     */
    @SerializedName("createdAt")
    Double createdAt;

    @SerializedName("updatedAt")
    Double updatedAt;

    @SerializedName("deviceUUID")
    String deviceUUID;



    /**
     * Copies every argument unchanged, with no null checks.
     */
    public DeviceP2pCredentials(String id, String p2pKey, String p2pId, Double createdAt, Double updatedAt, String deviceUUID) {
        this.id = id;
        this.p2pKey = p2pKey;
        this.p2pId = p2pId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deviceUUID = deviceUUID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Double getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Double createdAt) {
        this.createdAt = createdAt;
    }

    public Double getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Double updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }
}
