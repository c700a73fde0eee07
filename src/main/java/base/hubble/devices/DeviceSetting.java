package base.hubble.devices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One named setting of a device as the server sends it. */
public class DeviceSetting implements Serializable {

    @SerializedName("name")
    String name;

    @SerializedName("value")
    String value;

    public DeviceSetting() {
    }

    public DeviceSetting(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
}
