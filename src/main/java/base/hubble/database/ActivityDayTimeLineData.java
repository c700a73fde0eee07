package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * This entity represents the number of activity type
 * values for each synchronization for daily.
 *
 */
@Table(id = "auto_id", name = "ActivityDayTimeLineData")
public class ActivityDayTimeLineData extends Model implements Serializable {

    /**
     * This constant defines udid of the
     * device which this data is related to.
     */
    @Column(name = "udid", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"group_unique"})
    public String mDeviceRegId;

    /**
     * This constant defines date of the
     * synchronization time.
     */
    @Column(name = "activityDate", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"group_unique"})
    public Date mTime;

    /**
     * This constant defines aggregate duration of the time zone.
     */
    @Column(name = "duration")
    public int mDuration;

    /**
     * This constant defines activity type for all time zone.
     */
    @Column(name = "activityType")
    public int mActivityType;

    /**
     * Default constructor.
     */
    public ActivityDayTimeLineData() {
        // ActiveAndroid creates instances through this argument-free constructor when it loads
        // rows.
        super();
    }

    /**
     * This constructor is used for creating data model.
     *
     * @param deviceRegId  - {@link String}          - udid of device.
     * @param time         - {@link java.util.Date}  - Synchronization time.
     * @param duration     - {@link int}             - time zone duration.
     * @param activityType - {@link int}             - activity type.
     */
    public ActivityDayTimeLineData(final String deviceRegId,
                                   final Date time,
                                   final int duration,
                                   final int activityType) {
        // The primary key column is named auto_id. udid and activityDate form one unique group
        // with REPLACE, so saving another entry for the same device and date overwrites the stored
        // one.
        super();
        this.mDeviceRegId = deviceRegId;
        this.mTime = time;
        // duration and activityType are both int, so swapped arguments compile unnoticed.
        this.mDuration = duration;
        this.mActivityType = activityType;
    }

    /**
     * This method returns device registration id.
     *
     * @return {@link String} - Device id
     */
    public String getDeviceRegId() {
        return mDeviceRegId;
    }

    /**
     * This method sets device registration id.
     *
     * @param deviceRegId - {@link String}
     */
    public void setDeviceRegId(final String deviceRegId) {
        // Changes part of the unique key; a later save can replace a different row that already
        // holds the new udid and date.
        this.mDeviceRegId = deviceRegId;
    }

    /**
     * This method returns time value.
     *
     * @return time {@link java.util.Date} - synchronization time.
     */
    public Date getTime() {
        return mTime;
    }

    /**
     * This method sets synchronization time.
     */
    public void setTime(final Date mTime) {
        // Changes part of the unique key, with the same replace effect on save as a new device id.
        this.mTime = mTime;
    }

    /**
     * This method gets duration value.
     *
     * @return duration {@link int} - time zone duration value.
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * This method sets time zone duration.
     */
    public void setDuration(final int mDuration) {
        this.mDuration = mDuration;
    }

    /**
     * This method gets activity type value.
     *
     * @return - activity type
     */
    public int getActivityType() {
        return mActivityType;
    }

    /**
     * This method sets activity type value.
     */
    public void setActivityType(final int activityType) {
        this.mActivityType = activityType;
    }

    /**
     * This method returns string format for the entity data.
     *
     * @return str - String
     */
    @Override
    public String toString() {
        // Prints the Date through its own toString, so the output follows the default time zone.
        return "ActivityDayTimeLineData{" +
                "mDeviceRegId='" + mDeviceRegId + '\'' +
                ", mTime=" + mTime +
                ", mDuration=" + mDuration +
                ", mActivityType=" + mActivityType +
                '}';
    }
}
