package com.jalbebex.framework.service.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the force-upgrade reminder again after a reboot, which drops alarms; ReminderAlarmReceiver
 * disables this receiver when the reminder is cancelled.
 */
public class ReminderBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new ReminderAlarmReceiver().setAlarm(context, 1, System.currentTimeMillis());
        }
    }
}
