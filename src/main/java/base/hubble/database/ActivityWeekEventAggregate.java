package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * This entity represents the week calendar information like
 * total low and high active of a day item in a week calender.
 *
 */
@Table(id = "auto_id", name = "ActivityWeekEventAggregate")
public class ActivityWeekEventAggregate extends Model implements Serializable {

    /**
     * This constant defines udid of the
     * device which this data is related to.
     */
    @Column(name = "udid")
    public String mDeviceRegId;

    /**
     * This constant defines date of the
     * synchronization time.
     */
    @Column(name = "date")
    public Date mDate;

    /**
     * This constant defines low active duration of a day.
     */
    @Column(name = "duration_low_active")
    public long mLowActiveDuration;

    /**
     * This constant defines high active duration of a day.
     */
    @Column(name = "duration_high_active")
    public long mHighActiveDuration;

    /**
     * This constructor is used for creating data model instance.
     *
     * @param deviceRegId       - {@link String}          - udid of device.
     * @param date              - {@link java.util.Date}  - Synchronization time.
     * @param lowActiveDuration - {@link long}            - summation of LowActiveTotalDuration.
     * @param highActiveDuration- {@link long}            - summation of HighActiveTotalDuration
     */
    public ActivityWeekEventAggregate(final String deviceRegId,
                                      final Date date,
                                      final long lowActiveDuration,
                                      final long highActiveDuration) {
        // No unique constraint on this table, so saving two instances for the same device and date
        // stores two rows. lowActiveDuration comes before highActiveDuration; both are long, so
        // swapped arguments compile unnoticed.
        super();
        mDeviceRegId = deviceRegId;
        mDate = date;
        mLowActiveDuration = lowActiveDuration;
        mHighActiveDuration = highActiveDuration;
    }

    /**
     * Default constructor.
     */
    public ActivityWeekEventAggregate() {
        // ActiveAndroid creates instances through this argument-free constructor when it loads
        // rows.
        super();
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
     * This method returns date of
     * object creation time.
     *
     * @return {@link java.util.Date} - Aggregation date value.
     */
    public Date getDate() {
        // Returns the stored Date instance, so changing it changes this record.
        return mDate;
    }

    /**
     * This method returns low active duration of the day for a week.
     *
     * @return {@link long}
     */
    public long getLowActiveDuration() {
        return mLowActiveDuration;
    }

    /**
     * This method returns high active duration of the day for a week.
     *
     * @return {@link long}
     */
    public long getHighActiveDuration() {
        return mHighActiveDuration;
    }

}
