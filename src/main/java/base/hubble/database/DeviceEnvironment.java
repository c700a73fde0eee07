/*
 * Copies a device's temperature from a DeviceStatus into one row of the DeviceEnvironment table.
 */
package base.hubble.database;

import base.hubble.devices.DeviceStatus;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DeviceEnvironment")
public class DeviceEnvironment extends Model {

    @Column(name = "temperature")
    public int temperature;

    public DeviceEnvironment() {
    }

    /**
     * If the status or its environment response is null, temperature stays 0. Otherwise the
     * reading is cut toward zero by the int cast, so 23.7 is stored as 23.
     */
    public DeviceEnvironment(DeviceStatus deviceStatus) {
        if (deviceStatus != null) {
            base.hubble.devices.DeviceEnvironment tpEnvironment = deviceStatus.getDeviceEnvResponse();
            if (tpEnvironment != null) {
                temperature = (int) tpEnvironment.getTemperature();
            }
        }
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
    }
}
