/*
 * Stores a device's sid and password as a row of the DeviceZenviVio table through ActiveAndroid,
 * copied from the server model of the same name.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** The stored ZenviVio (P2P service) account of a device. */
@Table(name = "DeviceZenviVio")
public class DeviceZenviVio extends Model {

    @Column(name = "sid")
    public String sid;

    @Column(name = "password")
    public String password;

    /**
     * ActiveAndroid needs this no-argument constructor to build rows it loads.
     */
    public DeviceZenviVio() {
    }

    public DeviceZenviVio(base.hubble.devices.DeviceZenviVio zenviVio) {
        // A null source leaves both columns null instead of failing.
        if (zenviVio != null) {
            this.sid = zenviVio.getSid();
            this.password = zenviVio.getPassword();
        }
    }

    public String getSid() { return sid; }
    public String getPassword() { return password; }
}
