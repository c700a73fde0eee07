/*
 * Handles broadcast intents by matching the action name case-insensitively. One action updates the
 * marketing-consent flag through the CRM event manager. Two actions record or clear the
 * push-notification app id in the shared secure config. Another reapplies the API URL from a
 * stored bootstrap response. Any other non-null action goes to the parent receiver, and a null
 * intent or action is ignored.
 */
package com.jalbebex.notifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.framework.service.cloudclient.bootstrap.pojo.response.BootStrapURLResponse;
import com.jalbebex.receiver.FlavourNotificationReceiver;
import com.jalbebex.util.AppSharedPrefUtil;

public class NotificationReceiver extends FlavourNotificationReceiver {



    private static final String TAG = NotificationReceiver.class.getSimpleName();
    SecureConfig settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-read on each broadcast, so the branches below use the application's current config.
        settings = HubbleApplication.AppConfig;
        if (intent != null && intent.getAction() != null) {
            Log.d(TAG, "Action Received :- " + intent.getAction());
            if (intent.getAction().compareToIgnoreCase("UpdateMarketingConsent") == 0) {
                // A missing extra counts as consent, so the CRM update defaults to true.
                boolean marketingconsent = intent.getBooleanExtra("SubscribeMarketing", true);
                CRMEventManager.getInstance().updateUserStayInTouch(marketingconsent);
            } else if (intent.getAction().compareToIgnoreCase("registrationFailed") == 0) {
                // reset state or clear values
                settings.remove("long_push_notification_app_id");
            } else if (intent.getAction().compareToIgnoreCase("registrationComplete") == 0) {
                // When the extra is absent, -1 is stored rather than the key being removed as in
                // the failure branch.
                int appId = intent.getIntExtra("app_id", -1);
                settings.putInt("long_push_notification_app_id", appId);
            } else if (intent.getAction().equalsIgnoreCase("bootstrap_notify_receiver")) {
                Gson gson = new Gson();
                // The stored bootstrap JSON is applied only when the sender sets the status extra
                // to true. If no JSON was saved, or it parses to null, the configured URL stays
                // unchanged.
                if (intent.getBooleanExtra("bootstrap_notify_receiver_status", false)) {
                    String bootStrapURLResponse = AppSharedPrefUtil.getInstance().getString("bootstrap_url_response", null);
                    if (bootStrapURLResponse != null) {
                        BootStrapURLResponse readbootStrapURLResponse = gson.fromJson(bootStrapURLResponse, BootStrapURLResponse.class);
                        if (readbootStrapURLResponse != null) {
                            HubbleApplication.AppContext.configureBootStrapURL(readbootStrapURLResponse.getApiURL());
                        }
                    }
                }
            } else {
                super.onReceive(context, intent);
            }
        }
    }
}
