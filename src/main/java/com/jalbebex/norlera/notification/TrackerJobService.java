/*
 * Runs a scheduled growth reminder job. It reads the profile and reminder type from the job
 * extras, hands them to PostGrowthNotification with the job scheduler type, and finishes the job
 * when that work signals completion.
 */
package com.jalbebex.norlera.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;
import android.util.Log;

import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.norlera.TrackerUtil;

public class TrackerJobService extends JobService {
    private static final String TAG = TrackerJobService.class.getName();
    @Override
    public boolean onStartJob(JobParameters params) {
        HubbleApplication.getAnalyticsManager().trackActionEvent("growth_reminder_event");
        if (params != null) {
            PersistableBundle bundle = params.getExtras();
            // A missing type falls back to 0.
            int requestCode = bundle.getInt("growth_notification_type", 0);
            String profileID = bundle.getString("profile_ID");
            String name = bundle.getString("profile_name");
            String dob = bundle.getString("profile_baby_dob");
            Log.d(TAG, "Tracker job service for request code " + requestCode);
            PostGrowthNotification.getInstance().postGrowthNotificationAndScheduleNext(TrackerJobService.class, profileID, name, dob, requestCode, TrackerUtil.SchedulerType.JOBSCH, new WorkCompleteListener() {
                @Override
                public void workCompleted() {
                    // needsReschedule is false; any follow-up reminder is scheduled by
                    // PostGrowthNotification itself.
                    jobFinished(params, false);
                }
            });
        }

        // True keeps the job running until jobFinished is called; when params is null, nothing
        // calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a job stopped by the system is not retried.
        return false;
    }
}
