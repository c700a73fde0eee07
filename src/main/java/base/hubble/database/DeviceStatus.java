/*
 * Stores a device's wake-up command and its created and updated timestamps as one ActiveAndroid
 * row in the DeviceStatus table. The row is filled either field by field or by copying from the
 * devices-package object that has the same simple name.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DeviceStatus")
public class DeviceStatus extends Model {
    @Column(name = "wakeup_command")
    public String wakeup_command;

    @Column(name = "created_at")
    public String created_at;

    @Column(name = "updated_at")
    public String updated_at;

    public DeviceStatus() {
        super();
    }

    /**
     * The parameter type is fully qualified because it shares its simple name with this class. A
     * null argument leaves all three columns null.
     */
    public DeviceStatus(base.hubble.devices.DeviceStatus deviceStatus) {
        super();
        if (deviceStatus != null) {
            this.wakeup_command = deviceStatus.getWakeupCommand();
            this.created_at = deviceStatus.getCreatedAt();
            this.updated_at = deviceStatus.getUpdatedAt();
        }
    }
    
    public String getWakeupCommand() { return wakeup_command; }
    public void setWakeupCommand(String wakeup_command) {this.wakeup_command = wakeup_command; }
    public String getCreatedAt(){ return created_at; }
    public void setCreatedAt(String created_at) { this.created_at = created_at; }
    public void setUpdatedAt(String updated_at) { this.updated_at = updated_at; }
    public String getUpdatedAt(){ return updated_at; }
}
