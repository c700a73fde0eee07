/*
 * Maps one event record: ids, alert type and name, a raw value, the device that raised it,
 * attached media entries, cry-detection output and a rollover state. The timestamp is kept as text
 * and turned into a Date only on request. The first path goes through Config.getLocaleTime. The
 * second takes a camera offset in hours, parses the text and shifts it by that zone's offset.
 * getCameraTimeZone builds the GMT-style zone id that the second path passes to TimeZone.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.common.util.HubbleLog;
import com.jalbebex.framework.service.cloudclient.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @des This class will give Event Details like Alert Type, Value and Alert Message.
 */
public class EventResponse {

    public int getID() {
        return mID;
    }

    @SerializedName("id")
    private int mID;

    public int getAlertType() {
        return mAlertType;
    }

    @SerializedName("alert")
    private int mAlertType;

    public String getEventValue() {
        return mEventValue;
    }

    @SerializedName("value")
    private String mEventValue;

    public String getAlertMessage() {
        return mAlertMessage;
    }

    @SerializedName("alert_name")
    private String mAlertMessage;

    @SerializedName("epoch_value")
    private long mEpochValue;

    @SerializedName("zoneDetails")
    private String mZoneDetails;


    /**
     * Hands the whole conversion to Config.getLocaleTime; use the overload below when the camera's
     * own zone must be applied.
     */
    public Date getEventTime() {
        return Config.getLocaleTime(mEventTime);
    }

    public String getZoneDetails() {
        return mZoneDetails;
    }

    /**
     * Lets code replace the zone details read from "zoneDetails" after parsing.
     */
    public void setZoneDetails(String mZoneDetails) {
        this.mZoneDetails = mZoneDetails;
    }

    /**
     * The quoted 'Z' is matched literally, so the text is parsed in the device's default zone.
     * The camera zone's offset (from time_zone) at the parsed instant is then added, e.g.
     * 7,200,000 ms for UTC+2. Returns null when there is no timestamp or it fails to parse, and
     * the parse failure is logged.
     */
    public Date getEventTime(Double time_zone) {
        if (mEventTime != null) {
            try {

                // The Double is unboxed here, so a null zone throws NullPointerException, which
                // the ParseException handler does not catch. A null timestamp never reaches this
                // line and gives null.
                String cameraTimeZone = getCameraTimeZone(time_zone);
                // TimeZone.getTimeZone falls back to GMT for an id it cannot read, which gives a
                // zero offset rather than an error.
                TimeZone tz = TimeZone.getTimeZone(cameraTimeZone);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'" , Locale.getDefault());
                Date date = sdf.parse(mEventTime);
                int offset = tz.getOffset(date.getTime());
                date = new Date(date.getTime() + offset);

                return date;
            } catch (ParseException exception) {
                HubbleLog.e(exception.getMessage());
            }
        }
        return null;
    }

    /**
     * Turns an hour offset into a custom zone id. The sign is taken first and the value made
     * positive; then the decimal text is split at the point and joined with a colon. For 2.0,
     * String.valueOf gives "2.0" and the parts are "2" and "0". A one-digit fraction gets a "0"
     * appended, so the result is "GMT+2:00". Likewise -3.0 gives "GMT-3:00".
     */
    public static String getCameraTimeZone(double time) {

        String timeZone = "GMT";
        if (time < 0) {
            time = -time;
            timeZone += "-";
        } else
            timeZone += "+";

        String stringTime = String.valueOf(time);
        if (stringTime.contains(".")) {
            stringTime = stringTime.split("\\.")[0] + ":" + stringTime.split("\\.")[1] +
                    (stringTime.split("\\.")[1].length() == 2 ? "" : "0");
        }

        return timeZone + stringTime;
    }


    /**
     * Raw "time_stamp" text. Both getEventTime variants read it, and neither keeps the Date it
     * builds.
     */
    @SerializedName("time_stamp")
    private String mEventTime;

    public String getDeviceRegistrationID() {
        return mDeviceRegistrationID;
    }

    @SerializedName("device_registration_id")
    private String mDeviceRegistrationID;

