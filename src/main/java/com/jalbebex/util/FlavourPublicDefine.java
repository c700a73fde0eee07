/*
 * Registers the device for push messages. Given a registration token, it builds a device code from
 * the fixed package name and device model and reads the Android ID and app version. It hands
 * these, with the project name and sender ID from string resources, to the GCM manager, then
 * starts the notification service.
 */
package com.jalbebex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.syvalia.R;
import com.jalbebex.analytics.FirebaseManager;
import com.jalbebex.notifications.HubbleGCMManager;

public class FlavourPublicDefine {

    public static final String TAG = "FlavourPublicDefine";

    public static void registerFCM(Context context, String registrationId) {
        // Both inputs are required; if either is null, nothing is registered and nothing is
        // logged.
        if (context == null || registrationId == null) {
            return;
        }
        String model = Build.MODEL;
        String packageName = "com.syvalia";

        // Uses the fixed package name, not context.getPackageName(), e.g. "com.syvalia-Pixel 7".
        final String devCode = packageName + "-" + model;
        // Get the device id
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Kept if the version lookup fails, so registration still goes ahead.
        String versionName = "1.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Register with GCM params device code :" + deviceId + " appName " + devCode);
        HubbleGCMManager.getInstance(context.getApplicationContext()).registerGCM(
                registrationId,
                devCode,
                deviceId, versionName, context.getString(R.string.gcm_project_name), context.getString(R.string.gcm_sender_id));
        // Runs only after the registration call returns.
        FirebaseManager.getInstance(context.getApplicationContext()).startNotificationService();
    }
}
