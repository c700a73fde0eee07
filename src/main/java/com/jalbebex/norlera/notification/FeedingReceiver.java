/*
 * Reads the profile id and name from the alarm's extras and hands them to PostFeedingNotification
 * with this class and the ALARM scheduler type. Only a null intent is skipped; missing extras pass
 * on as null.
 */
package com.jalbebex.norlera.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalbebex.framework.norlera.TrackerUtil;

/** Alarm entry point for feeding reminders: posts the reminder and schedules the next one. */
public class FeedingReceiver extends BroadcastReceiver {
    private static final String TAG = FeedingReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String pid = intent.getStringExtra("profile_ID");
            String profileName = intent.getStringExtra("profile_name");
            Log.d(TAG, "Feeding receiver for " + profileName);
            new PostFeedingNotification().postFeedingNotificationAndScheduleNext(FeedingReceiver.class, pid, profileName,
                    TrackerUtil.SchedulerType.ALARM, null);
        }
    }
}