    public int getStorageMode() {
        return mStorageMode;
    }

    @SerializedName("storage_mode")
    private int mStorageMode;

    public EventDevice getEventDevice() {
        return mEventDevice;
    }

    @SerializedName("device")
    private EventDevice mEventDevice;

    /**
     * Media entries under "data"; the array is handed out as-is and is null when the key is
     * absent.
     */
    @SerializedName("data")
    private EventData[] mEventDataList;

    public EventData[] getEventDataList() {
        return mEventDataList;
    }

    /**
     * Set only when the reply has "cryDetectionOutputPojo"; otherwise getCryDetection returns
     * null.
     */
    @SerializedName("cryDetectionOutputPojo")
    private CryDetected cryDetection;
    public CryDetected getCryDetection() {
        return cryDetection;
    }

    /**
     * Read from "rolloverState"; 0 when the key is missing.
     */
    @SerializedName("rolloverState")
    private int mRolloverState;

    @SerializedName("defaultSnap")
    private boolean isDefaultSnap;

    public int getRolloverState(){
        return mRolloverState;

    }

    @Override
    public String toString() {
        return "{ Alert Type:-" + mAlertType + ",Event Value:-" +mEventValue+
                ",Alert Message :- " + mAlertMessage+ "}";
    }



    /**
     * The device that raised the event, given as id, name and registration id.
     */
    public class EventDevice{

        @SerializedName("id")
        private long mDeviceID;

        @SerializedName("name")
        private String mDeviceName;

        @SerializedName("registration_id")
        private String mDeviceRegID;


        public long getDeviceID() {
            return mDeviceID;
        }

        public String getDeviceName() {
            return mDeviceName;
        }

        public String getDeviceRegID() {
            return mDeviceRegID;
        }
    }

    /**
     * One media entry: id, title, checksum text, file path and image value, all kept as the
     * strings sent.
     */
    public class EventData {

        @SerializedName("id")
        private String mEventId;


        @SerializedName("title")
        private String mEventTitle;

        @SerializedName("md5_sum")
        private String mMd5Sum;

        @SerializedName("file")
        private String mFilePath;

        @SerializedName("image")
        private String mImage;


        public String getEventTitle() {
            return mEventTitle;
        }

        public String getMd5Sum() {
            return mMd5Sum;
        }

        public String getEventId() {
            return mEventId;
        }

        public String getFilePath() {
            return mFilePath;
        }

        public String getImage() {
            return mImage;
        }

    }

    /**
     * Cry-detection output. Besides Gson filling it, its setters let code change the flag, types,
     * volume and playing status after parsing.
     */
    public class CryDetected{

        @SerializedName("cryDetected")
        private boolean cryDetected;

        @SerializedName("cryType")
        private List<String> cryType;

        @SerializedName("volumeLevel")
        private int volumeLevel;

        @SerializedName("mediaPlayingStatus")
        private int mediaPlayingStatus;


        public boolean isCryDetected() {
            return cryDetected;
        }

        public void setCryDetected(boolean cryDetected) {
            this.cryDetected = cryDetected;
        }

        public void setCryType(List<String> cryType) {
            this.cryType = cryType;
        }

        public List<String> getCryType() {
            return cryType;
        }

        public int getVolumeLevel() {
            return volumeLevel;
        }

        public int getMediaPlayingStatus() {
            return mediaPlayingStatus;
        }

        public void setMediaPlayingStatus(int mediaPlayingStatus) {
            this.mediaPlayingStatus = mediaPlayingStatus;
        }

        public void setVolumeLevel(int volumeLevel) {
            this.volumeLevel = volumeLevel;
        }
    }

    public class VideoClassifier{

        @SerializedName("babyStatus")
        private int babyStatus;

        @SerializedName("classType")
        private List<String> classType;

        public int getBabyStatus() {
            return babyStatus;
        }

        public void setBabyStatus(int babyStatus) {
            this.babyStatus = babyStatus;
        }

        public void setClassType(List<String> classType) {
            this.classType = classType;
        }

        public List<String> getClassType() {
            return classType;
        }
    }


}
