package base.hubble.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * This class is used for store activity summary data for
 * following three tabs from activity module:
 *
 * 1. LowActiveTotalTime
 * 2. HighActiveTotalTime
 * 3. HighActivePeakTime
 *
 */
@Table(name = "ActivityDayEventSummary")
public class ActivityDayEventSummary extends Model implements Serializable {
	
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
    @Column(name = "summary_date")
    public Date mTime;

    /**
     * This constant saves the peak time of high active time.
     */
    @Column(name = "high_active_peak_time")
    public Date mHighActivePeakTime;

    /**
     * This constant is used for storing the value of high
     * active time.
     */
    @Column(name = "high_active_total_time")
    public long mHighActiveTotalTime;

    /**
     * This constant defines start date of the
     * longest low active time.
     */
    @Column(name = "longest_low_active_from")
    public Date mLongestLowActiveFrom;

    /**
     * This constant defines end date of the
     * longest low active time.
     */
    @Column(name = "longest_low_active_to")
    public Date mLongestLowActiveTo;

    /**
     * This constant is used for storing the value of low
     * active time.
     */
    @Column(name = "low_active_total_time")
    public long mLowActiveTotalTime;

    /**
     * Default constructor for the class.
     */
    public ActivityDayEventSummary() {
        // ActiveAndroid creates instances through this argument-free constructor when it loads
        // rows.
        super();
    }

    /**
     * Constructor for creating the object of the class.
     *
     * @param deviceRegId                   - {@link String} -udid of device.
     * @param syncDate                      - {@link java.util.Date}-Synchronization time.
     * @param highActivePeakTime            - {@link java.util.Date} - Peak time.
     * @param highActiveTotalTime           - {@link long} - high active time value.
     * @param lowActiveTotalTime            - {@link long} - low active time value.
     * @param longestLowActiveFrom          - {@link java.util.Date} - Start of longest low active time.
     * @param longestLowActiveTo            - {@link java.util.Date} - End of longest low active time.
     */
    public ActivityDayEventSummary(final String deviceRegId,
                                   final Date syncDate,
                                   final Date highActivePeakTime,
                                   final long highActiveTotalTime,
                                   final long lowActiveTotalTime,
                                   final Date longestLowActiveFrom,
                                   final Date longestLowActiveTo) {
        // This table has no unique constraint, so each save of a new instance adds a row, even for
        // a device and date already stored. Values are stored without checks, and null dates
        // become null columns.
        super();
        mDeviceRegId = deviceRegId;
        mTime = syncDate;
        mHighActivePeakTime = highActivePeakTime;
        // highActiveTotalTime and lowActiveTotalTime are adjacent long parameters, so swapping
        // them at a call site compiles and puts each total in the other column.
        mHighActiveTotalTime = highActiveTotalTime;
        mLongestLowActiveFrom = longestLowActiveFrom;
        mLongestLowActiveTo = longestLowActiveTo;
        mLowActiveTotalTime = lowActiveTotalTime;
    }

    /**
     * This method returns device id value.
     *
     * @return - {@link String}
     */
    public String getDeviceRegId() {
        return mDeviceRegId;
    }

    /**
     * This method returns summary date value.
     *
     * @return -{@link java.util.Date}
     */
    public Date getSyncDate() {
        // Returns the value of the summary_date column.
        return mTime;
    }

    /**
     * This method returns summary peak time value.
     *
     * @return - {@link java.util.Date}
     */
    public Date getHighActivePeakTime() {
        // Returns the stored Date instance itself, so changing it changes this record too.
        return mHighActivePeakTime;
    }

    /**
     * This method returns summary of high active time duration value.
     *
     * @return - {@link long}
     */
    public long getHighActiveTotalTime() {
        return mHighActiveTotalTime;
    }

    /**
     * This method returns summary of low active time duration value.
     *
     * @return - {@link long}
     */
    public long getLowActiveTotalTime() {
        return mLowActiveTotalTime;
    }

    /**
     * This method returns the start of the longest low active time.
     *
     * @return - {@link java.util.Date}
     */
    public Date getLongestLowActiveFrom() {
        // Paired with getLongestLowActiveTo; either is null when no date was given.
        return mLongestLowActiveFrom;
    }

    /**
     * This method returns the end of the longest low active time.
     *
     * @return - {@link java.util.Date}
     */
    public Date getLongestLowActiveTo() {
        return mLongestLowActiveTo;
    }

}
