/*
 * Handles a scheduled feeding-reminder job: it logs an analytics event, reads the profile id and
 * name from the job extras, and hands them to PostFeedingNotification. That call posts the
 * reminder and schedules the next run through the job scheduler, and its completion callback ends
 * the job.
 */
package com.jalbebex.norlera.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;
import android.util.Log;

import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.norlera.TrackerUtil;

public class FeedingTrackerJobService extends JobService {
    private static final String TAG = FeedingTrackerJobService.class.getName();

    @Override
    public boolean onStartJob(final JobParameters params) {
        HubbleApplication.getAnalyticsManager().trackActionEvent("feeding_reminder_event");
        if (params != null) {
            PersistableBundle persistableBundle = params.getExtras();
            String pid = persistableBundle.getString("profile_ID");
            String profileName = persistableBundle.getString("profile_name");
            Log.d(TAG, "Tracker job service for feeding ");
            PostFeedingNotification postFeedingNotification = new PostFeedingNotification();
            // Passing this class with the JOBSCH type routes the next scheduled reminder back to
            // this service.
            postFeedingNotification.postFeedingNotificationAndScheduleNext(FeedingTrackerJobService.class, pid, profileName,
                    TrackerUtil.SchedulerType.JOBSCH, new WorkCompleteListener() {
                        @Override
                        public void workCompleted() {
                            // The false argument asks the system not to reschedule this run; the
                            // next reminder was already scheduled by PostFeedingNotification.
                            jobFinished(params,false);
                        }
                    });
        }

        // Returning true tells the system the work continues on another thread until jobFinished
        // is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means a stopped job is not retried by the system.
        return false;
    }
}
