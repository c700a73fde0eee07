/*
 * Carries a device's status as read from JSON: a wakeup command, creation and update times as
 * strings, and nested environment and detail objects. With no declared constructor or setters, the
 * fields stay null unless Gson fills them.
 */
package base.hubble.devices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceStatus implements Serializable {

    @SerializedName("wakeup_command")
    private String mWakeupCommand;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("environment")
    private DeviceEnvironment mDeviceEnvResponse;
    @SerializedName("device")
    private DeviceStatusDetail mDeviceStatusResponse;

    public String getWakeupCommand() {
        return mWakeupCommand;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public DeviceEnvironment getDeviceEnvResponse() {
        return mDeviceEnvResponse;
    }

    public DeviceStatusDetail getDeviceStatusResponse() {
        return mDeviceStatusResponse;
    }

    @Override
    public String toString() {
        // Appends the detail object only when it is not null, so a status without a device section
        // prints as just the wakeup command, which itself prints as null when absent.
        if (mDeviceStatusResponse != null)
            return "{ wakeup_command :- " + mWakeupCommand + " and status " + mDeviceStatusResponse.toString() + "}";
        else return "{ wakeup_command :- " + mWakeupCommand + "}";
    }
}
