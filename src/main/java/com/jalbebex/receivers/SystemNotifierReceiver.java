/*
 * Reacts to two system broadcasts. After boot, it resets feeding widget and tracker state and asks
 * the tracker widget to update. It also re-enqueues geofence registration when
 * HubbleApplication.AppConfig holds a stored place and a nonzero geo_fence_status. After this
 * app's package is replaced, it resets check timers, sets an upgrade reminder and clears stored
 * upgrade-required data. It then copies preferences into SecureConfig unless a migration flag says
 * this was done, moves an old rating flag to a new key, requests a bootstrap fetch when no cached
 * response exists, and sets the asset-copy flags. A null intent, a null action or any other action
 * is ignored.
 */
package com.jalbebex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.norlera.util.FeedingTrackerProperty;
import com.jalbebex.norlera.widget.FeedingWidgetProperty;
import com.jalbebex.norlera.widget.TrackerWidgetUtil;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.sync.BackgroundJobIntentService;
import com.jalbebex.util.AppSharedPrefUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.util.CommonUtil;
import com.util.SecureSharedPrefData;

public class SystemNotifierReceiver extends BroadcastReceiver {
    public static final String APP_PACKAGE_NAME = "com.syvalia";
    private static final String TAG = "AppUpgradeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        if(intent==null || intent.getAction()==null){
            return;
        }
        action=intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // The boot branch checks AppConfig for null before reading the place; the upgrade
            // branch below uses it without that check.
            SecureConfig secureSharedPreferences = HubbleApplication.AppConfig;
            FeedingWidgetProperty.getInstance().reset() ;
            FeedingTrackerProperty.getInstance().reset();
            TrackerWidgetUtil.sendUpdateAction(context);

            if (secureSharedPreferences != null) {
                String latitude =
                        secureSharedPreferences.getString(
                                "latitude", null);
                String longitude =
                        secureSharedPreferences.getString(
                                "longitude", null);
                // Geofence registration is re-enqueued when a place is stored and geo_fence_status
                // is nonzero. The system drops registered geofences on reboot.
                if (latitude != null && longitude != null) {
                    if (secureSharedPreferences.getInt(
                            "geo_fence_status", 0) != 0) {
                        Intent intentGroupInvite =
                                new Intent(context,
                                        BackgroundJobIntentService.class);
                        intentGroupInvite
                                .setAction("com.BackgrounJobIntentService.RegisterGeoFence");
                        BackgroundJobIntentService.enqueueWork(context,
                                intentGroupInvite);
                    }
                }
            }

        }else if(action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)){
            // These resets and the reminder flag come before the try, so they apply even if the
            // package lookup fails.
            CommonUtil.setFeatureCheckTime(BaseContext.getBaseContext(), "subscription_check_time", 0L);
            SharedPrefUtil.getInstance().putLong("device_model_capability_check_interval", 0L);
            SDKSharedPreferenceHelper.getInstance().putBoolean("app_upgrade_reminder", true);
            try {
                CommonUtil.setFeatureCheckTime(BaseContext.getBaseContext(), "subscription_check_time", 0L);
                PackageManager manager = context.getPackageManager();
                // getPackageInfo throws NameNotFoundException if the package is not installed. The
                // catch then skips the key removal and migration, and the rest of the branch still
                // runs.
                PackageInfo info = manager.getPackageInfo(APP_PACKAGE_NAME, 0);
                // The version code is only written to the log.
                int appVersion = info.versionCode;
                HubbleApplication.AppConfig.remove("upgrade_required");
                HubbleApplication.AppConfig.remove("upgrade_expire_info");
                Log.d(TAG, "App is upgraded" + appVersion + "package name" + context.getPackageName());
                // The migration is skipped only when the flag key exists and its value parses as
                // true (case-insensitive); a missing key or any other value runs
                // copySharePreferences.
                if (SecureSharedPrefData.containsSharedPref(context, null, "HAS_USED_SECURE_ENCRYPTION_PREFS") && Boolean.parseBoolean(SecureSharedPrefData.fetchDataFromSharedPref(
                        context, null, "HAS_USED_SECURE_ENCRYPTION_PREFS",
                        false).toString())) {
                    Log.i(TAG, "Data is already migrated");
                } else {
                    SecureConfig.getInstance(context).copySharePreferences();
                }
            } catch (PackageManager.NameNotFoundException e) {

            }

            // Runs only while the old key exists. The rating value moves into SharedPrefUtil as
            // app_rating_play_store_done and the old key is deleted, so this happens once.
            if(SecureSharedPrefData.containsSharedPref(BaseContext.getBaseContext(), "settings_shared_pref", "app_streaming_window_app_rating_positive_done")){
                boolean data = CommonUtil.getSettingInfo(BaseContext.getBaseContext(), "app_streaming_window_app_rating_positive_done", false);
                SharedPrefUtil.getInstance().putBoolean("app_rating_play_store_done", data);
                /* delete post upgrade*/
                SecureSharedPrefData.removeFromSharedPref(BaseContext.getBaseContext(), "settings_shared_pref", "app_streaming_window_app_rating_positive_done");
                if(!SecureSharedPrefData.containsSharedPref(BaseContext.getBaseContext(), "settings_shared_pref", "app_streaming_window_app_rating_positive_done")) {
                    Log.d(TAG, "Playstore older deleted.");
                }
            }
            // A fetch is queued only when no bootstrap response is cached. Its URL is read from
            // AppConfig and may be null.
            String originalJSON = AppSharedPrefUtil.getInstance().getString("bootstrap_url_response", null);
            if(originalJSON==null ) {
                Intent intentQuick = new Intent(context.getApplicationContext(), BackgroundJobIntentService.class);
                intentQuick.setAction("com.BackgrounJobIntentService.BootStrap");
                intentQuick.putExtra("bootstrap_server_url", HubbleApplication.AppConfig.getString("string_BootStrap_ServerUrl", null));
                BackgroundJobIntentService.enqueueWork(context.getApplicationContext(), intentQuick);
            }
            // Both asset flags are set on every package replacement, whatever happened above.
            HubbleApplication.AppConfig.putBoolean("copy_assest_files", false);
            HubbleApplication.AppConfig.putBoolean("copy_asset_required", true);
        }
    }
}
