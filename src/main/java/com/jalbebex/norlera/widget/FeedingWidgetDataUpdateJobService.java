package com.jalbebex.norlera.widget;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.jalbebex.framework.common.BaseContext;

/**
 * Runs a scheduled feeding data fetch for the profile id stored in the job extras.
 */
public class FeedingWidgetDataUpdateJobService extends JobService {

    private static final String TAG = FeedingWidgetDataUpdateJobService.class.getName();

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params != null) {
            PersistableBundle bundle = params.getExtras();
            // A missing extra passes an empty profile id to the fetch.
            String profileId = bundle.getString("widget_profile_id_feeding", "");
            FeedingWidgetUtil.startFetchingFeedingData(BaseContext.getBaseContext(),profileId);
            // Reported finished right after the fetch call returns, with no reschedule.
            jobFinished(params, false);
        }


        return true; //Need to manually call jobFinished() on the job to notify the scheduler that it is done.
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false; //No need to re schedule the job
    }
}
