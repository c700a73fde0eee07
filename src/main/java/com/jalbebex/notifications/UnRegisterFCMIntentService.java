/*
 * Deletes a registered app profile on the server in a background job, using the app id and access
 * token passed as intent extras. The request goes through AppManager.deleteAppRequest, and the
 * result is only logged.
 */
package com.jalbebex.notifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.GenericJobIntentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.framework.networkinterface.app.AppManager;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.AppID;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.AppReqStatusDetails;

public class UnRegisterFCMIntentService extends GenericJobIntentService {

    private final static String TAG =
            UnRegisterFCMIntentService.class.getSimpleName();

    /**
     * Must stay constant for this class and distinct from the register service's 11200.
     */
    private static final int JOB_ID = 11201;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UnRegisterFCMIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        Log.i(TAG, "Unregister called");
        if (intent != null) {
            // A default of -1 marks a missing id; if the id or the token is missing, the work ends
            // silently with no request.
            int mAppID = intent.getIntExtra("gcm_mananger_app_id", -1);
            String mAccessToken = intent.getStringExtra("gcm_mananger_access_token");
            if (mAppID != -1 && mAccessToken != null) {
                AppID delObj = new AppID(mAccessToken, mAppID);
                // Asynchronous: onHandleWork returns once the request is queued, and the callbacks
                // run later.
                AppManager.getInstance(this).deleteAppRequest(delObj,new Response.Listener<AppReqStatusDetails>() {
                    @Override
                    public void onResponse(AppReqStatusDetails appReqStatusDetails) {
                        // A response that reports failure logs nothing; only transport errors
                        // reach the error listener.
                        if (appReqStatusDetails.isSucceed()) {
                            Log.i(TAG, "Unregister FCM ok");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Unregister FCM error");
                        error.printStackTrace();
                    }
                });
            }
        }
    }
}
