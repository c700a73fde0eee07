package com.jalbebex.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Turns the app's push message service on after push registration and off at logout, so no
 * message is shown to a signed-out user.
 */
public class FirebaseManager {
    private static FirebaseManager sInstance;
    private final Context mContext;

    private FirebaseManager(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseManager(context);
        }
        return sInstance;
    }

    public void startNotificationService() {
        setServiceState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public void stopNotificationService() {
        setServiceState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private void setServiceState(int state) {
        mContext.getPackageManager().setComponentEnabledSetting(
                new ComponentName(mContext, "com.jalbebex.notifications.HubbleFirebaseMessagingService"), state,
                PackageManager.DONT_KILL_APP);
    }
}
