/*
 * Gets this device's Firebase Cloud Messaging token in a background job, saves it to the app
 * config, then registers an app profile on the server and attaches the token to that profile.
 * onHandleWork reads an AppInfo extra and asks for the token; the token callback calls
 * sendRegistrationToServer, whose success callback calls addGCMTokenToApp with the app id the
 * server returned. Each step reads the shared appInfo field, so it is reassigned from the work
 * item's own captured copy just before each step. The outcome goes out as a local broadcast:
 * "registrationComplete" with an "app_id" extra, or "registrationFailed" with no extras.
 */
package com.jalbebex.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.GenericJobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.networkinterface.app.AppManager;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.RegNotification;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.Register;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.AppDetails;
import com.jalbebex.framework.service.notification.AppInfo;

public class RegisterFCMIntentService extends GenericJobIntentService {

    private static final String TAG = RegisterFCMIntentService.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Set from the work item's own copy on the main thread just before each step of that item
     * reads it in the token and network callbacks.
     */
    private AppInfo appInfo;

    /**
     * JobIntentService requires the same job id on every enqueue for this class; it differs from
     * the unregister service's 11201.
     */
    private static final int JOB_ID = 11200;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RegisterFCMIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Token retrieval is asynchronous; registration with the server happens once the token is ready

        try {
            // Kept in a final local so the async callback uses this item's AppInfo, not whatever
            // the field holds when the token arrives.
            final AppInfo workAppInfo = intent.getParcelableExtra("gcm_mananger_app_info");

            // The listener runs later on the main thread and onHandleWork returns right after
            // adding it, so the catch below only sees synchronous failures such as reading the
            // extra.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed token fetch only logs and returns: no broadcast is sent and the
                    // "sentTokenToServer" flag is left unchanged.
                    if (!task.isSuccessful()) {
                        if (task.getException() != null) {
                            Log.e("Firebase token", "getInstanceId failed %s " + task.getException().toString() );
                        }
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();
                    Log.d(TAG, "FCM Registration Token: " + token);
                    // The token is saved only when the application config has been set up.
                    if (HubbleApplication.AppConfig != null)
                        HubbleApplication.AppConfig
                                .putString("firebase_authorized_entity_token", token);
                    if (token != null) {
                        // Set first because sendRegistrationToServer reads the field rather than
                        // taking the AppInfo as a parameter.
                        appInfo = workAppInfo;
                        sendRegistrationToServer(token);
                        // Written as soon as the request is queued, before the server answers, so
                        // it stays true even if a later step broadcasts "registrationFailed".
                        sharedPreferences.edit().putBoolean
                                ("sentTokenToServer", true).apply();
                    }
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean
                    ("sentTokenToServer", false).apply();
        }
    }

    private void sendRegistrationToServer(final String token) {
        Log.i(TAG, "Send register app profile to server");
        // Captured so that onResponse can put this item's AppInfo back into the field before
        // addGCMTokenToApp reads it.
        final AppInfo workAppInfo = appInfo;
        Register app = new Register(appInfo.getAccessToken(), appInfo.getAppName(), appInfo.getDeviceUniqueId(), appInfo.getAppVersion());
        AppManager.getInstance(this).registerRequest(app, new Response.Listener<AppDetails>() {
            @Override
            public void onResponse(AppDetails appDetails) {
                if (appDetails.isSucceed()) {
                    // The server-assigned id goes into the notification request and later into the
                    // "registrationComplete" broadcast.
                    int app_id = appDetails.getAppResponse().getID();
                    appInfo = workAppInfo;
                    addGCMTokenToApp(app_id, token);
                } else {
                    Log.e(TAG, "Register app profile on server failed: " + appDetails.getMessage());
                    Gson gson = new Gson();
                    // With DEBUG fixed at true, the full failed response is always logged as JSON.
                    if (DEBUG) Log.e(TAG, gson.toJson(appDetails.getAppResponse()));
                    // Server rejections and network errors in both steps send the same bare
                    // action, so receivers cannot tell which step failed.
                    Intent registrationFailed = new Intent("registrationFailed");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationFailed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Intent registrationFailed = new Intent("registrationFailed");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationFailed);
            }
        });
    }

    private void addGCMTokenToApp(final int app_id, final String token) {
        Log.d(TAG, "Add gcm registration id to app profile one server");
        // The fixed values "gcm" and cert type "0" go with the token and the app's unique id from
        // the same AppInfo.
        RegNotification regNotification = new RegNotification(appInfo.getAccessToken(),
                app_id, "gcm",
                token, appInfo.getAppUniqueId());
        regNotification.setCertType("0");
        AppManager.getInstance(getApplicationContext()).registerNotificationRequest(regNotification, new Response.Listener<AppDetails>() {
            @Override
            public void onResponse(AppDetails appDetails) {
                Log.d(TAG, "Add gcm registration id to app profile http code: " + appDetails.getCode());
                if (appDetails.isSucceed()) {
                    Intent registrationComplete = new Intent("registrationComplete");
                    registrationComplete.putExtra("app_id", app_id);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
                } else {
                    Log.e(TAG, "Add gcm registration id to app profile failed");
                    Intent registrationFailed = new Intent("registrationFailed");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationFailed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Intent registrationFailed = new Intent("registrationFailed");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationFailed);
            }
        });
    }
}
