package base.hubble.database;

import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * This entity represents the aggregation of activity methods
 * data per day.
 *
 */
@Table(name = "ActivityDayEventAggregate")
public class ActivityDayEventAggregate extends Model implements Serializable {

    /**
     * Joins URL and event code arrays into one column. String.split reads this as a regex, and
     * "##" matches literally, so an element that itself contains "##" comes back as two elements.
     */
    private static final String VIDEO_URL_SEPARATOR = "##";
    /**
     * Joins raw values into one column, so a raw value that contains a comma reads back as extra
     * elements.
     */
    private static final String RAW_DATA_SEPARATOR = ",";

    /** 
     * This constant defines udid of the
     * device which this data is related to. 
     */
    @Column(name = "udid" , onUniqueConflicts = Column.ConflictAction.REPLACE , uniqueGroups = {"group_unique"})
    public String mDeviceRegId;

    /**
     * This constant defines date of the 
     * synchronization time.
     */
    @Column(name = "time_window", onUniqueConflicts = Column.ConflictAction.REPLACE , uniqueGroups = {"group_unique"})
    public Date mTime;

    /**
     * This constant defines level of this
     * record. It can be hour, Day, Week.
     * It shows the data aggregation level (ActivityMethod).
     */
    @Column(name = "level")
    public String mLevel;

    /**
     * This constant shows aggregation level value.
     */
    @Column(name = "max")
    public long mMaxValue;

    /**
     * This constant shows aggregation snapshot video link.
     */
    @Column(name = "snap_url")
    public String mSnapURL;

    /**
     * This constant shows aggregation clip video link.
     */
    @Column(name = "clip_url")
    public String mClipURL;

    /**
     * This constant shows aggregation value date of sync. 
     */
    @Column(name = "sync_time")
    public long sync_time;

    /**
     * This constant shows aggregation sleep event code. Like Crying, Cooing, Talking,...
     */
    @Column(name = "eventCode")
    public String mEventCode;

    /**
     * This constant is to record the event code and time for a day.
     */
    @Column(name = "max_event_code")
    public String mMaxEventCode;

    /**
     * This constant is to record the event code video and snapshot url.
     */
    @Column(name = "eventCodeURL")
    public String mEventCodeURL;

    /**
     * This constant shows aggregation raw sleep value. Like Deep, Light,...
     */
    @Column(name = "raw")
    public String mRaw;

    /**
     * Default constructor.
     */
    public ActivityDayEventAggregate() {
        // ActiveAndroid creates instances through this argument-free constructor when it loads
        // rows.
        super();
    }

