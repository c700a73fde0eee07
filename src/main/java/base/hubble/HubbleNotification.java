/*
 * Wraps one push payload, given either as a Bundle or as a JSON string, and reads its keys into
 * fields once, in the constructor; the getters then just return those values. Reads go through
 * helpers that yield null for an absent or unreadable key. The parse helpers turn the alert type,
 * alert time and FTP URL into an int, a DateTime and an event code, each with a fixed fallback.
 * isValid and the is…Notification checks classify the payload from those fields, and
 * isBleAlertEvent does the same for a bare type number.
 */
package base.hubble;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Wrapper Class for push notification to simplify 
 * extraction of notification data.
 */
public class HubbleNotification {

	public final static String MESSAGE_TYPE = "hubble_message_type";
	public final static String REGISTRATION_ID = "registration_id";
	public static final String SUBSCRIPTION_NAME = "subscription_name";
	public static final String FREE_TRIAL_EXPIRY_IN_X_DAYS = "free_trial_expires_in_x_days";

    private final static String TAG = "base.hubble.HubbleNotification";


    public static final String ALERT_TYPE = "alert";
    public static final String ALERT_VAL = "val";
    public static final String ALERT_TIME = "time";

    public static final String MESSAGE = "message";
	
	/**
	 * Values compared against the integer parsed from the alert key.
	 */
	public static final int ALERT_TYPE_INFO = 0;
	public static final int ALERT_TYPE_SOUND = 1;
	public static final int ALERT_TYPE_TEMP_HI = 2;
	public static final int ALERT_TYPE_TEMP_LO = 3;
    public static final int ALERT_TYPE_MOTION_ON = 4;
    public static final int ALERT_TYPE_CAMERA_LOW_BATTERY = 16;

    public static final int ALERT_TYPE_SENSOR_MOTION_DETECTION = 21;
    public static final int ALERT_TYPE_SENSOR_PRESENCE_DETECTION = 22;
    public static final int ALERT_TYPE_SENSOR_PAIRED_EVENT = 23;
    public static final int ALERT_TYPE_SENSOR_NOT_PAIRED_EVENT = 24;
    public static final int ALERT_TYPE_SENSOR_LEFT_DETECTION = 28;
    public static final int ALERT_TYPE_SENSOR_OPEN = 29;
    public static final int ALERT_TYPE_SENSOR_CLOSE = 30;
    public static final int ALERT_TYPE_SENSOR_BATTERY = 31;

    public static final int ALERT_TYPE_MTAG_BATTERY = 27;
    public static final int ALERT_TYPE_BABY_SMILE_DETECTION = 35;
    public static final int ALERT_TYPE_BABY_SLEEPING_CARE = 36;

    public static final int ALERT_TYPE_LOW_MEMORY_SPACE_DETECTED = 71;
    public static final int ALERT_TYPE_OVER_HEATING_DETECTED = 72;
    public static final int ALERT_TYPE_DEVICE_SHUTDOWN_EVENT = 73;

    public static final int ALERT_HIGH_HUMIDITY_EVENT = 57;
    public static final int ALERT_LOW_HUMIDITY_EVENT = 59;

    public static final int ALERT_TYPE_OBJECT_MOVEMENT_DETECTED = 70;
    public static final int ALERT_TYPE_PEOPLE_MOVEMENT_DETECTED = 69;

    public static final int ALERT_TYPE_SERVER_INFO = 999999;

	/**
	 * Payload keys read by the constructors; mac fills deviceRegistrationId and cameraname fills
	 * deviceName.
	 */
	public static final String SERVER_URL = "url";
	public static final String DEV_MAC = "mac";
	public static final String CAM_NAME = "cameraname";
    public static final String TAG_NAME = "tagname";
	public static final String FTP_URL = "ftp_url";


