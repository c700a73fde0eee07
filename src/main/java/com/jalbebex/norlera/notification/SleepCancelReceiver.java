package com.jalbebex.norlera.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.widget.sleepwidget.SleepWidgetUtil;
import com.jalbebex.util.SharedPrefUtil;

/**
 * Cancel button of the running-sleep notification: drops the profile's running session as the
 * sleep screen's cancel does (stored start and end cleared, widget told, notification removed).
 */
public class SleepCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String profileId = intent == null ? null : intent.getStringExtra(NorleRaUtil.GO_TO_PROFILE);
        if (TextUtils.isEmpty(profileId)) {
            return;
        }
        SharedPrefUtil.getInstance().putInt(profileId + "sleep_start_time", 0);
        SharedPrefUtil.getInstance().putInt(profileId + "sleep_end_time", 0);
        SleepWidgetUtil.sendSleepCancelActionFromApp(context, profileId);
        NorleRaUtil.cancelSleepNotification(profileId);
    }
}