    /**
     * This constructor is used for creating data model.
     *
     * @param deviceRegId - {@link String}          - udid of device.
     * @param maxValue    - {@link long}            - summation of motion values.
     * @param level       - {@link String}          - type of aggregation.
     *                    ( hour, day, week ).
     * @param time        - {@link java.util.Date}  - Synchronization time.
     * @param snap_url    - {@link String []}       - Snapshot video link.
     * @param clip_url    - {@link String []}       - clip video link.
     * @param sync_time   - {@link long}            - Synchronization time.
     * @param event_code  - {@link String []}       - Sleep events.
     * @param raw_value   - {@link String []}       - Raw events.
     * @param max_event_code   - {@link String}     - last event.
     */
    public ActivityDayEventAggregate(final String deviceRegId,
									 final long maxValue,
									 final String level,
									 final Date time,
									 final String [] snap_url,
									 final String [] clip_url,
									 final long sync_time,
									 final String [] event_code,
									 final String max_event_code,
									 final String [] raw_value ) {

        // udid and time_window form one unique group with REPLACE, so saving a second record for
        // the same device and time window overwrites the first.
        super();
        mDeviceRegId = deviceRegId;
        mMaxValue = maxValue;
        mLevel = level;
        mTime = time;
        this.sync_time = sync_time;

        // A null or empty array leaves the column null, and the getter then returns null, not an
        // empty array. Example: {"a","b"} is stored as "a##b" and read back as {"a","b"}.
        if ( null != snap_url && snap_url.length > 0 ) {
            mSnapURL = android.text.TextUtils.join( VIDEO_URL_SEPARATOR, snap_url);
        }

        if ( null != clip_url && clip_url.length > 0 ) {
            mClipURL = android.text.TextUtils.join(VIDEO_URL_SEPARATOR, clip_url);
        }

        if ( null != event_code && event_code.length > 0 ) {
            mEventCode = android.text.TextUtils.join(VIDEO_URL_SEPARATOR, event_code );
        }

        // Example: {"3","5"} is stored as "3,5".
        if ( null != raw_value && raw_value.length > 0 ) {
            mRaw = android.text.TextUtils.join(RAW_DATA_SEPARATOR, raw_value );
        }

        mMaxEventCode = max_event_code;
        // Starts with no timeline; the first setEventCodeURL call creates the JSON array.
        mEventCodeURL = null;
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
     * This method returns aggregation of motion value.
     *
     * @return - {@link long}
     */
    public long getMaxValue() {
        return mMaxValue;
    }

    /**
     * This method returns aggregation of level value.
     *
     * @return - {@link String}
     */
    public String getLevel() {
        return mLevel;
    }

    /**
     * This method returns aggregation date.
     *
     * @return - {@link java.util.Date}
     */
    public Date getTime() {
        return mTime;
    }

    /**
     * This method returns aggregation of snapshot url.
     * It must be parsed by ## as substring.
     *
     * @return - {@link String []}
     */
    public String[] getSnapURL() {
        // Returns null both when nothing is stored and after a logged exception. split drops
        // trailing empty strings, so {"a",""} stored as "a##" reads back as {"a"}.
        try {
            if ( null != this.mSnapURL ) {
                return mSnapURL.split(VIDEO_URL_SEPARATOR);
            }
        }
        catch (final Exception ex) {
            Log.e("ActivityDayEventAggregate", Log.getStackTraceString(ex) );
        }
        return null;
    }

    /**
     * This method returns aggregation of the clip url.
     * It must be parsed by ## as substring.
     *
     * @return - {@link String []}
     */
    public String[] getClipURL() {
        try {
            if ( null != this.mClipURL ) {
                return mClipURL.split(VIDEO_URL_SEPARATOR);
            }
        }
        catch (Exception ex) {
            Log.e("ActivityDayEventAggregate", Log.getStackTraceString(ex) );
        }
        return null;
    }

    /**
     * This method returns sync date value.
     *
     * @return - {@link long}
     */
    public long getSyncTime() {
        return sync_time;
    }

    /**
     * This method sets sync date time.
     */
    public void setSynTime(long syncTime) {
        this.sync_time = syncTime;
    }

    /**
     * This method returns aggregation of sleep event value.
     * It may contain many sleep event codes and it must be
     * parsed by ## as substring.
     *
     * @return -{@link String []}
     */
    public String[] getEventCode() {
        try {
            if ( null != this.mEventCode ) {
                return mEventCode.split(VIDEO_URL_SEPARATOR);
            }
        }
        catch (Exception ex) {
            Log.e("ActivityDayEventAggregate", Log.getStackTraceString(ex) );
        }
        return null;
    }

    /**
     * This method sets sleep event value.
     */
    public void setEventCode( final String[] mEventCode) {
        // A null array keeps the current value. An empty array stores "", which getEventCode then
        // returns as one empty string, while the constructor leaves the column null for an empty
        // array.
        if ( null != mEventCode ) {
            this.mEventCode = android.text.TextUtils.join(VIDEO_URL_SEPARATOR, mEventCode);
        }
    }

    /**
     * This method is to return max date,event and time in a day.
     */
    public String getMaxEventCode() {
        return mMaxEventCode;
    }

    /**
     * This method is to set daily min,max event and time value.For eg cry:2.16:
     * @param maxEventCode
     */
    public void setMaxEventCode(final String maxEventCode) {
        this.mMaxEventCode = maxEventCode;
    }

    /**
     * This method returns to set corresponding video and url for each date and event.
     * @param eventCode
     * @param imageURL
     * @param videoURL
     */
    public void setEventCodeURL(final String eventCode , final String imageURL , final String videoURL){
        // Appends one entry per call. The whole JSON is parsed and rewritten each time, and a
        // repeated event code adds a second entry rather than replacing the first.
        final Gson gson = new GsonBuilder().create();
        final SleepEventTimeLine item = new SleepEventTimeLine(eventCode,imageURL,videoURL);
        if(mEventCodeURL == null){
            final List<SleepEventTimeLine> list = new ArrayList<>();
            list.add(item);
            // Stored as a JSON array with the keys eventCode, imageURL and videoURL, for example
            // [{"eventCode":"a","imageURL":"i","videoURL":"v"}]. Gson leaves out null fields by
            // default.
            mEventCodeURL = gson.toJson(list.toArray(),SleepEventTimeLine[].class);
        }else{
            final SleepEventTimeLine [] listItem = gson.fromJson(mEventCodeURL, SleepEventTimeLine[].class);
            List<SleepEventTimeLine> currentList = null;
            // Gson returns null for empty JSON text, so an empty stored string starts a new list
            // instead of failing.
            if(listItem != null)
                currentList = new ArrayList<>(Arrays.asList(listItem));
            else
                currentList = new ArrayList<>();
            currentList.add(item);
            mEventCodeURL = gson.toJson(currentList.toArray(),SleepEventTimeLine[].class);
        }
    }

    /**
     * This method returns all the event list for a day.
     */
    public SleepEventTimeLine [] getSleepEventTimeLine(){
        // Entries come back in the order they were added; null when setEventCodeURL was never
        // called.
        final Gson gson = new GsonBuilder().create();
        if(mEventCodeURL != null)
            return gson.fromJson(mEventCodeURL,SleepEventTimeLine[].class);
        return null;
    }

    /**
     * This method returns to get raw sleep event value. It may have some values like
     * deep, light and others. These events must be parsed by , as substring.
     *
     * @return - {@link String []}
     */
    public String[] getRaw() {
        try {
            // The split works on a local copy of the field.
            final String mRaw = this.mRaw;
            if (null != mRaw) {
                return mRaw.split(RAW_DATA_SEPARATOR);
            }
        }
        catch (Exception ex) {
            Log.e("ActivityDayEventAggregate", Log.getStackTraceString(ex) );
        }
        return null;
    }

    /**
     * This method sets raw sleep data.
     */
    public void setRaw( final String[] raw) {
        // A null array keeps the current raw value; an empty array stores "".
        if ( null != raw ) {
            mRaw = android.text.TextUtils.join(RAW_DATA_SEPARATOR,raw);
        }
    }

    public static class SleepEventTimeLine{
        @SerializedName("eventCode")
        private String mEventCode;
        @SerializedName("imageURL")
        private String mImageURL;
        @SerializedName("videoURL")
        private String mVideoURL;

        public SleepEventTimeLine(String eventCode , String imageURL , String videoURL){
            this.mEventCode = eventCode;
            this.mImageURL = imageURL;
            this.mVideoURL = videoURL;
        }

        public String getEventCode() {
            return mEventCode;
        }

        public void setEventCode(String mEventCode) {
            this.mEventCode = mEventCode;
        }

        public String getImageURL() {
            return mImageURL;
        }

        public void setImageURL(String mImageURL) {
            this.mImageURL = mImageURL;
        }

        public String getVideoURL() {
            return mVideoURL;
        }

        public void setVideoURL(String mVideoURL) {
            this.mVideoURL = mVideoURL;
        }
    }
}