	/**
	 * Only one of mBundle and mJsonObject is set, depending on which constructor ran; the other
	 * stays null, so the helper for the other source would return null for every key.
	 */
	private Bundle mBundle;
	private Context mContext;

	private JSONObject mJsonObject;

	private String deviceRegistrationId, deviceName, message, ftpUrl, serverUrl, messageType, subscriptionName, registrationId, freeTrialExpiresInXDays, alertVal, tagName;
	private int eventType;
	private String eventCode;
	private DateTime alertTime;
	/**
	 * Parses a date, a literal T, a time to the second and a numeric zone offset; parseEventTime
	 * supplies the fallback.
	 */
	private DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");


	/**
	 * Field order matters: ftpUrl has to be assigned before getEventCodeFromUrl runs, since the
	 * event code is cut from it.
	 */
	public HubbleNotification(Context context, Bundle bundle) {
		mBundle = bundle;
		mContext = context;
		
		deviceRegistrationId = safeGetString(DEV_MAC);
		deviceName = safeGetString(CAM_NAME);
        tagName = safeGetString(TAG_NAME);
		message = safeGetString(MESSAGE);
		ftpUrl = safeGetString(FTP_URL);
		serverUrl = safeGetString(SERVER_URL);
		eventType = parseEventType(safeGetString(ALERT_TYPE));
		alertTime = parseEventTime(safeGetString(ALERT_TIME));
		eventCode = getEventCodeFromUrl();
		messageType = safeGetString(MESSAGE_TYPE);
		subscriptionName = safeGetString(SUBSCRIPTION_NAME);
		registrationId = safeGetString(REGISTRATION_ID);
		freeTrialExpiresInXDays  = safeGetString(FREE_TRIAL_EXPIRY_IN_X_DAYS);
		alertVal = safeGetString(ALERT_VAL);
	}
	/**
	 * If the string is not valid JSON the error is printed and mJsonObject stays null, so every
	 * string field ends up null, the event type 0, the alert time now and the event code empty.
	 */
	public HubbleNotification(Context context, String aJsonObject) {

		mContext = context;

		try {
			mJsonObject = new JSONObject(aJsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		deviceRegistrationId = safeGetStringJson(DEV_MAC);
		deviceName = safeGetStringJson(CAM_NAME);
        tagName = safeGetStringJson(TAG_NAME);
		message = safeGetStringJson(MESSAGE);
		ftpUrl = safeGetStringJson(FTP_URL);
		serverUrl = safeGetStringJson(SERVER_URL);
		eventType = parseEventType(safeGetStringJson(ALERT_TYPE));
		alertTime = parseEventTime(safeGetStringJson(ALERT_TIME));
		eventCode = getEventCodeFromUrl();
		messageType = safeGetStringJson(MESSAGE_TYPE);
		subscriptionName = safeGetStringJson(SUBSCRIPTION_NAME);
		registrationId = safeGetStringJson(REGISTRATION_ID);
		freeTrialExpiresInXDays = safeGetStringJson(FREE_TRIAL_EXPIRY_IN_X_DAYS);
		alertVal = safeGetStringJson(ALERT_VAL);
	}

	/**
	 * Returns null when the key is absent or reading it throws; each lookup and its result are
	 * written to the debug log.
	 */
	private String safeGetStringJson(String aKey) {
		String v = null;
		try {
			if(mJsonObject != null && mJsonObject.has(aKey)) {
				v = mJsonObject.getString(aKey);
			}
		}
		catch (Exception e) {
			v = null;
		}
		Log.d("HubbleNotification", "key = " + aKey + " value = " + v);
		return v;
	}


	public String getDeviceRegistrationId() {
		return deviceRegistrationId;
	}

	public String getDeviceName() {
		return deviceName;
	}

    public String getTagName() {
        return tagName;
    }

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFtpUrl() {
		return ftpUrl;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public int getEventType() {
		return eventType;
	}

	public DateTime getAlertTime() {
		return alertTime;
	}

	public String getEventCode() {
		return eventCode;
	}
	
	public String getMessageType() {
		return messageType;
	}
	
	public String getSubscriptionName() {
		return subscriptionName;
	}
	
	public String getRegistrationId() {
		return registrationId;
	}

	public String getFreeTrialExpiresInXDays() {
		return freeTrialExpiresInXDays;
	}

	public String getAlertVal() {
		return alertVal;
	}

	/**
	 * Mirrors safeGetStringJson for the Bundle source: null when there is no bundle, the key is
	 * missing or getString throws; nothing is logged here.
	 */
	private String safeGetString(String key) {
		String value = null;
		try {
			if(mBundle != null && mBundle.containsKey(key)) {
				value = mBundle.getString(key);
			}
		} catch(Exception e) {
			value = null;
		}
		
		return value;
	}

    /**
     * A subscription payload counts as valid on its own; any other needs both mac and cameraname,
     * while the remaining fields may be null.
     */
    public boolean isValid()
	{
		if(isSubscriptionNotification())
		{
			return true;
		}

		if(deviceRegistrationId != null && deviceName != null){
			return true;
		}else {
			return(false);
		}
	}

	/**
	 * Compares the parsed alert type with a fixed number, so a payload whose alert key is missing
	 * or non-numeric (type 0) never matches.
	 */
	public boolean isLogoutNotification(){
		if(eventType == 7)
			return true;
		return false;
	}
	public boolean isRemoveCameraNotification(){
		if(eventType == 8)
			return true;
		return false;
	}

	public boolean isSubscriptionNotification()
	{
		if(subscriptionName != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Falls back to the current time whenever parsing throws, so a missing or badly formatted time
	 * still yields a DateTime.
	 */
	private DateTime parseEventTime(String stringTime) {
		DateTime result = DateTime.now();
		
		try {
			result = format.parseDateTime(stringTime);
		} catch (Exception e) {
			// Ignore this exception. Just return now()
		}
		
		return result;
	}
	
	/**
	 * "12" gives 12; null or a non-numeric string such as "abc" leaves ALERT_TYPE_INFO (0).
	 */
	private int parseEventType(String eventType) {
		int value = ALERT_TYPE_INFO;
		try {
			if(eventType != null) {
				value = Integer.parseInt(eventType);
			}

		} catch (Exception e) {
			// Fall back to ALERT_TYPE_INFO
		}
		
		return value;
	}
	
	/**
	 * Takes the 33 characters ending just before the first ".jpg"; with ".jpg" at index 100 that
	 * is substring(67, 100). With no ".jpg", or fewer than 33 characters before it, substring
	 * throws and the code stays empty, as it does for a null, empty or "N/A" URL.
	 */
	private String getEventCodeFromUrl() {
		String result = "";
		
		try {
			if(ftpUrl != null && !ftpUrl.isEmpty() && !ftpUrl.equalsIgnoreCase("N/A")) {
				// The event code is the 33 characters right before ".jpg"
				final int offset = 33;
				int jpgIndex = ftpUrl.indexOf(".jpg");
				result = ftpUrl.substring(jpgIndex - offset, jpgIndex);
			}
		} catch (Exception e) {
			// Return an empty code if something goes wrong
		}
		
		return result;
	}

	public boolean isSDCardNotification() {
        if(eventType == 26)
            return true;
        return false;
    }

    /**
     * Static check on a bare type number: true only for ALERT_TYPE_SENSOR_LEFT_DETECTION (28) and
     * ALERT_TYPE_SENSOR_PRESENCE_DETECTION (22).
     */
    public static boolean isBleAlertEvent(int eventType){
		if((eventType == ALERT_TYPE_SENSOR_LEFT_DETECTION) ||(eventType == ALERT_TYPE_SENSOR_PRESENCE_DETECTION)){
			return true;
		}
		else{
			return false;
		}
	}
}
