/*
 * Holds the device fields Gson fills from a status report. Being Serializable lets it be written
 * with Java serialization along with the object that holds it.
 */
package base.hubble.devices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The device part of a status report: connection, battery and network strength. */
public class DeviceStatusDetail implements Serializable {

    @SerializedName("remote_ip")
    String remoteIP;

    @SerializedName("status")
    String deviceStatus;

    /**
     * Primitive floats stay 0 when the JSON lacks them, which can't be told apart from a real
     * zero.
     */
    @SerializedName("battery_level")
    float batteryLevel;

    @SerializedName("battery_temperature")
    float batteryTemperature;

    @SerializedName("network_strength")
    String networkStrength;

    public String getRemoteIP() { return remoteIP; }
    public String getDeviceStatus() { return deviceStatus; }
    public float getBatteryLevel() { return batteryLevel; }
    public float getBatteryTemperature() { return batteryTemperature; }
    public String getNetworkStrength() { return networkStrength; }

    /**
     * Shows only status and battery, e.g. "{ status :- online, battery :- 80.0 }".
     */
    @Override
    public String toString() {
        return "{ status :- " + deviceStatus + ", battery :- " + batteryLevel + " }";
    }
}
