/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. Each message's data is
 * copied into a Bundle and checked by CRMEventManager, which can drop it as a ghost notification.
 * A message that survives either triggers a logout, which clears the stored data, or goes to
 * NotificationReceiverUtil. If no API key is stored, nothing is shown and the FCM token is deleted
 * in the background. A new token is registered with the cloud app profile only when an app id and
 * an API key are stored. Both callbacks set the shared mContext and settings fields before any
 * helper reads them.
 */
package com.jalbebex.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import base.hubble.subscriptions.ServerEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.analytics.FirebaseManager;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.networkinterface.app.AppManager;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.RegNotification;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.AppDetails;
import com.jalbebex.framework.service.notification.HubbleNotification;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.receivers.NotificationReceiverUtil;
import com.jalbebex.sync.ClearCacheIntentService;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.calrizo.syvalia.ui.Global;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Set;

public class HubbleFirebaseMessagingService  extends FirebaseMessagingService {

    private static final String TAG = HubbleFirebaseMessagingService.class.getSimpleName();
    private SecureConfig settings;

    private Context mContext;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG,"Message Received :- "+remoteMessage.toString());
        // mContext and settings are assigned here and in onNewToken.
        mContext = getApplicationContext();
        settings = HubbleApplication.AppConfig;

            if(remoteMessage.getData() != null){
                Bundle extras = remoteMessageToBundle(remoteMessage);
                // The ghost check compares against true, so only messages that it does not flag go
                // on to be shown or handled.
                if(CRMEventManager.getInstance().isGhostNotification(this,remoteMessage,extras)!= true){
                    sendNotification(extras,remoteMessage);
                }
            }
    }


    /**
     * The HubbleNotification is built from the same extras that are later passed on, so the logout
     * check and the receiver see the same data.
     */
    private void sendNotification(Bundle extras, RemoteMessage remoteMessage) {
         HubbleNotification message = new HubbleNotification(extras);
        String apiKey = Global.getApiKey(mContext);
        // A null key means no one is signed in, so the message is dropped and the push
        // registration is removed if settings exist.
        if (apiKey == null) {

            Log.i(TAG, "key is null, don't show notification");
            if (settings != null) {
                removeFireBaseAuthentication();
            }
        } else {
            // DeviceSingleton is set up with the key and three remote config strings before either
            // branch runs, so the logout path and the normal path both find it ready.
            DeviceSingleton.getInstance().init(apiKey,
                    mContext,
                    HubbleRemoteConfigUtil.getInstance().getString("device_not_supported"),
                    HubbleRemoteConfigUtil.getInstance().getString("local_http_not_supported"),
                    HubbleRemoteConfigUtil.getInstance().getString("server_ota_supported"));

            // Setting the stored app id to -1 makes onNewToken skip registration until an app id
            // is stored again.
            if(message.isLogoutNotification()) {
                settings.putInt("long_push_notification_app_id", -1);

                FirebaseManager.getInstance(mContext.getApplicationContext()).stopNotificationService();
                settings.putInt("long_push_notification_app_id",-1);
                // A logout caused by the app's own password change keeps the local data
                if(settings.getBoolean("is_app_change_pwd",false)){
                    settings.putBoolean("is_app_change_pwd",false);
                    // Returning here skips the 401 event and the data and settings clearing, so
                    // the user's local state survives this one logout push.
                    return;
                }
                // The event is posted sticky, so subscribers that register after this still
                // receive the 401.
                EventBus.getDefault().postSticky(new ServerEvent(401));
                ClearCacheIntentService.clearDataOnChangePasswordAndLogout(this);
                ClearCacheIntentService.clearSettingsOnChangePasswordAndLogout();
            }else{
                new NotificationReceiverUtil(mContext).handlePushNotification(message,extras,remoteMessage);
            }
        }
    }

    private void removeFireBaseAuthentication() {
        // The token is read on the calling thread. Deleting it, clearing it and removing the app
        // id happen on a background thread, and only if a token was stored.
        final String refreshCode =  settings.getString("firebase_authorized_entity_token", null);
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                if(refreshCode != null) {
                    try {
                        FirebaseMessaging.getInstance().deleteToken();
                        settings.putString("firebase_authorized_entity_token", null);
                        settings.remove("long_push_notification_app_id");
                    } catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Each data entry is copied as a string under the same key. An empty data map gives an empty
     * Bundle.
     */
    private Bundle remoteMessageToBundle(RemoteMessage message) {
        Bundle result = new Bundle();
        Map<String, String> data = message.getData();
        Set<String> stringSet = data.keySet();
        for (String key : stringSet) {
            result.putString(key, data.get(key));
        }
        return result;
    }

    @Override
    public void onNewToken(@NonNull String projectId) {
        super.onNewToken(projectId);
        mContext = getApplicationContext();
        settings = HubbleApplication.AppConfig;
        if (settings != null) {
            int appId =  settings.getInt("long_push_notification_app_id",-1);
            String apiKey = Global.getApiKey(mContext);
            // With the default of -1, for example after a logout push, no registration request is
            // sent.
            if(appId != -1 && apiKey != null) {
                RegNotification regNotification = new RegNotification(apiKey, appId, "gcm",projectId, getString(R.string.gcm_project_name));
                regNotification.setCertType("0");
                AppManager.getInstance(getApplicationContext()).registerNotificationRequest(regNotification, new Response.Listener<AppDetails>() {
                    @Override
                    public void onResponse(AppDetails response) {
                        // Both a response that did not succeed and a network error send the same
                        // local "registrationFailed" broadcast.
                        if(!response.isSucceed()) {
                            Log.e(TAG,"Add gcm registration id to app profile failed");
                            Intent intent = new Intent("registrationFailed");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Intent intent = new Intent("registrationFailed");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                });
            }
        }
        // The CRM token refresh runs on every call, even when settings is null or registration was
        // skipped.
        CRMEventManager.getInstance().refreshMessagingToken();
    }
}
