/*
 * Implements the progress refresh with AlarmManager. Each widget has one exact wake-up alarm that
 * fires five minutes later as an "action_view_update_progress_sleep" broadcast to
 * SleepAppWidgetProviderX4 carrying the widget id. Callers share one lazily created instance.
 */
package com.jalbebex.norlera.widget.sleepwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.jalbebex.framework.common.BaseContext;

public class SleepProgressUpdateAlarm implements SleepProgressUpdate {



    public final String TAG = SleepProgressUpdateScheduler.class.getName();
    private static SleepProgressUpdateAlarm mSleepProgressUpdateAlarm;
    /**
     * Each widget uses request code 2901 plus its id, so widget 7 gets 2908 and different widgets'
     * alarms do not replace each other.
     */
    private final int REQUEST_CODE = 2901;

    public static SleepProgressUpdateAlarm getInstance() {
        if (mSleepProgressUpdateAlarm == null)
            mSleepProgressUpdateAlarm = new SleepProgressUpdateAlarm();
            return mSleepProgressUpdateAlarm;
    }

    /**
     * Schedule the update sleep time alarm
     */
    @Override
    public void scheduleSleepProgressUpdate(int sleepWidgetId) {
        Intent intent = new Intent(BaseContext.getBaseContext(), SleepAppWidgetProviderX4.class);
        intent.setAction("action_view_update_progress_sleep");
        intent.putExtra("selected_sleep_widget_id",sleepWidgetId);
        Log.d(TAG, "Setting sleep progress update alarm ");

        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT :
                PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent alarmIntent = PendingIntent.getBroadcast(BaseContext.getBaseContext(), REQUEST_CODE+sleepWidgetId,
                intent, flag);
        AlarmManager alarmManager = (AlarmManager) BaseContext.getBaseContext()
                .getSystemService(Context.ALARM_SERVICE);
        // Any alarm already set for this widget is cleared before the new one is set, so repeated
        // calls leave a single pending alarm.
        alarmManager.cancel(alarmIntent);

        // setExactAndAllowWhileIdle lets the alarm fire during Doze. The 300000 ms delay is five
        // minutes of wall-clock time, and RTC_WAKEUP wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Doze mode has been introduced from v23
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 300000L, alarmIntent);
            Log.d(TAG, "Set sleep progress alarm exact while idle");
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 300000L, alarmIntent);
            Log.d(TAG, "Set sleep progress alarm exact");
        }
    }

    /**
     * Cancel a scheduled sleep progress alarm
     */
    @Override
    public void cancelSleepProgressUpdate(int sleepWidgetId) {
        Intent intent = new Intent(BaseContext.getBaseContext(), SleepAppWidgetProviderX4.class);
        // The action must match the scheduled intent for the alarm to be found
        intent.setAction("action_view_update_progress_sleep");
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT :
                PendingIntent.FLAG_UPDATE_CURRENT;

        // The lookup uses the same request code and action as scheduling. Extras take no part in
        // PendingIntent matching, so the widget-id extra is not needed to find the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseContext.getBaseContext(), REQUEST_CODE+sleepWidgetId,
                intent, flag);

        Log.d(TAG, "Canceling sleep progress alarm");
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager)
                    BaseContext.getBaseContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } else {
            Log.d(TAG, "No sleep progress alarm for ");
        }
    }

}
