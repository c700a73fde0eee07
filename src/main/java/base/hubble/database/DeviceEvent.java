/*
 * Keeps a local copy of a timeline event in the DeviceEvent table, one row per event_id, where
 * saving an existing id replaces the old row. The constructor copies the event's fields and also
 * saves one DeviceEventGeneralData row per attached data item, tagged with the same event_id.
 * getData later finds those child rows by querying that event_id again.
 */
package base.hubble.database;

import base.hubble.Models;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

@Table(name = "DeviceEvent")
public class DeviceEvent extends Model {

    /**
     * A unique key with REPLACE means saving an event whose id is already stored overwrites the
     * earlier row instead of failing.
     */
    @Column(name = "event_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    int eventID;

    @Column(name = "alert")
    int alert;

    @Column(name = "value")
    String value;

    @Column(name = "alert_name")
    String alertName;

    @Column(name = "device_registration_id")
    String deviceRegistrationID;

    /**
     * Milliseconds since the epoch, taken from the event's Date.
     */
    @Column(name = "time_stamp")
    long timeStamp;

    @Column(name = "storage_mode")
    int storage;

    @Column(name = "device_name")
    String deviceName;

    @Column(name = "local_time_zone")
    String localTimeZone;

    public DeviceEvent() {
    }

    /**
     * A null event leaves every field at its default and saves no child rows. deviceName is set
     * only when the event has a device.
     */
    public DeviceEvent(TimelineEvent timelineEvent) {
        if (timelineEvent != null) {
            this.eventID = timelineEvent.getEventId();
            this.alert = timelineEvent.getAlert();
            this.value = timelineEvent.getValue();
            this.alertName = timelineEvent.getAlertName();
            this.deviceRegistrationID = timelineEvent.getDeviceRegistrationId();
            // getTimestamp() must not be null here, because getTime() is called on it directly.
            this.timeStamp = timelineEvent.getTimestamp().getTime();
            this.storage = timelineEvent.getStorage_mode();
            Models.Device device = timelineEvent.getDevice();
            if (device != null) {
                this.deviceName = device.getName();
            }

            // The zone recorded is that of the phone when the object is built, not one taken from
            // the event. Joda's getName for the current instant gives its long display name, which
            // can differ between standard and daylight time.
            Date currentDate = new Date();
            DateTime dt = new DateTime(currentDate);
            this.localTimeZone = dt.getZone().getName(dt.getMillis());

            // Must run after eventID is set, because every child row copies this.eventID. The
            // child rows are saved here, before this event itself is saved.
            buildDataList(timelineEvent.getData());
        }
    }

    /**
     * Two objects are equal when their event ids match, whether the other object is a DeviceEvent
     * or a TimelineEvent. Any other type falls back to Model's equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeviceEvent)
            return this.eventID == ((DeviceEvent) obj).getEventID();
        if (obj instanceof TimelineEvent)
            return this.eventID == ((TimelineEvent) obj).getEventId();
        return super.equals(obj);
    }

    /**
     * All items are converted first and then saved in one transaction. If any save throws,
     * setTransactionSuccessful is never reached, and endTransaction in the finally block ends it
     * without committing. A null list saves nothing, and an empty list opens and commits an empty
     * transaction.
     */
    private void buildDataList(List<GeneralData> _dataList) {
        if (_dataList != null) {
            List<DeviceEventGeneralData> dataList = new ArrayList<>();
            for (GeneralData data : _dataList) {
                DeviceEventGeneralData deviceEventGeneralData = new DeviceEventGeneralData(this.eventID, data);
                dataList.add(deviceEventGeneralData);
            }
            ActiveAndroid.beginTransaction();
            try {
                for (DeviceEventGeneralData deviceEventGeneralData : dataList) {
                    deviceEventGeneralData.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    public int getEventID() {
        return eventID;
    }

    public int getAlert() {
        return alert;
    }

    public String getValue() {
        return value;
    }

    public String getAlertName() {
        return alertName;
    }

    public String getDeviceRegistrationID() {
        return deviceRegistrationID;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getStorage() {
        return storage;
    }

    /**
     * Runs a fresh query on every call and returns all DeviceEventGeneralData rows whose event_id
     * equals this event's id.
     */
    public List<DeviceEventGeneralData> getData() {
        return new Select()
                .from(DeviceEventGeneralData.class)
                .where("event_id = ?", eventID)
                .execute();
    }

    public String getDeviceName() {
        return deviceName;
    }
}
