/*
 * Schedules the same growth and feeding reminders as JobScheduler jobs that run the supplied
 * reciever class as their service component, implementing NorleRaScheduler. Each job ID is type or
 * triggerTime plus the profile UUID's hash, matching the request codes of AlarmScheduler.
 * cancelNotification and isNotificationScheduled look jobs up by that ID. Profile data travels in
 * a PersistableBundle, jobs are persisted, and scheduled profile IDs go into the same
 * shared-preference lists the alarm version uses.
 */
package com.jalbebex.framework.norlera.notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;

import java.util.Calendar;
import java.util.UUID;

public class TrackerJobScheduler implements NorleRaScheduler {
    private static String TAG = TrackerJobScheduler.class.getName();
    private static TrackerJobScheduler mTrackerJobScheduler;

    /**
     * Lazily creates a shared instance under the class lock; SchedulerFactory calls the
     * package-visible constructor instead.
     */
    public static synchronized TrackerJobScheduler getInstance() {
        if (null == mTrackerJobScheduler) {
            mTrackerJobScheduler = new TrackerJobScheduler();
        }
        return mTrackerJobScheduler;
    }

    TrackerJobScheduler() {
    }

    @Override
    public void scheduleGrowthNotification(Class reciever, String profileId, String profileName, String babyDob, int type, long timeInmillis, int repeattime) {
        Log.d(TAG, "Setting growth tracker notification for " + profileName + " for " + type);
        ComponentName serviceName = new ComponentName(BaseContext.getBaseContext(), reciever);
        // Unlike the alarm version, repeattime is not read, so each growth job is one-shot at
        // timeInmillis; scheduling with an ID already in use replaces that job.
        JobInfo.Builder builder = new JobInfo.Builder(type + UUID.fromString(profileId).hashCode(), serviceName);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("profile_ID", profileId);
        bundle.putString("profile_name", profileName);
        bundle.putString("profile_baby_dob", babyDob);
        bundle.putInt("growth_notification_type", type);
        // Delay from now until the requested wall-clock trigger time
        long delayInMillis = timeInmillis - Calendar.getInstance().getTimeInMillis();
        builder.setExtras(bundle);
        // Persisted jobs survive a device reboot, which requires the app to hold the
        // RECEIVE_BOOT_COMPLETED permission.
        builder.setPersisted(true);
        // Equal minimum latency and override deadline make the job run once the delay passes.
        // Example: a 10:00 trigger requested at 09:30 gives 1800000 ms.
        builder.setMinimumLatency(delayInMillis);
        builder.setOverrideDeadline(delayInMillis);
        JobScheduler jobScheduler = (JobScheduler)
                BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
        String profileIds = SDKSharedPreferenceHelper.getInstance().getString("tracker_profile_id", "");
        if (!TextUtils.isEmpty(profileIds)) {
            if (!profileIds.contains(profileId)) {
                profileIds = profileIds + "," + profileId;
            }
        } else {
            profileIds = profileId;
        }
        Log.d(TAG, "Write to support reboot and cancel profileIds" + profileIds);
        SDKSharedPreferenceHelper.getInstance().putString("tracker_profile_id", profileIds);
        SDKSharedPreferenceHelper.getInstance().putString("profile_name" + profileId, profileName);
        SDKSharedPreferenceHelper.getInstance().putString("profile_baby_dob" + profileId, babyDob);
    }

    @Override
    public void cancelNotification(Class reciever, String profileId, int type) {
        Log.d(TAG, "Cancelling growth tracker notification for " + profileId + " for " + type);

        JobScheduler jobScheduler = (JobScheduler)
                BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels by the same ID that scheduling used; the reciever argument is not needed because
        // the ID alone identifies the job.
        jobScheduler.cancel(type + UUID.fromString(profileId).hashCode());

    }

    @Override
    public boolean isNotificationScheduled(Class reciever, String profileId, int type) {
        // getPendingJob exists only from API 24, so older versions always report false, even when
        // a job is pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler jobScheduler = (JobScheduler)
                    BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo pendingJob = jobScheduler.getPendingJob(type + UUID.fromString(profileId).hashCode());
            if (pendingJob != null) {
                Log.d(TAG, "Job for growth notification " + type + " exists");
                return true;
            } else {
                Log.d(TAG, "Job for growth notification " + type + " does not exists");
                return false;
            }
        } else {
            return false;
        }

    }


    @Override
    public void scheduleFeedingNotification(Class reciever, String profileId, String profileName, int triggerTime, long delayInMillis, int alarmType) {
        Log.d(TAG, "Setting feeding tracker notification for " + profileName + " for " + triggerTime + "after " + delayInMillis);
        ComponentName serviceName = new ComponentName(BaseContext.getBaseContext(), reciever);
        // Feeding job IDs use triggerTime instead of type; delayInMillis is already relative to
        // now and serves directly as latency and deadline.
        JobInfo.Builder builder = new JobInfo.Builder(triggerTime + UUID.fromString(profileId).hashCode(), serviceName);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("profile_ID", profileId);
        bundle.putString("profile_name", profileName);
        builder.setExtras(bundle);
        builder.setPersisted(true);
        builder.setMinimumLatency(delayInMillis);
        builder.setOverrideDeadline(delayInMillis);
        JobScheduler jobScheduler = (JobScheduler)
                BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
        // Feeding IDs are listed under a separate key, with the same no-duplicate append as the
        // growth list.
        String profileIds = SDKSharedPreferenceHelper.getInstance().getString("tracker_profile_id_feeding", "");
        if (!TextUtils.isEmpty(profileIds)) {
            if (!profileIds.contains(profileId)) {
                profileIds = profileIds + "," + profileId;
            }
        } else {
            profileIds = profileId;
        }
        Log.d(TAG, "Write to support  cancel profileIds" + profileIds);
        SDKSharedPreferenceHelper.getInstance().putString("tracker_profile_id_feeding", profileIds);
    }
}
