/*
 * Clears notifications, stored data and settings on the background thread of an IntentService,
 * choosing one of three paths from the intent action. Dismissing a notification deletes a fixed
 * set of notification types. A password change wipes local data, resets a few config flags and
 * drops the stored push token. Logout unregisters push, sends a stand-by command to each eligible
 * device, deletes all notifications, then runs both static clear methods. The static methods share
 * state with the rest of the app through HubbleApplication.AppConfig, DeviceSingleton and
 * SharedPrefUtil.
 */
package com.jalbebex.sync;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import base.hubble.Api;

import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.devcomm.impl.cvision.DeviceDirectApi;
import com.jalbebex.framework.service.p2p.P2pManager;
import com.jalbebex.framework.service.p2p.P2pUtils;
import com.jalbebex.notifications.NotificationUtils;
import com.jalbebex.registration.SetupDataCache;
import com.jalbebex.util.SharedPrefUtil;

import java.util.List;

/**
 * Clears cached notifications, session data and settings on notification dismiss,
 * password change and logout.
 */
public class ClearCacheIntentService extends IntentService {

    private static final String TAG = "ClearCacheIntentService";
    /**
     * Name of the int extra read on dismissal; the delete runs only when it holds 14.
     */
    public static final String DISMISS_NOTIFICATION_CONSTANT  = "com.jalbebex.onNotificationDismiss";
    public static final String INTENT_DISMISS_NOTIFICATION_ACTION = "com.jalbebex.action.onNotificationDismiss";
    public static final String INTENT_CLEAR_CACHE_CHANGE_PASSWORD_ACTION =  "com.jalbebex.action.onChangePassword";
    public static final String INTENT_LOG_OUT_ACTION = "com.jalbebex.action.userLogout";
    public static final String SOURCE_LOGOUT = "source.logout";
    public static final int SOURCE_LOGOUT_NOTIFICATION = 0x0100;
    public ClearCacheIntentService() {
        super("ClearCacheIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent is ignored, so no cleanup runs.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        SecureConfig config = HubbleApplication.AppConfig;

        if (INTENT_DISMISS_NOTIFICATION_ACTION.equals(action)) {
            // A missing extra yields the default 0, which fails the check below, so nothing is
            // deleted.
            int dismissSecure = intent.getIntExtra(DISMISS_NOTIFICATION_CONSTANT, 0);
            if (dismissSecure != 14) return;
            Api api = Api.getInstance();
            if (api != null) {
                // Three types are deleted; the third comes from shared preferences and is 0 when
                // never stored.
                int[] type = {4 , 5, SharedPrefUtil.getInstance().getInt("wearable_notification_key", 0)};
                api.deleteSpecificNotifications(type);
            }

        } else if (INTENT_CLEAR_CACHE_CHANGE_PASSWORD_ACTION.equals(action)) {
            clearDataOnChangePasswordAndLogout(getBaseContext());
            config.putBoolean("bool_dont_ask_me_again", false);
            config.putBoolean("bool_should_turn_on_wifi", false);
            config.remove("int_time_format_unit");
            // The token is read before its key is removed so the matching instance can still be
            // deleted. If the delete throws, the remove below is skipped and the key stays.
            String registrationUrl = config.getString("firebase_authorized_entity_token", null);
            //TO remove the Old token
            try {
                if (registrationUrl != null) {
                    NotificationUtils.deleteNotificationInstance(registrationUrl);
                }
                config.remove("firebase_authorized_entity_token");
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

        } else if(INTENT_LOG_OUT_ACTION.equals(action)) {
            // Read first because clearSettingsOnChangePasswordAndLogout later sets this key to
            // null, and the token is needed both to unregister and to build each device command.
            String mPortalToken = config.getString("string_PortalToken", null);
            List<Device> dev = DeviceSingleton.getInstance().getDevices();
            // A single try covers the unregister call and the whole loop. An exception from one
            // device skips the rest of the devices, but the cleanup after the catch still runs.
            try {
                NotificationUtils.unRegisterNotification(this, mPortalToken);

                for (int i = 0; i < dev.size(); i++) {
                    Device device = dev.get(i);
                    // Only devices that both support stand-by and are currently available receive
                    // the command.
                    if (device != null && device.getProfile().isStandBySupported() && device.getProfile().isAvailable()) {


                        String url = "action=command&command=stand_by_mode";
                        DeviceDirectApi mDeviceDirectApi = new DeviceDirectApi(device.getProfile(), mPortalToken);
                        mDeviceDirectApi.sendCommand(url, false);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception :" + Log.getStackTraceString(ex));
            }
            Api logoutApi = Api.getInstance();
            if (logoutApi != null) {
                logoutApi.deleteAllNotifications();
            }

            clearDataOnChangePasswordAndLogout(getBaseContext());
            clearSettingsOnChangePasswordAndLogout();
        }
    }

    /**
     * Does nothing when context is null. Otherwise it deletes the Api database if an instance
     * exists and stops the P2P service when that feature is present. It also empties the device
     * list, clears session data under the app's external files directory and cancels every posted
     * system notification.
     */
    public static void clearDataOnChangePasswordAndLogout(Context context) {
        if (context != null) {
            Api api = Api.getInstance();
            if (api != null) {
                api.deleteDatabase();
            }
            if (P2pManager.hasP2pFeature()) {
                P2pUtils.stopP2pService(context);
            }
            DeviceSingleton.getInstance().clearDevices();
            SetupDataCache setupDataCache = new SetupDataCache();
            // getExternalFilesDir may return null when shared storage is unavailable; the result
            // is passed on unchecked.
            setupDataCache.clear_session_data(context.getExternalFilesDir(null));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
    }

    /**
     * Norverex ids may be stored under the user name or the user id. Each is removed only when that
     * key part is present.
     */
    public static void clearSettingsOnChangePasswordAndLogout() {
        SecureConfig config = HubbleApplication.AppConfig;
        config.remove("long_push_notification_app_id");
        config.remove("baidu_long_push_notification_app_id");
        config.remove("crm_update_done");
        // The token is overwritten with null rather than removed.
        config.putString("string_PortalToken", null);
        String userName = config.getString("string_PortalUsr",null);
        // The key is the prefix plus the raw value, so a user name "u1" removes
        // "string_UserNorverexId_u1".
        if(userName != null )
            config.remove("string_UserNorverexId_"+userName);
        String userId =  config.getString("string_PortalUsrId",null);
        if(userId != null )
            config.remove("string_UserNorverexId_"+userId);
        String packageName =  config.getString("string_user_package_name",null);
        if(packageName != null ){
            config.remove("string_user_package_name");
        }
        // Both intervals are reset to 0, not removed.
        SharedPrefUtil.getInstance().putLong("device_model_capability_check_interval", 0);
        SharedPrefUtil.getInstance().putLong("user_plan_interval", 0);

    }
}
