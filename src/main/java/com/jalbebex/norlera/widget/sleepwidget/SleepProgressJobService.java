/*
 * Runs a scheduled progress-refresh job. It reads the widget id from the job extras, defaulting to
 * 0, asks SleepWidgetUtil to send the progress update for that widget, and marks the job finished.
 */
package com.jalbebex.norlera.widget.sleepwidget;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.jalbebex.framework.common.BaseContext;
import com.util.LogUtil;

public class SleepProgressJobService extends JobService {
    private static final String TAG = SleepProgressJobService.class.getName();

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params != null) {
            LogUtil.d("sleep Widget", "schedule sleep progress job service");
            int sleepWidgetId = params.getExtras().getInt("selected_sleep_widget_id", 0);
            SleepWidgetUtil.sendUpdateProgressBarSleepTime(BaseContext.getBaseContext(),sleepWidgetId);
            // Passing false tells JobScheduler not to retry, so each later refresh must be
            // scheduled anew.
            jobFinished(params, false);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
