/*
 * Handles an alarm for a growth notification by reading the notification type, profile id, name
 * and date of birth from the intent, then passing them to the PostGrowthNotification singleton to
 * post and schedule the next one with the ALARM scheduler type.
 */
package com.jalbebex.norlera.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalbebex.framework.norlera.TrackerUtil;

public class GrowthReceiver extends BroadcastReceiver {
    private static final String TAG = GrowthReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra gives type 0.
            int notificationType = intent.getIntExtra("growth_notification_type", 0);
            String pid = intent.getStringExtra("profile_ID");
            String profileName = intent.getStringExtra("profile_name");
            String dob = intent.getStringExtra("profile_baby_dob");
            Log.d(TAG, "Growth receiver for request code " + notificationType);
            // The null listener means no completion signal is needed, because nothing here waits
            // for the work to finish.
            PostGrowthNotification.getInstance().postGrowthNotificationAndScheduleNext(GrowthReceiver.class, pid, profileName, dob, notificationType, TrackerUtil.SchedulerType.ALARM, null);
        }
    }

}
