/*
 * Schedules, cancels and checks one JobScheduler job per baby profile; the job runs
 * FeedingWidgetDataUpdateJobService with the profile id in its extras. The job id comes only from
 * the profile's UUID, so scheduling and cancelling from different callers reach the same job. The
 * overloads that take a widget id first read that widget's saved profile from
 * "widget_selected_profile" plus the id. getInstance returns one shared instance that is created
 * lazily.
 */
package com.jalbebex.norlera.widget;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.util.LogUtil;

import java.util.UUID;

public class FeedingWidgetDataUpdateScheduler {
    private static FeedingWidgetDataUpdateScheduler mFeedingWidgetDataUpdateScheduler = null;
    public final String TAG = FeedingWidgetDataUpdateScheduler.class.getName();


    /**
     * The offset added to every profile's UUID hash to form its job id.
     */
    public final int REQUEST_CODE = 1928;
    /**
     * 15 × 60 × 1000 = 900,000 ms, which is fifteen minutes.
     */
    private final long REPEAT_TIME = 15 * 60 * 1000;

    public static FeedingWidgetDataUpdateScheduler getInstance() {
        if (mFeedingWidgetDataUpdateScheduler == null) {
            mFeedingWidgetDataUpdateScheduler = new FeedingWidgetDataUpdateScheduler();
        }
        return mFeedingWidgetDataUpdateScheduler;
    }

    public void scheduleFeedingDataUpdate(String profileId) {
        LogUtil.d("feedingdata","schedule feeding update");
        // An empty or null profile id schedules nothing.
        if (!TextUtils.isEmpty(profileId)) {
            Log.d(TAG, "Setting feeding data update scheduler ");

            ComponentName componentName = new ComponentName(BaseContext.getBaseContext(),
                    FeedingWidgetDataUpdateJobService.class);
            // profileId must be a UUID string, or UUID.fromString throws IllegalArgumentException.
            // The same profile always yields the same id, so scheduling again replaces its pending
            // job instead of adding a second one. The int sum can wrap, but it stays
            // deterministic.
            JobInfo.Builder builder = new JobInfo.Builder(UUID.fromString(profileId).hashCode() + REQUEST_CODE, componentName);

            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("widget_profile_id_feeding", profileId);
            builder.setExtras(bundle);

            // The job is kept across device reboots.
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setMinimumLatency(REPEAT_TIME);
            // Minimum latency and deadline are equal, so the job runs once, about fifteen minutes
            // from now, and is not periodic.
            builder.setOverrideDeadline(REPEAT_TIME);

            //Start the new job
            JobScheduler jobScheduler = (JobScheduler) BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());

        }


    }

    public void cancelFeedingDataUpdate(int appWidgetId) {

        // The job belongs to the profile, not the widget, so this also stops updates for any other
        // widget saved to the same profile.
        String profileId = SharedPrefUtil.getInstance().getString("widget_selected_profile" + appWidgetId, "");

        if (!TextUtils.isEmpty(profileId)) {
            Log.d(TAG, "Cancelling feeding update scheduler for " + REQUEST_CODE);
            JobScheduler jobScheduler = (JobScheduler) BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(UUID.fromString(profileId).hashCode() + REQUEST_CODE);
        }
    }

    public void cancelFeedingDataUpdate(String profileId) {

        // Cancels by profile directly, with no widget lookup, and uses the same id formula as
        // scheduling.
        if (!TextUtils.isEmpty(profileId)) {
            Log.d(TAG, "Cancelling feeding update scheduler for " + REQUEST_CODE);
            JobScheduler jobScheduler = (JobScheduler) BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(UUID.fromString(profileId).hashCode() + REQUEST_CODE);
        }
    }

    public boolean isFeedingDataUpdateScheduled(int appWidgetId) {
        // getPendingJob exists only from API 24, so older devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler jobScheduler = (JobScheduler) BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The id looked up is the hash of the widget's saved profile UUID plus 1928, as when scheduling.
            String profileId = SharedPrefUtil.getInstance().getString("widget_selected_profile" + appWidgetId, "");
            JobInfo pendingJob = TextUtils.isEmpty(profileId) ? null
                    : jobScheduler.getPendingJob(UUID.fromString(profileId).hashCode() + REQUEST_CODE);
            if (pendingJob != null) {
                Log.d(TAG, "Job for feeding update token" + REQUEST_CODE + " exists");

                return true;
            } else {
                Log.d(TAG, "Job for feeding update " + REQUEST_CODE + " does not exists");

                return false;
            }
        } else {
            return false;
        }
    }


}
