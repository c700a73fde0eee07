/*
 * Implements the progress refresh with JobScheduler. Each widget gets its own job, with id 1092
 * plus the widget id, that runs SleepProgressJobService once, after five minutes, with the widget
 * id in its extras. Scheduling again with the same id replaces the pending job. Callers share one
 * lazily created instance.
 */
package com.jalbebex.norlera.widget.sleepwidget;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Log;

import com.jalbebex.framework.common.BaseContext;
import com.util.LogUtil;

public class SleepProgressUpdateScheduler implements SleepProgressUpdate{

    private static SleepProgressUpdateScheduler mSleepProgressUpdateScheduler;
    public final String TAG = SleepProgressUpdateScheduler.class.getName();
    private final int REQUEST_CODE = 1092;

    public static SleepProgressUpdateScheduler getInstance() {

        if (mSleepProgressUpdateScheduler == null)
            mSleepProgressUpdateScheduler = new SleepProgressUpdateScheduler();
            return mSleepProgressUpdateScheduler;
    }



    @Override
    public void scheduleSleepProgressUpdate(int sleepWidgetId) {
        LogUtil.d("sleep Widget", "schedule sleep progress pdate");
        Log.d(TAG, "Setting sleep progress update scheduler ");

        ComponentName feedingServiceComponent = new ComponentName(BaseContext.getBaseContext(), SleepProgressJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(REQUEST_CODE+sleepWidgetId, feedingServiceComponent);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("selected_sleep_widget_id", sleepWidgetId);
        builder.setExtras(bundle);
        // A persisted job survives reboot, which requires the RECEIVE_BOOT_COMPLETED permission.
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Minimum latency and override deadline are both 300000 ms, so the job runs at about five
        // minutes even when the any-network requirement is not met.
        builder.setMinimumLatency(300000L);
        builder.setOverrideDeadline( 300000L);
        JobScheduler jobScheduler = (JobScheduler) BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    @Override
    public void cancelSleepProgressUpdate(int feedWidgetId) {
        Log.d(TAG, "Cancelling feeding update scheduler for " + REQUEST_CODE);
        JobScheduler jobScheduler = (JobScheduler) BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Uses the same id rule, so widget 12 cancels job 1104.
        jobScheduler.cancel(REQUEST_CODE+feedWidgetId);
    }
}
