/*
 * Runs a camera rename off the main thread and reports the outcome: doInBackground turns the
 * server's reply into a Boolean, and onPostExecute, on the main thread, picks which callback
 * method to call.
 */
package com.jalbebex.registration.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalbebex.registration.interfaces.IChangeNameCallBack;

import base.hubble.meapi.JsonResponse;
import base.hubble.meapi.device.ChangeCamNameRequest;

/**
 * Renames a camera on the server. Parameters: the user's token, the new name and the camera's
 * registration id; the callback hears whether the server took it.
 */
public class ChangeNameTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "ChangeNameTask";

    private final Context mContext;
    private final IChangeNameCallBack mCallBack;

    public ChangeNameTask(Context context, IChangeNameCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // The request gets token, registration id, then name, so params[2] comes before
            // params[1]; with fewer than three params the index error is caught below and counts
            // as failure.
            JsonResponse response = new ChangeCamNameRequest(params[0], params[2], params[1]).getResponse();
            // Only status 200 is success; a null reply is a failure.
            return response != null && response.getStatus() == 200;
        } catch (Exception e) {
            Log.d(TAG, "Rename failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Without a callback the result is dropped.
        if (mCallBack == null) {
            return;
        }
        if (success) {
            mCallBack.update_cam_success();
        } else {
            mCallBack.update_cam_failed();
        }
    }
}
