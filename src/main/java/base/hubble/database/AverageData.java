/*
 * Stores one numeric value per device and date as an ActiveAndroid row, with a derived unique key
 * so that a later save for the same device and date replaces the earlier row.
 */
package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "average_data")
public class AverageData extends Model implements Serializable {

    @Column(name = "date")
    String date;

    @Column(name = "value")
    double value;

    @Column(name = "unique_index", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    String unique_index;

    @Column(name = "device_registration_id" , index = true)
    String device_registration_id;

    public AverageData() {
        super();
    }

    public String getDate() {
        return date;
    }

    public double getValue() {
        return value;
    }

    public String getDeviceRegId() {
        return device_registration_id;
    }

    public void setDeviceRegId(String device_registration_id) {
        this.device_registration_id = device_registration_id;
        buildUniqueIndex();
    }

    public void setDate(String date) {
        this.date = date;
        buildUniqueIndex();
    }

    /**
     * Both setters call this, so the key follows whichever was set last; with device cam1 and date
     * d1 it is cam1_d1, and before the device is set it reads null_d1.
     */
    private void buildUniqueIndex() {
        this.unique_index = this.device_registration_id + "_" + this.date;
    }

    public void setValue(double value) {
        this.value = value;
    }

}
