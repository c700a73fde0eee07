/*
 * Thin process-wide singleton that checks job-status requests and passes them on to the JobManager
 * singleton with the same listeners. Results come back only through the Volley listeners.
 */
package com.jalbebex.framework.service.job;

import android.content.Context;

import com.android.volley.Response;
import com.jalbebex.framework.networkinterface.job.JobManager;
import com.jalbebex.framework.service.cloudclient.job.pojo.request.GetJobStatus;
import com.jalbebex.framework.service.cloudclient.job.pojo.response.GetJobDetail;

public class JobManagerService {

    private static JobManagerService mInstance;
    private Context mContext;

    private JobManagerService(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     * Synchronization stops two threads from each creating an instance.
     */
    public static synchronized JobManagerService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new JobManagerService(context);
        }
        return mInstance;
    }

    public void getJobStatus(GetJobStatus request, Response.Listener<GetJobDetail> responseListener, Response.ErrorListener errorListener) {
        // Only the request is checked here; the listeners are forwarded as given.
        if (request == null)
            throw new IllegalArgumentException("Invalid getJobStatus parameter");
        JobManager.getInstance(mContext).getJobStatus(request, responseListener, errorListener);
    }

    public void getSmartZoneJobStatus(GetJobStatus request, Response.Listener<GetJobDetail> responseListener, Response.ErrorListener errorListener) {
        if (request == null)
            throw new IllegalArgumentException("Invalid getJobStatus parameter");
        // Same check as getJobStatus, but sent to the SmartZone variant of the job query.
        JobManager.getInstance(mContext).getSmartZoneJobStatus(request, responseListener, errorListener);
    }
}
