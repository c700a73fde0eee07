/*
 * Persists a device's battery, status, network and remote address readings as one ActiveAndroid
 * row in DeviceStatusDetail. The values are copied out of the nested detail object that the
 * devices-package DeviceStatus returns from getDeviceStatusResponse. The copy constructor flattens
 * that two-level source into five columns, and the setters and getters work on the same public
 * fields.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DeviceStatusDetail")
public class DeviceStatusDetail extends Model {
    /**
     * Floats default to 0, so a row built from a missing detail cannot be told apart from one that
     * reports a zero temperature or level.
     */
    @Column(name = "battery_temperature")
    public float battery_temperature;

    @Column(name = "battery_level")
    public float battery_level;

    @Column(name = "status")
    public String status;

    @Column(name = "network_strength")
    public String network_strength;

    @Column(name = "remote_ip")
    public String remote_ip;


    public DeviceStatusDetail() {
        super();
    }

    public DeviceStatusDetail(base.hubble.devices.DeviceStatus deviceStatus) {
        super();
        if (deviceStatus != null) {
            base.hubble.devices.DeviceStatusDetail deviceStatusDetail = deviceStatus.getDeviceStatusResponse();
            // Both the outer status and its detail may be null. Either one being null leaves the
            // floats at 0 and the strings null instead of throwing.
            if( deviceStatusDetail != null ) {
                this.battery_temperature = deviceStatusDetail.getBatteryTemperature();
                this.battery_level = deviceStatusDetail.getBatteryLevel();
                this.status = deviceStatusDetail.getDeviceStatus();
                this.network_strength = deviceStatusDetail.getNetworkStrength();
                this.remote_ip = deviceStatusDetail.getRemoteIP();
            }
        }
    }

    public void setBatteryTemperature(float battery_temperature) {
        this.battery_temperature = battery_temperature;
    }

    public void setBatteryLevel(float battery_level) {
        this.battery_level = battery_level;
    }

    public void setDeviceStatus(String status) {
        this.status = status;
    }

    public void setNetworkStrength(String network_strength) {
        this.network_strength = network_strength;
    }

    public void setRemoteIP(String remote_ip) {
        this.remote_ip = remote_ip;
    }

    public float getBatteryTemperature(){ return battery_temperature; }
    public float getBatteryLevel(){ return battery_level; }
    public String getDeviceStatus(){ return status; }
    public String getNetworkStrength(){ return network_strength; }
    public String getRemoteIP(){ return remote_ip; }
}
