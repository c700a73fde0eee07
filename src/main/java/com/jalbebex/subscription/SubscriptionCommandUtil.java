package com.jalbebex.subscription;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;

/**
 * Camera commands that follow a change of plan or free trial.
 */
public class SubscriptionCommandUtil {
    private static final String TAG = SubscriptionCommandUtil.class.getSimpleName();
    /** The recording parameter that the camera settings read as motion video recording on. */
    private static final String MOTION_VIDEO_RECORDING_ON = "11";

    private final Context mContext;
    private final String mPortalToken;

    public SubscriptionCommandUtil(Context context, String portalToken) {
        mContext = context;
        mPortalToken = portalToken;
    }

    /** Turns the camera's motion video recording on through the cloud. */
    public void enableMotionVideoRecording(String registrationId) {
        PublishCommand command = new PublishCommand(mPortalToken, registrationId, "set_recording_parameter", null);
        command.setValue(MOTION_VIDEO_RECORDING_ON);
        DeviceManager.getInstance(mContext).publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                Log.d(TAG, "motion video recording on for " + registrationId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "motion video recording not turned on for " + registrationId);
            }
        });
    }
}
