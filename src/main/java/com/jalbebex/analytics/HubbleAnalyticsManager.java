/*
 * Turns app and device actions into named analytics events. Each track or log method fills an
 * Android Bundle with string, int or long parameters, keyed by HubbleAnalyticsParam constants or
 * literal keys, then passes the event name and Bundle to logEvent inherited from
 * FlavourAnalyticsManager. getInstance builds a single instance lazily, keeping the first Context
 * and passing it to initAnalyticsContext before the instance is returned. Most methods first test
 * the static isDEBUGBUILD flag and return without logging when it is true. Optional arguments are
 * usually left out of the Bundle when null, empty or not positive, so one event name can arrive
 * with differing key sets.
 */
package com.jalbebex.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class HubbleAnalyticsManager extends FlavourAnalyticsManager {

	/**
	 * Context from the first getInstance call, read at log time by the network-type lookups in the
	 * talk-back, streaming and session events.
	 */
	private Context mContext;
	/**
	 * Lazily created shared instance; once it is set, getInstance returns it and ignores the
	 * Context it is given.
	 */
	private static HubbleAnalyticsManager mHubbleAnalyticsManager;
	/**
	 * Assigned here only in getInstance, and only to false; each method that tests it skips
	 * logging while it is true.
	 */
	private static boolean isDEBUGBUILD;
	/**
	 * Codes that getStatus writes under the "success" key.
	 */
	private static final String SUCCESS = "SS";
	private static final String FAIL = "FL";
	/**
	 * Values for the home_nw key, chosen by trackDeviceSetupEvent from its boolean argument.
	 */
	private static final String HOME_NETWORK = "HN";
	private static final String OTHER_NETWORK = "ON";

	/**
	 * Creates the instance on the first call only; a later call with a different Context still
	 * returns the object bound to the first one.
	 */
	public static HubbleAnalyticsManager getInstance(Context mContext) {

		if (mHubbleAnalyticsManager == null) {
			mHubbleAnalyticsManager = new HubbleAnalyticsManager(mContext);
			// Written only when the instance is created, so later getInstance calls leave the
			// flag's value as it is.
			isDEBUGBUILD = false;
		}
		return mHubbleAnalyticsManager;
	}

	/**
	 * Private, so instances come only from getInstance, and initAnalyticsContext runs exactly
	 * once, with the first Context.
	 */
	private HubbleAnalyticsManager(Context mContext) {
		this.mContext = mContext;
		initAnalyticsContext(mContext);
	}

	/**
	 * Maps only the value 1 to "SS"; any other value, such as 0, 2 or -1, gives "FL".
	 */
	private String getStatus(int success) {
		if (success == 1) {
			return SUCCESS;
		}
		return FAIL;
	}

	public void trackSignUpEvent(int signUpType, long time, int success) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// The sign-up type is sent as decimal text rather than an int, so 3 becomes "3".
		b.putString("method", String.valueOf(signUpType));
		b.putLong(HubbleAnalyticsParam.TIME, time);
		b.putString("success", getStatus(success));
		logEvent("sign_up", b);
	}

	/**
	 * 
	 * @param time
	 * @param success
	 *            0 for failure , 1 for success
	 * @param errorCode
	 */

	public void trackEmailVerifyEvent(long time, int success, long errorCode) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// The error code arrives as a long but is stored as text, so 404 becomes "404".
		b.putString(HubbleAnalyticsParam.ERROR_CODE, String.valueOf(errorCode));
		b.putLong(HubbleAnalyticsParam.TIME, time);
		b.putString("success", getStatus(success));
		logEvent("email_verify", b);
	}

	/**
	 * @param loginType
	 * @param time
	 * @param success
	 *            0 for failure , 1 for success
	 */
	public void trackLoginEvent(long loginType, long time, int success) {
		if (isDEBUGBUILD)
			return;
		final String LOGIN = "login";
		Bundle b = new Bundle();
		// The login type goes under ACTION as text, while trackSubscriptionPlan stores ACTION as a
		// long, so the type behind this key depends on the event.
		b.putString(HubbleAnalyticsParam.ACTION, String.valueOf(loginType));
		b.putLong(HubbleAnalyticsParam.TIME, time);
		b.putString("success", getStatus(success));
		logEvent(LOGIN, b);
	}

	/**
	 * 
	 * @param success
	 * @param itemName
	 * @param infirmwareVersion
	 * @param contentType
	 */
	public void trackPlayLullabyEvent(int success, String itemName,
			String infirmwareVersion, int contentType) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		b.putString(HubbleAnalyticsParam.FW_VERSION, infirmwareVersion);
		b.putString("success", getStatus(success));
		// content_type is an int here, while trackDeviceUsage and the widget methods store a
		// String under the same key.
		b.putInt("content_type", contentType);
		logEvent("play_lullaby", b);
	}

	/**
	 * 
	 * @param connectionType
	 * @param success
	 * @param itemName
	 * @param infirmwareVersion
	 */
	public void trackTalkBackEvent(String connectionType, int success,
			String itemName, String infirmwareVersion) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();

		// The streaming mode comes from the connectionType string. The network type is looked up
		// through mContext each time the method is called.
		b.putString("method", HubbleAnalyticsEventActionCode
				.getAnalyticsStreamingMode(connectionType));
		b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		b.putString(HubbleAnalyticsParam.FW_VERSION, infirmwareVersion);
		b.putString("success", getStatus(success));
		b.putString(HubbleAnalyticsParam.NETWORK_TYPE,
				HubbleAnalyticsEventActionCode
						.getAnalyticsConnectType(mContext));
		logEvent("talk_back", b);
	}

	/**
	 * 
	 * @param success
	 * @param itemName
	 * @param infirmwareVersion
	 * @param errorCode
	 * @param otaFwVersion
	 * @param openEntry
	 */
	public void trackDeviceOtaEvent(int success, String itemName,
			String infirmwareVersion, long errorCode, String otaFwVersion,
			int openEntry) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();

		b.putString("success", getStatus(success));
		b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		b.putString(HubbleAnalyticsParam.FW_VERSION, infirmwareVersion);
		b.putString(HubbleAnalyticsParam.ERROR_CODE, String.valueOf(errorCode));
		b.putString(HubbleAnalyticsParam.OTA_FW_VERSION, otaFwVersion);
		// The open-entry number is stored as text under "source", while trackSubscriptionPlan
		// stores "source" as an int.
		b.putString("source", String.valueOf(openEntry));
		logEvent("device_ota", b);
	}

	/**
	 * 
	 * @param success
	 * @param itemName
	 * @param infirmwareVersion
	 * @param errorCode
	 * @param homeNetwork
	 */
	public void trackDeviceSetupEvent(int success, String itemName,
			String infirmwareVersion, long errorCode, boolean homeNetwork) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();

		b.putString("success", getStatus(success));
		b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		b.putString(HubbleAnalyticsParam.FW_VERSION, infirmwareVersion);
		b.putString(HubbleAnalyticsParam.ERROR_CODE, String.valueOf(errorCode));
		// The boolean becomes one of two short codes: true gives "HN" and false gives "ON".
		if (homeNetwork) {
			b.putString(HubbleAnalyticsParam.HOME_NETWORK, HOME_NETWORK);
		} else {
			b.putString(HubbleAnalyticsParam.HOME_NETWORK, OTHER_NETWORK);
		}
		logEvent("device_setup", b);
	}

	/**
	 * 
	 * @param openMode
	 * @param actionLocation
	 */
	public void trackSubscriptionPlan(int openMode, long actionLocation) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// Here "source" is an int and the action location a long, unlike the text values other
		// events use for these keys.
		b.putInt("source", openMode);
		b.putLong(HubbleAnalyticsParam.ACTION, actionLocation);
		logEvent("subscription_plan", b);
	}

	/**
	 * @param success
	 * @param itemName
	 * @param infirmwareVersion
	 * @param time
	 * @param connectionType
	 * @param StreamingError
	 * @param rating
	 * @param macAddress
	 */
	public void trackStreamingEvent(int success, String itemName,
			String infirmwareVersion, long time, String connectionType,
			int StreamingError, int rating, String macAddress) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();

		b.putString("method", HubbleAnalyticsEventActionCode
				.getAnalyticsStreamingMode(connectionType));
		b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		b.putString(HubbleAnalyticsParam.FW_VERSION, infirmwareVersion);
		b.putString("success", getStatus(success));
		b.putLong(HubbleAnalyticsParam.TIME, time);
		b.putString(HubbleAnalyticsParam.NETWORK_TYPE,
				HubbleAnalyticsEventActionCode
						.getAnalyticsConnectType(mContext));
		// The raw streaming error goes through getStreamingErrorCode before being stored as text;
		// trackSessionEvent and trackHubbleSessionEvent store the raw number instead.
		b.putString(
				HubbleAnalyticsParam.ERROR_CODE,
				String.valueOf(HubbleAnalyticsErrorCode
						.getStreamingErrorCode(StreamingError)));
		// The rating is stored under the generic COUNT key.
		b.putInt(HubbleAnalyticsParam.COUNT, rating);
		b.putString(HubbleAnalyticsParam.MAC_ADDRESS, macAddress);
		logEvent("streaming", b);
	}

	/**
	 * 
	 * @param success
	 * @param itemName
	 * @param infirmwareVersion
	 * @param time
	 * @param connectionType
	 * @param StreamingError
	 * @param rating
	 * @param macAddress
	 */
	public void trackSessionEvent(int success, String itemName,
			String infirmwareVersion, long time, String connectionType,
			int StreamingError, int rating, String macAddress) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();

		b.putString("method", HubbleAnalyticsEventActionCode
				.getAnalyticsStreamingMode(connectionType));
		b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		b.putString(HubbleAnalyticsParam.FW_VERSION, (infirmwareVersion));
		b.putString("success", getStatus(success));
		b.putLong(HubbleAnalyticsParam.TIME, time);
		b.putString(HubbleAnalyticsParam.NETWORK_TYPE,
				HubbleAnalyticsEventActionCode
						.getAnalyticsConnectType(mContext));
		// Unlike trackStreamingEvent, the error number is written without mapping, so 7 is sent as
		// "7".
		b.putString(HubbleAnalyticsParam.ERROR_CODE,
				String.valueOf(StreamingError));
		b.putInt(HubbleAnalyticsParam.COUNT, rating);
		b.putString(HubbleAnalyticsParam.MAC_ADDRESS, macAddress);
		logEvent("session", b);
	}

	/**
	 * @param success
	 * @param itemName
	 * @param infirmwareVersion
	 * @param time
	 * @param streamingMode
	 * @param StreamingError
	 * @param crash
	 * @param macAddress
	 */
	public void trackHubbleSessionEvent(int success, String itemName,
			String infirmwareVersion, long time, String streamingMode,
			int StreamingError, int crash, String macAddress) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		b.putString("success", getStatus(success));
		b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		b.putString(HubbleAnalyticsParam.FW_VERSION, infirmwareVersion);
		b.putLong(HubbleAnalyticsParam.TIME, time);
		b.putString(HubbleAnalyticsParam.NETWORK_TYPE,
				HubbleAnalyticsEventActionCode
						.getAnalyticsConnectType(mContext));
		b.putString("method", HubbleAnalyticsEventActionCode
				.getAnalyticsStreamingMode(streamingMode));
		b.putString(HubbleAnalyticsParam.ERROR_CODE, String.valueOf(StreamingError));
		// The crash value reuses COUNT, the key that the streaming events use for rating.
		b.putInt(HubbleAnalyticsParam.COUNT, crash);
		b.putString(HubbleAnalyticsParam.MAC_ADDRESS, macAddress);
		logEvent("hubble_session", b);
	}

	/**
	 * @param itemName
	 * @param infirmwareVersion
	 * @param time
	 * @param SmartZoneType
	 * @param macAddress
	 * @param eventCode
	 */
	public void trackSmartZoneEvent(String itemName,
			String infirmwareVersion, long time, int SmartZoneType,
			String macAddress, String eventCode) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		b.putString(HubbleAnalyticsParam.FW_VERSION, infirmwareVersion);
		b.putLong(HubbleAnalyticsParam.TIME, time);
		b.putInt(HubbleAnalyticsParam.SZ_TYPE, SmartZoneType);
		b.putString(HubbleAnalyticsParam.MAC_ADDRESS, macAddress);
		b.putString(HubbleAnalyticsParam.EVENT_CODE,
				eventCode);
		logEvent("smart_zone", b);
	}

	/**
	 * 
	 * @param connectionMode
	 * @param itemName
	 * @param infirmwareVersion
	 * @param time
	 * @param connectionType
	 * @param StreamingError
	 * @param rating
	 * @param offCode
	 * @param macAddress
	 */
	public void trackNeoStreamingEvent(int connectionMode, String itemName,
			String infirmwareVersion, long time, String connectionType,
			int StreamingError, int rating, int offCode, String macAddress) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();

		b.putString("method", HubbleAnalyticsEventActionCode
				.getAnalyticsStreamingMode(connectionType));
		b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		b.putString(HubbleAnalyticsParam.FW_VERSION, infirmwareVersion);
		// connectionMode is what feeds the success field, so only a mode of 1 is reported as "SS"
		// and every other mode as "FL".
		b.putString("success", getStatus(connectionMode));

		b.putLong(HubbleAnalyticsParam.TIME, time);
		b.putString(HubbleAnalyticsParam.NETWORK_TYPE,
				HubbleAnalyticsEventActionCode
						.getAnalyticsConnectType(mContext));
		b.putString(
				HubbleAnalyticsParam.ERROR_CODE,
				String.valueOf(HubbleAnalyticsErrorCode
						.getStreamingErrorCode(StreamingError)));
		// The off code is stored as text, so 2 becomes "2".
		b.putString(HubbleAnalyticsParam.OFF_CODE, String.valueOf(offCode));
		b.putInt(HubbleAnalyticsParam.COUNT, rating);
		b.putString(HubbleAnalyticsParam.MAC_ADDRESS, macAddress);
		logEvent("neo_connection", b);
	}

	/**
	 * 
	 * @param connectionMode
	 * @param itemName
	 * @param infirmwareVersion
	 * @param time
	 * @param connectionType
	 * @param StreamingError
	 * @param rating
	 * @param macAddress
	 */
	public void trackHubbleStreamingEvent(int connectionMode, String itemName,
			String infirmwareVersion, long time, String connectionType,
			int StreamingError, int rating, String macAddress) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();

		b.putString("method", HubbleAnalyticsEventActionCode
				.getAnalyticsStreamingMode(connectionType));
		b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		b.putString(HubbleAnalyticsParam.FW_VERSION, infirmwareVersion);
		// As in trackNeoStreamingEvent, connectionMode decides the success code, and the streaming
		// error is mapped before it is stored.
		b.putString("success", getStatus(connectionMode));

		b.putLong(HubbleAnalyticsParam.TIME, time);
		b.putString(HubbleAnalyticsParam.NETWORK_TYPE,
				HubbleAnalyticsEventActionCode
						.getAnalyticsConnectType(mContext));
		b.putString(
				HubbleAnalyticsParam.ERROR_CODE,
				String.valueOf(HubbleAnalyticsErrorCode
						.getStreamingErrorCode(StreamingError)));
		b.putInt(HubbleAnalyticsParam.COUNT, rating);
		b.putString(HubbleAnalyticsParam.MAC_ADDRESS, macAddress);
		logEvent("hubble_streaming", b);
	}

	/**
	 * @param itemName
	 * @param infirmwareVersion
	 * @param plan
	 * @param groupId
	 */
	public void trackDailySummaryEvent(String itemName,
			String infirmwareVersion, String plan, String groupId) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// Each argument is optional: a null value leaves its key out instead of being stored, so
		// four nulls log an event with an empty Bundle.
		if (itemName != null)
			b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);

		if (infirmwareVersion != null)
			b.putString(HubbleAnalyticsParam.FW_VERSION, infirmwareVersion);

		if (plan != null)
			b.putString(HubbleAnalyticsParam.PLAN_ID, plan);

		if (groupId != null)
			b.putString("group_id", groupId);

		logEvent("daily_summary", b);
	}

	public void trackPIPUsage(long time) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// Only a positive duration is attached; 0 or a negative value logs the event with an empty
		// Bundle.
		if (time > 0)
			b.putLong(HubbleAnalyticsParam.TIME, time);
		logEvent("pip_mode_exit", b);
	}

	public void trackDeviceUsage(String deviceName, String name,
			String macAddress) {

		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// The name goes under content_type as a String; any null argument is simply left out.
		if (deviceName != null)
			b.putString(HubbleAnalyticsParam.ITEM_NAME, deviceName);
		if (name != null)
			b.putString("content_type", name);

		if (macAddress != null)
			b.putString(HubbleAnalyticsParam.MAC_ADDRESS, macAddress);
		logEvent("device_usage_type", b);
	}

	public void trackSleepWidget(String name) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		if (name != null)
			b.putString("content_type", name);
		logEvent("sleep_widget", b);
	}

	public void trackUnoCoreEvent(long action) {
		// Delegates with null strings and a timeStamp of -1, so the resulting uno_event carries
		// only the ACTION key.
		trackUnoCoreEvent(action, null, null, null, null, null, -1);
	}

	public void trackUnoCoreDeviceSettingsEvent(long actionValue,
			String itemName, String fwVersion) {
		// Adds the item name and firmware version; the other optional fields stay null, and -1
		// keeps TIME out.
		trackUnoCoreEvent(actionValue, null, itemName, fwVersion, null, null,
				-1);
	}

	/**
	 * The caller chooses the event name; each plan id is added only when it is non-null.
	 */
	public void trackPlanEvent(String name, String plan, String oldPlan) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		if (plan != null)
			b.putString(HubbleAnalyticsParam.PLAN_ID, plan);
		if (oldPlan != null)
			b.putString(HubbleAnalyticsParam.OLD_PLAN_ID, oldPlan);
		logEvent(name, b);
	}



	/**
	 * Builds the same Bundle as trackPlanEvent, under an event name the caller chooses.
	 */
	public void trackHaloPlanEvent(String name, String planId, String oldPlanId) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		if (planId != null)
			b.putString(HubbleAnalyticsParam.PLAN_ID, planId);
		if (oldPlanId != null)
			b.putString(HubbleAnalyticsParam.OLD_PLAN_ID, oldPlanId);
		logEvent(name, b);
	}

	/**
	 * Track Restart Cam Event
	 * 
	 * @param itemName
	 *            -> Restart Cam Item Name
	 * @param mac
	 *            -> Mac Address of the device
	 * @param firmwareVersion
	 * @param errorCode
	 */
	public void trackRestartCam(String itemName, String mac,
			String firmwareVersion, int errorCode) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		if (itemName != null)
			b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		if (mac != null)
			b.putString(HubbleAnalyticsParam.MAC_ADDRESS, mac);
		if (firmwareVersion != null)
			b.putString(HubbleAnalyticsParam.FW_VERSION, firmwareVersion);
		// The error code is always attached, even when every other field is null.
		b.putString(HubbleAnalyticsParam.ERROR_CODE, String.valueOf(errorCode));
		logEvent("restart_cam", b);
	}

	/**
	 * This method has no isDEBUGBUILD test, so the event is logged whatever the flag holds.
	 */
	public void trackStreamingConnectionError(String itemName, String mac,
			String firmwareVersion) {
		Bundle b = new Bundle();
		if (itemName != null)
			b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		if (mac != null)
			b.putString(HubbleAnalyticsParam.MAC_ADDRESS, mac);
		if (firmwareVersion != null)
			b.putString(HubbleAnalyticsParam.FW_VERSION, firmwareVersion);
		logEvent("streaming_error_4009", b);
	}

	/**
	 * Track Uno Core Event
	 * 
	 * @param actionValue
	 *            -> action value
	 * @param feedback
	 * @param itemName
	 * @param fwVersion
	 * @param plan
	 * @param subscriptionGroup
	 * @param timeStamp
	 *            -> added only when not negative
	 */
	public void trackUnoCoreEvent(long actionValue, String feedback,
			String itemName, String fwVersion, String plan,
			String subscriptionGroup, long timeStamp) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();

		// ACTION is always present, as the decimal text of actionValue.
		b.putString(HubbleAnalyticsParam.ACTION, String.valueOf(actionValue));

		if (feedback != null)
			b.putString(HubbleAnalyticsParam.FEEDBACK, feedback);

		if (itemName != null)
			b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);

		if (fwVersion != null)
			b.putString(HubbleAnalyticsParam.FW_VERSION, fwVersion);

		if (plan != null)
			b.putString(HubbleAnalyticsParam.PLAN_ID, plan);

		if (subscriptionGroup != null)
			b.putString("group_id", subscriptionGroup);

		// Zero counts as a valid timestamp here, unlike trackPIPUsage, which needs a value above
		// 0; the overloads pass -1 to leave TIME out.
		if (timeStamp >= 0)
			b.putLong(HubbleAnalyticsParam.TIME, timeStamp);
		logEvent("uno_event", b);
	}

	/**
	 * Track Action Event for custom Events
	 * 
	 * @param name
	 */
	public void trackActionEvent(String name) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// Logs the given name with no parameters.
		logEvent(name, b);
	}

	public void trackFeedingWidget(String name) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		if (name != null)
			b.putString("content_type", name);
		logEvent("feeding_widget", b);
	}

	/**
	 * Track Current Screen Usage in the App
	 * 
	 * @param activity
	 * @param screenName
	 */
	public void trackScreen(Activity activity, String screenName) {
		// A null activity returns before setCurrentScreen is reached; screenName is passed on
		// without any check.
		if (activity == null || isDEBUGBUILD)
			return;
		setCurrentScreen(activity, screenName);
	}

	/**
	 * Track User Type Event for Analytics
	 * 
	 * @param userType
	 */
	public void trackUserTypeProperty(String userType) {
		if (isDEBUGBUILD)
			return;
		// Forwards to the inherited setUserTypeProperty; no Bundle or event name is involved.
		setUserTypeProperty(userType);
	}

	/**
	 * Track User Plan Property for Analytics
	 * 
	 * @param userPlan
	 */
	public void trackUserPlanProperty(String userPlan) {
		if (isDEBUGBUILD)
			return;
		// Forwards to the inherited setUserPlanProperty without building a Bundle.
		setUserPlanProperty(userPlan);
	}
	/**
	 * Track User ID for Analytics
	 * 
	 * @param userID
	 */
	public void trackUserID(String userID) {
		if (isDEBUGBUILD)
			return;
		// Forwards to the inherited setUserId without building a Bundle.
		setUserId(userID);
	}
	/**
	 * Track Start Free Trial Event
	 * 
	 * @param itemName
	 *            -> Name of the Free Trial Device
	 * @param firmVersion
	 * @param remainingDays
	 * @param mac
	 *            -> Mac Address of the Free Trial Device
	 * @param productOpenMode
	 * @param isCompleted
	 */
	public void trackStartFreeTrial(String itemName, String firmVersion,
			int remainingDays, String mac, int productOpenMode, int isCompleted) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		if (itemName != null)
			b.putString(HubbleAnalyticsParam.ITEM_NAME, itemName);
		if (firmVersion != null)
			b.putString(HubbleAnalyticsParam.FW_VERSION, firmVersion);
		// Remaining days go under TIME as an int. A value of 0 or less is left out, as are
		// productOpenMode and isCompleted when they are not positive, so an isCompleted of 0 sends
		// no status key.
		if (remainingDays > 0)
			b.putInt(HubbleAnalyticsParam.TIME, remainingDays);
		if (mac != null)
			b.putString(HubbleAnalyticsParam.MAC_ADDRESS, mac);
		if (productOpenMode > 0)
			b.putInt("source", productOpenMode);
		if (isCompleted > 0)
			b.putInt(HubbleAnalyticsParam.STATUS, isCompleted);
		logEvent("free_trial_opt", b);
	}

	/**
	 * Track Free Trial Progress
	 * 
	 * @param days
	 */
	public void trackFreeTrialProgress(int days) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// The day count is sent under "source"; 0 or less logs the event without it.
		if (days > 0)
			b.putInt("source", days);
		logEvent("free_trial_progress", b);
	}

	/**
	 * Track Free Trial Over Event
	 * 
	 * @param days
	 */
	public void trackFreeTrialOver(int days) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// The same rule applies here: only a positive day count is attached under "source".
		if (days > 0)
			b.putInt("source", days);
		logEvent("free_trial_over", b);
	}

	/**
	 * Track Baby Image Event
	 * 
	 * @param name
	 */
	public void trackBabyImage(String name) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// A null name logs baby_image with an empty Bundle.
		if (name != null)
			b.putString("content_type", name);
		logEvent("baby_image", b);
	}

	/**
	 * Track Add Growth Event
	 */
	public void addGrowthEvent() {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// Logs a fixed event name with an empty Bundle, as the other tracker methods below also
		// do.
		logEvent("tracker_growth", b);
	}

	/**
	 * Track Add Feeding Event
	 */
	public void addFeedingEvent() {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		logEvent("tracker_feeding", b);
	}

	/**
	 * Track AddDiaper Event
	 */
	public void addDiaperEvent() {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		logEvent("tracker_diaper", b);
	}

	/**
	 * Track Sleep Event
	 */
	public void addSleepEvent() {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		logEvent("tracker_sleep", b);
	}

	/**
	 * trackPumping
	 */
	public void addPumpingEvent() {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		logEvent("tracker_pumping", b);
	}

	/**
	 * QuickAccess_StreamStatus
	 */
	public void isQuickAccessStreamStatus(boolean status) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// The flag picks which of two event names is logged, not a parameter value; both events
		// carry an empty Bundle.
		if (status) {
			logEvent(
					"one_touch_stream_enable",
					b);
		} else {
			logEvent(
					"one_touch_stream_disable",
					b);
		}
	}

	/**
	 * Track advertisement event
	 */
	public void advertisementTrack(String name) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// A null name logs advertisement_plan with no content_type key.
		if (name != null)
			b.putString("content_type", name);
		logEvent("advertisement_plan", b);
	}

	/**
	 * streaming_multiview
	 * 
	 * @param name
	 */
	public void trackMultiView(String name) {
		// This method has no isDEBUGBUILD test; a null name gives an empty Bundle.
		Bundle b = new Bundle();
		if (name != null)
			b.putString(HubbleAnalyticsParam.ITEM_NAME, name);
		logEvent("streaming_multiview", b);
	}

	public void trackEvent(String name) {
		// This method also has no isDEBUGBUILD test and sends whatever event name it is given,
		// with no parameters.
		Bundle b = new Bundle();
		logEvent(name, b);
	}

	public void trackPromoAccessLink(String name, String source) {
		Bundle b = new Bundle();
		// content is put without a null check; only source is optional.
		b.putString("content", name);
		if (source != null) {
			b.putString("source", source);
		}
		logEvent("promoAccessLink", b);
	}

	public void trackFeedingAddEditFailed() {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		logEvent("feedingAddEditFailed", b);
	}
	public void logEventWithSource(String eventName, String source, String planId) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// Null and empty strings are both skipped, so passing "" has the same effect as passing
		// null.
		if (source != null && !source.isEmpty()){
			b.putString("source", source);
		}
		if (planId != null && !planId.isEmpty()){
			b.putString(HubbleAnalyticsParam.PLAN_ID, planId);
		}
		logEvent(eventName, b);
	}

	public void logEventWithSourceStatus(String eventName,String itemName, String source, String status) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// Each of the three values is added only when it is non-null and non-empty; eventName is
		// used as given.
		if(itemName != null && !itemName.isEmpty()){
			b.putString(HubbleAnalyticsParam.ITEM_NAME,itemName);
		}
		if (source != null && !source.isEmpty()){
			b.putString("source", source);
		}
		if (status != null && !status.isEmpty()){
			b.putString(HubbleAnalyticsParam.STATUS, status);
		}
		logEvent(eventName, b);
	}

	public void logEventWithStatus(String eventName, String status) {
		if (isDEBUGBUILD)
			return;
		Bundle b = new Bundle();
		// Like the methods above, this drops an empty status as well as a null one.
		if (status != null && !status.isEmpty())
			b.putString(HubbleAnalyticsParam.STATUS, status);
		logEvent(eventName, b);
	}

}
