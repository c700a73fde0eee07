/*
 * Represents one timeline alert for a device as an ActiveAndroid row keyed by its event id.
 * Related GeneralData rows are loaded on demand by matching their timeline_event_id to that id.
 * Equality and hashing use only the event id, so two objects for the same event match in sets and
 * maps whatever their other fields hold.
 */
package base.hubble.database;

import base.hubble.Models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Renaming the library's row id column to auto_id leaves the name id free for the event id below.
 */
@Table(id = "auto_id", name = "TimelineEvent")
public class TimelineEvent extends Model implements Serializable {
    /**
     * Unique with REPLACE: saving an event whose id already exists replaces the stored row instead
     * of adding a second one.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    int id;
    @Column(name = "alert", index = true)
    int alert;
    @Column(name = "value")
    String value;
    @Column(name = "alert_name")
    String alert_name;
    @Column(name = "device_registration_id", index = true)
    public String device_registration_id;
    @Column(name = "time_stamp")
    Date time_stamp;
    @Column(name = "storage_mode")
    int storage_mode;
    /**
     * Neither data nor device has a column annotation, so neither is saved, and an event loaded
     * from the table has them null. getCachedData is the way to reach its GeneralData rows.
     */
    List<GeneralData> data;

    Models.Device device;

    public TimelineEvent() {
        super();
    }

    public TimelineEvent(int event_id, int alert, String alert_value, String alert_name, String device_registration_id, Date time_stamp, int storage_mode, List<GeneralData> data) {
        this.id = event_id;
        this.alert = alert;
        this.value = alert_value;
        this.alert_name = alert_name;
        this.device_registration_id = device_registration_id;
        this.time_stamp = time_stamp;
        this.storage_mode = storage_mode;
        this.data = data;
    }

    private List<GeneralData> cachedData = null;

    /**
     * Queries once and keeps the result in cachedData. Later calls return that same list, so
     * GeneralData rows saved after the first call are not seen by this object.
     */
    public List<GeneralData> getCachedData() {
        if (cachedData == null) {
            cachedData = new Select().from(GeneralData.class).where("timeline_event_id = ?", getEventId()).execute();
        }
        return cachedData;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TimelineEvent) {
            TimelineEvent t = (TimelineEvent) o;
            if (t.id == this.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getEventId() {
        return this.id;
    }

    public int getAlert() {
        return this.alert;
    }

    public String getValue() {
        return this.value;
    }

    public String getAlertName() {
        return alert_name == null ? "" : alert_name;
    }

    public Date getTimestamp() {
        return time_stamp;
    }

    public List<GeneralData> getData() {
        return this.data;
    }

    public String getDeviceRegistrationId() {
        return this.device_registration_id;
    }

    public int getStorage_mode() {
        return storage_mode;
    }

    public Models.Device getDevice() {
        return device;
    }
}
