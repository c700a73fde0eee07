package base.hubble.devices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The environment a device reports with its status. */
public class DeviceEnvironment implements Serializable {

    @SerializedName("temperature")
    double temperature;

    public double getTemperature() { return temperature; }
}
