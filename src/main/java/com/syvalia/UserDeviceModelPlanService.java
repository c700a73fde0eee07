/*
 * Background job that, given an intent with the load-capability action, fetches device model
 * capabilities from the cloud with the stored portal token and saves one capability record per
 * returned device. Callers go through the static enqueueWork, which queues the intent for
 * onHandleWork. The request completes asynchronously in Volley listeners: on a non-empty response
 * they store a fetch timestamp in shared preferences and persist the records, and on failure they
 * only log.
 */
package com.syvalia;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.GenericJobIntentService;

import base.hubble.database.DeviceModelCapability;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.DeviceModelResponse;
import com.jalbebex.util.SharedPrefUtil;

public class UserDeviceModelPlanService extends GenericJobIntentService {
    public static final String INTENT_LOAD_DEVICE_MODEL_CAPABILITY = "intent.load_device_model_capability";
    private static final String TAG = UserDeviceModelPlanService.class.getSimpleName();
    private static final int JOB_ID = 0x300;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UserDeviceModelPlanService.class, JOB_ID, work);
    }


    @Override
    protected void onHandleWork(Intent intent) {
        // Intents with no action are dropped without doing anything.
        if (intent == null || intent.getAction() == null)
            return;
        // An empty token is used when none is stored, and the request is still sent with it.
        String userPortalToken = HubbleApplication.AppConfig.getString("string_PortalToken", "");

        // The action is matched ignoring case, and any other action is ignored.
        if (intent.getAction().compareToIgnoreCase(INTENT_LOAD_DEVICE_MODEL_CAPABILITY) == 0) {
            DeviceManager.getInstance(this).getDeviceModelCapability(userPortalToken, new Response.Listener<DeviceModelResponse[]>() {
                @Override
                public void onResponse(DeviceModelResponse[] response) {
                    // A null or empty response leaves both the timestamp and the stored records
                    // unchanged.
                    if (response != null && response.length > 0) {
                        // remember when the capabilities were last fetched
                        SharedPrefUtil.getInstance().putLong("device_model_capability_check_interval", System.currentTimeMillis());
                        for (DeviceModelResponse obj : response) {
                            DeviceModelResponse.DeviceModel model = obj.getDeviceModel();
                            // Each record pairs the registration ID with the seven detection flags
                            // taken from the nested model.
                            DeviceModelCapability modelCapability = new DeviceModelCapability(obj.getRegistrationId(), model.getFaceDetection(), model.getFaceRecognition(),
                                    model.getMotionDetection(), model.getPersonDetection(), model.getSmartZoneSupported(),
                                    model.getMotionDetectionEnter(), model.getMotionDetectionExit());

                            modelCapability.save();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged, and nothing here retries the request.
                    Log.d(TAG, "error in getDeviceModel:" + error.toString());
                }
            });
        }
    }
}
