package com.jalbebex.framework.service.configuration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class ReminderAlarmReceiver extends BroadcastReceiver {
    private PendingIntent alarmIntent;
    private AlarmManager alarmMgr;
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Reminder received", Toast.LENGTH_SHORT).show();
    }

    public void setAlarm(Context context, int intervalDays, long updateTime) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReminderAlarmReceiver.class);
        // Uses the same request code and intent on every call, so a new setAlarm replaces the
        // alarm already set rather than adding a second one.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

    // Start at updateTime and repeat every `intervalDays` days.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
            updateTime, AlarmManager.INTERVAL_DAY * intervalDays, alarmIntent);
    }
    /**
     * When setAlarm was not called on this same instance, the matching PendingIntent is rebuilt
     * from the context so the alarm is still cancelled. The boot receiver is disabled in either case.
     */
    public void cancelAlarm(Context context) {
        if (alarmMgr == null) {
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, ReminderAlarmReceiver.class), 0);
        }
        // If the alarm has been set, cancel it.
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }
        // Disable {@code ReminderBootReceiver} so that the alarm is not reset on device reboot.
        ComponentName receiver = new ComponentName(context, ReminderBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
