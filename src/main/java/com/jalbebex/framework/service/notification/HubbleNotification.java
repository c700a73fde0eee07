/*
 * Turns a push-notification payload, given either as an Android Bundle or as a raw JSON string,
 * into typed fields, and carries the result between components as a Parcelable. Each constructor
 * reads keys through helpers that return null instead of throwing. It then derives the numeric
 * event type, the alert time and the event code from those strings. The is* predicates classify a
 * notification from eventType or from which fields are present. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.jalbebex.framework.service.notification;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class HubbleNotification implements Parcelable {
    // Keys of the notification payload
    public static final String DEV_MAC = "mac";
    public static final String TAG_NAME = "tagname";
    public static final String CAM_NAME = "cameraname";
    public static final String CAMERA_NAME = "camera_name";
    public static final String CRY_DETECTION = "cryDetectionOutputPojo";
    public static final String ALERT_TYPE = "alert";
    public static final String ALERT_VAL = "val";
    public static final String ALERT_TIME = "time";
    public static final String ALERT_TIME_TIMER = "timer";
    public static final String FTP_URL = "ftp_url";
    public static final String SERVER_URL = "url";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_TYPE = "hubble_message_type";
    public static final String SUBSCRIPTION_NAME = "subscription_name";
    public static final String REGISTRATION_ID = "registration_id";
    public static final String FREE_TRIAL_EXPIRY_IN_X_DAYS = "free_trial_expires_in_x_days";
    public static final String SUMMARY_DAY = "dayOfYear";
    public static final String TITLE = "title";
    public static final String IMAGE_URL = "image_url";
    public static final String OFFER_TYPE = "offerType";
    public static final String ZONE_DETAILS = "zoneDetails";

    public static final String ROLLOVER_STATE = "rolloverState";

    public static final int IN_APP_PLAN_CHANGED = 8001;

    private static final String TAG = "base.hubble.HubbleNotification";
    /**
     * Numeric alert codes, compared against eventType, which is parsed from the "alert" key.
     * ALERT_TYPE_SUMMARY_NOTIFICATION below is instead matched as text against alertType.
     */
    public static final int ALERT_TYPE_INFO = 0;
    public static final int ALERT_TYPE_SOUND = 1;
    public static final int ALERT_TYPE_TEMP_HI = 2;
    public static final int ALERT_TYPE_TEMP_LO = 3;
    public static final int ALERT_TYPE_MOTION_ON = 4;
    public static final int ALERT_DEVICE_REMOVED = 8;
    public static final int ALERT_TYPE_CAMERA_LOW_BATTERY = 16;
    public static final int ALERT_TYPE_SENSOR_MOTION_DETECTION = 21;
    public static final int ALERT_TYPE_SENSOR_PRESENCE_DETECTION = 22;
    public static final int ALERT_TYPE_SENSOR_PAIRED_EVENT = 23;
    public static final int ALERT_TYPE_SENSOR_NOT_PAIRED_EVENT = 24;
    public static final int ALERT_TYPE_MTAG_BATTERY = 27;
    public static final int ALERT_TYPE_SENSOR_LEFT_DETECTION = 28;
    public static final int ALERT_TYPE_SENSOR_OPEN = 29;
    public static final int ALERT_TYPE_SENSOR_CLOSE = 30;
    public static final int ALERT_TYPE_SENSOR_BATTERY = 31;
    public static final int ALERT_TYPE_MEDIA_ADD = 54;
    public static final int ALERT_TYPE_MEDIA_DELETE = 55;
    public static final int ALERT_HIGH_HUMIDITY_EVENT = 57;
    public static final int ALERT_LOW_HUMIDITY_EVENT = 59;
    public static final int ALERT_TYPE_PEOPLE_MOVEMENT_DETECTED = 69;
    public static final int ALERT_TYPE_OBJECT_MOVEMENT_DETECTED = 70;
    public static final int ALERT_TYPE_OVER_HEATING_DETECTED = 72;
    public static final int ALERT_TYPE_BSC_NO_HEAD_EVENT = 0x0043;
    public static final int ALERT_TYPE_DEVICE_SHUTDOWN_EVENT = 0x0049;
    public static final String ALERT_TYPE_SUMMARY_NOTIFICATION = "Daily summary available";
    public static final int ALERT_TYPE_LOW_MEMORY_SPACE_DETECTED = 71;
    public static final int ALERT_TYPE_HUMAN_DETECTED = 81;
    public static final int ALERT_TYPE_KNOWN_FACE_DETECTION_EVENT = 82;
    public static final int ALERT_TYPE_UNKNOWN_FACE_DETECTION_EVENT = 83;

    public static final int EVENT_BABY_SLEEP_IN_BELLY_COMPLETELY = 1;
    public static final int EVENT_BABY_SLEEP_SIDE_STRAIGHT_AND_ROLLED_OVER_BACK = 2;
    public static final int EVENT_BABY_IN_CRIB_LATER_CLOTH_COVERS_OR_NOT_CRIB = 3;
    public static final int ALERT_TYPE_BABY_SLEEPING_CARE = 36;
    public static final int ALERT_TYPE_BABY_SMILE_DETECTION = 35;
    public static final int ALERT_TYPE_CRM_CMS_POPUP = 888888;
    public static final int CRM_CAMPAIGN_START_EVENT = 999900;
    public static final int CRM_CAMPAIGN_END_EVENT = 999950;

    public static final int ALERT_TYPE_RICH_NOTIFICATION_WITH_TIMER = 999990;

    public static final int ALERT_TYPE_BABY_SLEEP_TIPS_ARTICLE = 999921;
    public static final int ALERT_TYPE_BABY_SLEEP_TIPS_VIDEO = 999922;

    public static final int ALERT_TYPE_MANAGE_PLAN_LAUNCH = 999901;
    public static final int ALERT_TYPE_BABY_TRACKER_HOME = 999911;
    public static final int ALERT_TYPE_BABY_TRACKER_GROWTH_QUICK_ADD = 999912;
    public static final int ALERT_TYPE_BABY_TRACKER_FEEDING_QUICK_ADD = 999913;
    public static final int ALERT_TYPE_BABY_TRACKER_DIAPER_QUICK_ADD = 999914;
    public static final int ALERT_TYPE_BABY_TRACKER_PUMPING_QUICK_ADD = 999915;
    public static final int ALERT_TYPE_BABY_TRACKER_SLEEP_QUICK_ADD = 999916;

    /**
     * Field initializers run before any constructor body, so the formatter is ready when
     * parseEventTime runs. The trailing Z accepts numeric offsets such as +0530.
     */
    private DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private String deviceRegistrationId; // MAC address
    private String deviceName;
    private String tagName;
    private String message;
    private String ftpUrl;
    private JSONObject mJsonObject;

    /**
     * Gson fills this from the JSON under the cryDetectionOutputPojo key, mapping "cryDetected"
     * and "cryType" through the annotations. It implements Serializable so writeToParcel can pass
     * it through writeSerializable.
     */
    public static class CryDetection implements Serializable {

        @SerializedName("cryDetected")
        private boolean cryDetected;

        @SerializedName("cryType")
        private List<String> cryType;

        CryDetection(boolean cryDetected, List<String> cryType) {
            this.cryDetected = cryDetected;
            this.cryType = cryType;
        }

        public boolean getCryDetected() {
            return cryDetected;
        }

        public List<String> getCryType() {
            return cryType;
        }

        public void setCryDetected(boolean cryDetected) {
            this.cryDetected = cryDetected;
        }

        public void setCryType(List<String> cryType) {
            this.cryType = cryType;
        }
    }

    /**
     * Null when the payload has no cry-detection key or when Gson fails to parse it.
     */
    private CryDetection cryDetection;

    private String serverUrl;
    private int eventType;
    /**
     * Not null after the Bundle or JSON constructors, because parseEventTime falls back to the
     * current time.
     */
    private DateTime alertTime;
    /**
     * An empty string rather than null when no code can be cut from the FTP url.
     */
    private String eventCode;
    private String messageType;
    private String subscriptionName;
    private String registrationId;
    private String freeTrialExpiresInXDays;
    private String alertVal;
    private int alertTimer;
    private String offerType;
    /**
     * Only the Bundle constructor sets this; otherwise it is null and safeGetString returns null
     * for every key.
     */
    private Bundle data;
    private String alertType;
    private String summaryCameraName;
    private String summaryDeviceRegistrationId;
    private String summaryDay;
    private String mNotificationTitle;
    private String mImageURL;
    private int mRolloverState;
    private String zoneDetails;

    /**
     * Reads every field from the Bundle. A missing key gives null for strings and 0 for the
     * numeric fields parsed through parseEventType.
     */
    public HubbleNotification(Bundle data) {
        this.data = data;

        this.deviceRegistrationId = safeGetString(DEV_MAC);
        this.deviceName = safeGetString(CAM_NAME);
        // The device name may arrive under either "cameraname" or "camera_name"; the first key
        // wins when both are present.
        if (this.deviceName == null) {
            this.deviceName = safeGetString(CAMERA_NAME);
        }

        this.tagName = safeGetString(TAG_NAME);
        this.message = safeGetString(MESSAGE);
        this.ftpUrl = safeGetString(FTP_URL);
        this.serverUrl = safeGetString(SERVER_URL);
        // A missing or non-numeric "alert" value yields 0, the same code as ALERT_TYPE_INFO.
        this.eventType = parseEventType(safeGetString(ALERT_TYPE));
        this.alertTime = parseEventTime(safeGetString(ALERT_TIME));
        // getEventCodeFromUrl reads this.ftpUrl, so this call must stay after ftpUrl is assigned,
        // or it would always return "".
        this.eventCode = getEventCodeFromUrl();
        this.messageType = safeGetString(MESSAGE_TYPE);
        this.subscriptionName = safeGetString(SUBSCRIPTION_NAME);
        this.registrationId = safeGetString(REGISTRATION_ID);
        this.freeTrialExpiresInXDays = safeGetString(FREE_TRIAL_EXPIRY_IN_X_DAYS);
        this.alertVal = safeGetString(ALERT_VAL);
        this.offerType = safeGetString(OFFER_TYPE);
        // Keeps the raw text of the same "alert" key. A summary payload such as "Daily summary
        // available" therefore has eventType 0, and only this string identifies it.
        this.alertType = safeGetString(ALERT_TYPE);
        this.summaryDay = safeGetString(SUMMARY_DAY);
        this.mNotificationTitle = safeGetString(TITLE);
        this.mImageURL = safeGetString(IMAGE_URL);
        this.zoneDetails = safeGetString(ZONE_DETAILS);
        // The timer and the rollover state reuse the integer parser, so either one is 0 when
        // absent or non-numeric.
        this.alertTimer = parseEventType(safeGetString(ALERT_TIME_TIMER));

        String cryDetectionJson = safeGetString(CRY_DETECTION);

        // Parse errors are caught here so a malformed cry-detection payload leaves cryDetection
        // null without failing construction.
        if (cryDetectionJson != null) {
            try {
                this.cryDetection = new Gson().fromJson(cryDetectionJson, CryDetection.class);
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }

        this.mRolloverState = parseEventType(safeGetString(ROLLOVER_STATE));


    }

    /**
     * Builds from a raw JSON message but fills only the first group of fields; the rest stay null
     * or 0. If the JSON cannot be parsed, mJsonObject stays null, every string field becomes null,
     * eventType becomes 0 and alertTime becomes the current time.
     */
    public HubbleNotification(Context context, String gcmRawMessage) {
        try {
            mJsonObject = new JSONObject(gcmRawMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.deviceRegistrationId = safeGetStringJson(DEV_MAC);
        this.deviceName = safeGetStringJson(CAM_NAME);
        this.tagName = safeGetStringJson(TAG_NAME);
        this.message = safeGetStringJson(MESSAGE);
        this.ftpUrl = safeGetStringJson(FTP_URL);
        this.serverUrl = safeGetStringJson(SERVER_URL);
        this.eventType = parseEventType(safeGetStringJson(ALERT_TYPE));
        this.alertTime = parseEventTime(safeGetStringJson(ALERT_TIME));
        // Same ordering rule as the Bundle constructor: ftpUrl has to be set before the event code
        // is derived.
        this.eventCode = getEventCodeFromUrl();
        this.messageType = safeGetStringJson(MESSAGE_TYPE);
        this.subscriptionName = safeGetStringJson(SUBSCRIPTION_NAME);
        this.registrationId = safeGetStringJson(REGISTRATION_ID);
        this.freeTrialExpiresInXDays = safeGetStringJson(FREE_TRIAL_EXPIRY_IN_X_DAYS);
        this.alertVal = safeGetStringJson(ALERT_VAL);

    }

    /**
     * Reads values in the exact order writeToParcel writes them; any change to one side must be
     * mirrored on the other, or fields will shift into the wrong slots. DateTime and CryDetection
     * travel as Serializable objects.
     */
    protected HubbleNotification(Parcel in) {
        this.deviceRegistrationId = in.readString();
        this.deviceName = in.readString();
        this.tagName = in.readString();
        this.message = in.readString();
        this.ftpUrl = in.readString();
        this.serverUrl = in.readString();
        this.eventType = in.readInt();
        this.alertTime = (DateTime) in.readSerializable();
        this.eventCode = in.readString();
        this.messageType = in.readString();
        this.subscriptionName = in.readString();
        this.registrationId = in.readString();
        this.freeTrialExpiresInXDays = in.readString();
        this.alertVal = in.readString();
        this.alertTimer = in.readInt();
        this.mNotificationTitle = in.readString();
        this.mImageURL = in.readString();
        this.cryDetection = (CryDetection) in.readSerializable();
        this.mRolloverState = in.readInt();
    }


    /**
     * Returns null when the JSON object is absent, the key is missing, or getString throws. Every
     * lookup, including its value, is written to the debug log.
     */
    private String safeGetStringJson(String key) {
        String paramString = null;
        if (mJsonObject != null) {
            try {
                if (mJsonObject.has(key)) {
                    paramString = mJsonObject.getString(key);
                }
            } catch (Exception e) {
            }
        }
        Log.d("HubbleNotification", "key = " + key + " value = " + paramString);
        return paramString;
    }

    public String getDeviceRegistrationId() {
        return this.deviceRegistrationId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getTagName() {
        return this.tagName;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public String getFtpUrl() {
        return this.ftpUrl;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public int getEventType() {
        return this.eventType;
    }

    public DateTime getAlertTime() {
        return this.alertTime;
    }

    public String getEventCode() {
        return this.eventCode;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public String getSubscriptionName() {
        return this.subscriptionName;
    }

    public String getRegistrationId() {
        return this.registrationId;
    }

    public String getFreeTrialExpiresInXDays() {
        return this.freeTrialExpiresInXDays;
    }

    public String getAlertVal() {
        return this.alertVal;
    }

    public HubbleNotification.CryDetection getCryDetection() {
        return this.cryDetection;
    }

    public int getRolloverState() {
        return this.mRolloverState;
    }

    public String getOfferType() {
        return this.offerType;
    }

    public String getAlertType() {
        return this.alertType;
    }

    public int getAlertTimer() {
        return this.alertTimer;
    }

    public String getSummaryDay() {
        return this.summaryDay;
    }

    public String getTitle() {
        return this.mNotificationTitle;
    }

    public String getImageUrl() {
        return this.mImageURL;
    }

    public Bundle getBundle() {
        return this.data;
    }

    /**
     * Returns null for a null bundle or a missing key. The catch also turns any exception from the
     * lookup into null, so callers only ever see a string or null.
     */
    private String safeGetString(String key) {
        try {
            return data != null && data.containsKey(key) ? data.getString(key) : null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A subscription notification is valid on its own. Any other notification needs both the
     * device MAC and the device name, so a payload with only "camera_name" still passes through
     * the Bundle constructor's fallback.
     */
    public boolean isValid() {
        return isSubscriptionNotification() || (this.deviceRegistrationId != null && this.deviceName != null);
    }

    public boolean isLogoutNotification() {
        // Compares against the literal 7, for which no named constant exists in this class.
        return eventType == 7;
    }

    public boolean isRemoveCameraNotification() {
        return eventType == ALERT_DEVICE_REMOVED;
    }

    public boolean isSubscriptionNotification() {
        return this.subscriptionName != null;
    }

    public boolean isOfferNotification() {
        return offerType != null;
    }

    public boolean isSummaryNotification() {
        // Needs the text alert type, compared case-insensitively, and a non-empty device name; a
        // null or empty name rejects the notification even when the alert text matches.
        return alertType != null && alertType.equalsIgnoreCase(ALERT_TYPE_SUMMARY_NOTIFICATION) && deviceName != null && !deviceName.isEmpty();
    }

    /**
     * Parse the event time string received in the notification.
     *
     * @return the parsed time, or the current time if it cannot be parsed
     */
    private DateTime parseEventTime(String timeText) {
        // The current time is captured before parsing and returned when the text is null or does
        // not match the formatter pattern.
        DateTime now = DateTime.now();
        try {
            return format.parseDateTime(timeText);
        } catch (Exception ex) {
        }
        return now;
    }

    /**
     * Parse the event type (int) from a notification field
     *
     * @return the parsed value, or 0 if it cannot be parsed
     */
    private int parseEventType(String text) {
        // Starts at 0 so that null, empty or non-integer text falls through to 0 instead of
        // throwing.
        int eventType = 0;
        try {
            eventType = Integer.parseInt(text);
        } catch (Exception e) {
        }
        return eventType;
    }

    /**
     * Returns the event code for this notification, taken from the part of the FTP url
     * just before ".jpg".
     *
     * @return Eventcode string, or an empty string if none can be found.
     */
    private String getEventCodeFromUrl() {
        // "N/A" is handled like a missing url, and both return "" without any substring work.
        if (ftpUrl == null || ftpUrl.isEmpty() || ftpUrl.equalsIgnoreCase("N/A")) {
            return "";
        }
        String eventCode;
        String dotJPG = ".jpg";
        try {
            // The slice ends just before ".jpg" and begins 33 characters earlier, so it always
            // holds exactly 33 characters. For example, with ".jpg" at index 50 the result is
            // substring(17, 50).
            int refCodeLength = 32;
            int dotJPGIndex = ftpUrl.indexOf(dotJPG);
            // When ".jpg" is absent, indexOf gives -1 and the start index is negative. When ".jpg"
            // sits before index 33, the start index is also negative. Either way substring throws
            // and the catch returns "".
            eventCode = this.ftpUrl.substring(dotJPGIndex - (refCodeLength + 1), dotJPGIndex);
        } catch (Exception e) {
            eventCode = "";
        }
        return eventCode;
    }


    /**
     * Returns -1 when there is no url, when the 33-character slice before ".jpg" cannot be taken,
     * when it does not split into exactly three "_" parts, when the third part fails to parse, or
     * when the result is under 1000000 ms. Otherwise it returns epoch milliseconds.
     */
    public long getEventTimeFromUrl(double devicetimeZone) {
        if (ftpUrl == null || ftpUrl.isEmpty() || ftpUrl.equalsIgnoreCase("N/A")) {
            return -1;
        }
        String dotJPG = ".jpg";
        int refCodeLength = 32;
        int dotJPGIndex = ftpUrl.indexOf(dotJPG);
        try {
            String im = this.ftpUrl.substring(dotJPGIndex - (refCodeLength + 1), dotJPGIndex);
            String[] imarray = im.split("_");

            if (imarray.length == 3) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
                // The third part is read as a wall-clock timestamp in the camera's zone, so the
                // same text yields different epoch values for different devicetimeZone inputs.
                sdf.setTimeZone(TimeZone.getTimeZone(getCameraTimeZone(devicetimeZone)));
                String date = imarray[2];
                long milliseconds = sdf.parse(date).getTime();
                // Rejects results within the first 1000000 ms of the epoch, so a near-zero parse
                // counts as failure.
                if (milliseconds < 1000000) {
                    return -1;
                }
                return milliseconds;
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    // Builds a "GMT+h:mm" id; the fraction digits of the timezone are taken as minutes
    private String getCameraTimeZone(double deviceTimezone) {
        // Traces: 7.0 gives "7.0", then "7:00", then "GMT+7:00"; -5.3 gives sign "-" and "5.3",
        // then "5:30", then "GMT-5:30". The digits after the decimal point are used as minutes and
        // not converted, and a single digit gets a trailing "0".
        String timezonestr = "GMT";
        if (deviceTimezone < 0) {
            timezonestr = timezonestr + "-";
            deviceTimezone = -deviceTimezone;
        } else {
            timezonestr = timezonestr + "+";
        }
        // String.valueOf on a double always includes a decimal point for ordinary values, so the
        // split branch is taken for whole hours too.
        String strDeviceTz = String.valueOf(deviceTimezone);
        if (strDeviceTz.contains(".")) {
            String[] arr = strDeviceTz.split("\\.");
            if (arr[1].length() == 2) {
                strDeviceTz = arr[0] + ":" + arr[1];
            } else {
                strDeviceTz = arr[0] + ":" + arr[1] + "0";
            }
        }
        timezonestr = timezonestr + strDeviceTz;
        return timezonestr;

    }

    public boolean isSDCardNotification() {
        // Compares against the literal 26, for which no named constant exists in this class.
        return eventType == 26;
    }

    public boolean isCRMCMSNotification() {
        return eventType == ALERT_TYPE_CRM_CMS_POPUP;
    }

    public boolean isCRMCampaignNotification() {
        // The bounds are inclusive, so the range 999900 to 999950 also covers
        // ALERT_TYPE_MANAGE_PLAN_LAUNCH, the baby-tracker codes and the sleep-tip codes.
        // ALERT_TYPE_CRM_CMS_POPUP and ALERT_TYPE_RICH_NOTIFICATION_WITH_TIMER fall outside it.
        return eventType >= CRM_CAMPAIGN_START_EVENT && eventType <= CRM_CAMPAIGN_END_EVENT;
    }

    public String getZoneDetails() {
        return this.zoneDetails;
    }

    /**
     * Required by the Parcelable contract; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<HubbleNotification> CREATOR = new Creator<HubbleNotification>() {
        @Override
        public HubbleNotification createFromParcel(Parcel source) {
            return new HubbleNotification(source);
        }

        @Override
        public HubbleNotification[] newArray(int size) {
            return new HubbleNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceRegistrationId);
        dest.writeString(this.deviceName);
        dest.writeString(this.tagName);
        dest.writeString(this.message);
        dest.writeString(this.ftpUrl);
        dest.writeString(this.serverUrl);
        dest.writeInt(this.eventType);
        dest.writeSerializable(this.alertTime);
        dest.writeString(this.eventCode);
        dest.writeString(this.messageType);
        dest.writeString(this.subscriptionName);
        dest.writeString(this.registrationId);
        dest.writeString(this.freeTrialExpiresInXDays);
        dest.writeString(this.alertVal);
        dest.writeInt(this.alertTimer);
        dest.writeString(this.mNotificationTitle);
        dest.writeString(this.mImageURL);
        dest.writeSerializable(this.cryDetection);
        dest.writeInt(this.mRolloverState);
    }

    public boolean isInAppPlanChangedNotification() {
        return eventType == IN_APP_PLAN_CHANGED;

    }

    public boolean isRichNotificationWithTimer() {
        return eventType == ALERT_TYPE_RICH_NOTIFICATION_WITH_TIMER;

    }

    /**
     * A static check on a raw code, so callers can test an alert code without building a
     * notification. Only the sensor-left and sensor-presence codes count as BLE alerts.
     */
    public static boolean isBleAlertEvent(int alertEvent) {
        return alertEvent == HubbleNotification.ALERT_TYPE_SENSOR_LEFT_DETECTION || alertEvent == HubbleNotification.ALERT_TYPE_SENSOR_PRESENCE_DETECTION;
    }


}
