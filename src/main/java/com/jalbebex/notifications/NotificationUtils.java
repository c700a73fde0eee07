package com.jalbebex.notifications;

import android.content.Context;

import com.calrizo.syvalia.ui.Global;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalbebex.SecureConfig;
import com.jalbebex.analytics.FirebaseManager;
import com.jalbebex.util.FlavourPublicDefine;

/**
 * Registers the app for push notifications with the cloud, and removes that registration.
 */
public class NotificationUtils {
    private static final String APP_ID = "long_push_notification_app_id";

    /**
     * Registers the signed-in user's app for push; unless forced, only when no registration is
     * stored yet.
     */
    public static void registerNotification(Context context, boolean force) {
        if (force || SecureConfig.getInstance(context).getInt(APP_ID, -1) == -1) {
            FlavourPublicDefine.registerFCM(context, Global.getApiKey(context));
        }
    }

    /** Removes the stored push registration from the cloud and stops showing pushes. */
    public static void unRegisterNotification(Context context, String apiKey) {
        SecureConfig settings = SecureConfig.getInstance(context);
        HubbleGCMManager.getInstance(context.getApplicationContext())
                .unregisterGCM(apiKey, settings.getInt(APP_ID, -1));
        settings.remove(APP_ID);
        FirebaseManager.getInstance(context.getApplicationContext()).stopNotificationService();
    }

    /** Drops this phone's push token; the next registration gets a new one. */
    public static void deleteNotificationInstance(String token) {
        FirebaseMessaging.getInstance().deleteToken();
    }
}
