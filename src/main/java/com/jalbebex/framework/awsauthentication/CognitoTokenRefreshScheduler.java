/*
 * Schedules, cancels and checks one persisted JobScheduler job, identified by requestCode 6789,
 * that runs CognitoTokenRefreshJobService with the API key in its extras. Every method uses the
 * same id, so a new schedule replaces any pending job with that id, and cancel or lookup act on
 * it.
 */
package com.jalbebex.framework.awsauthentication;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.jalbebex.framework.common.BaseContext;

public class CognitoTokenRefreshScheduler {

    private static CognitoTokenRefreshScheduler mCognitoTokenRefreshScheduler;
    public final String TAG = CognitoTokenRefreshScheduler.class.getName();

    public static CognitoTokenRefreshScheduler getInstance() {
        if (mCognitoTokenRefreshScheduler == null) {
            mCognitoTokenRefreshScheduler = new CognitoTokenRefreshScheduler();
        }
        return mCognitoTokenRefreshScheduler;
    }

    public final int requestCode = 6789;
    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms, which fits in int before it is widened to long.
     */
    private final long MAX_DELAY = 8 * 60 * 60 * 1000; // 8 hours

    /**
     * triggerAtMillis is a delay from now, not a clock time: with 43,200,000 the job may run after
     * 12 hours and must run by 20 hours (12 + 8).
     */
    public void scheduleTokenRefresh(long triggerAtMillis, String apiKey) {
        Log.d(TAG, "Setting token refresh scheduler ");
        ComponentName serviceComponent = new ComponentName(BaseContext.getBaseContext(), CognitoTokenRefreshJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(requestCode, serviceComponent);
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString(CognitoConstant.API_KEY, apiKey);
        builder.setExtras(persistableBundle);
        // Keeps the job across device reboots.
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // require
        // internet
        // conectivity
        builder.setMinimumLatency(triggerAtMillis); // wait at least
        builder.setOverrideDeadline(triggerAtMillis + MAX_DELAY); // maximum delay
        JobScheduler jobScheduler = (JobScheduler) BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());

    }

    public void cancelTokenRefreshNotification() {
        Log.d(TAG, "Cancelling token refresh for " + requestCode);
        JobScheduler jobScheduler = (JobScheduler) BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(requestCode);

    }

    public boolean isTokenRefreshNotificationScheduled() {
        // getPendingJob exists only from API 24, so older devices always report false.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler jobScheduler = (JobScheduler) BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo jobInfo = jobScheduler.getPendingJob(requestCode);
            if (jobInfo != null) {
                Log.d(TAG, "Job for refresh token" + requestCode + " exists");
                return true;
            } else {
                Log.d(TAG, "Job for refresh token " + requestCode + " does not exists");
            }
        }
        return false;
    }
}
