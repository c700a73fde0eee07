/*
 * Schedules per-profile growth and feeding reminders as AlarmManager broadcasts to a
 * caller-supplied receiver class, through the NorleRaScheduler contract. Each alarm's
 * PendingIntent is identified by the receiver component and a request code. The code is an int
 * (type or triggerTime) plus the hash of the profile UUID; extras play no part in the match. So
 * cancelNotification and isNotificationScheduled find an alarm by rebuilding the intent without
 * extras. Setting an exact growth alarm or a feeding alarm also adds the profile ID to a
 * comma-separated list in shared preferences; exact growth alarms also store name and DOB there.
 */
package com.jalbebex.framework.norlera.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;

import java.util.UUID;

public class AlarmScheduler implements NorleRaScheduler {
    private static String TAG = AlarmScheduler.class.getName();
    private static final int ALARM_TYPE_ELAPSED = 1000;
    private static AlarmScheduler mAlarmScheduler;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls cannot each build
     * one. The constructor is package-visible, and SchedulerFactory builds separate instances with
     * it.
     */
    public static synchronized AlarmScheduler getInstance() {
        if (null == mAlarmScheduler) {
            mAlarmScheduler = new AlarmScheduler();
        }
        return mAlarmScheduler;
    }

    AlarmScheduler() {
    }

    @Override
    public void scheduleGrowthNotification(Class reciever, String profileId, String profileName, String babyDob, int type, long timeInmillis, int repeattime) {
        // repeattime 1 sets a one-shot exact alarm at the wall-clock time timeInmillis, with
        // profile extras. Any other value treats timeInmillis as an interval and drops name and
        // DOB. Example: repeattime 0 with 86400000 fires roughly daily, the first time about a day
        // from now.
        if (repeattime != 1) {
            scheduleRepeatingElapsedNotification(reciever, profileId, type, timeInmillis);
        } else {
            scheduleExactNotification(reciever, profileId, profileName, babyDob, type, timeInmillis);
        }
    }

    /**
     * The request code is type plus the profile UUID's hash and the intent has no extras, so there
     * is one such alarm per type and profile.
     */
    private void scheduleRepeatingElapsedNotification(Class reciever, String profileID, int type, long timeinMillis) {
        Intent startSamplingIntent = new Intent(BaseContext.getBaseContext(), reciever);
        // UUID.fromString throws IllegalArgumentException unless profileID is a UUID string; the
        // int sum wraps on overflow and still gives a stable code.
        PendingIntent recurringAlarm = PendingIntent.getBroadcast(BaseContext.getBaseContext(), type + UUID.fromString(profileID).hashCode(),
                startSamplingIntent, getPendingIntentFlag());
        AlarmManager alarmManager = (AlarmManager)
                BaseContext.getBaseContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device; the first trigger is one
        // interval after now, and later ones are inexact so the system may batch them.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + timeinMillis, timeinMillis, recurringAlarm);

    }


    /**
     * timeInMillis here is epoch milliseconds, not a delay; FLAG_UPDATE_CURRENT makes an existing
     * PendingIntent with this request code carry these new extras.
     */
    private void scheduleExactNotification(Class reciever, String profileId, String profileName, String babyDob, int type, long timeInMillis) {
        Intent startSamplingIntent = new Intent(BaseContext.getBaseContext(), reciever);
        startSamplingIntent.putExtra("profile_ID", profileId);
        startSamplingIntent.putExtra("profile_name", profileName);
        startSamplingIntent.putExtra("profile_baby_dob", babyDob);
        startSamplingIntent.putExtra("growth_notification_type", type);
        PendingIntent recurringAlarm = PendingIntent.getBroadcast(BaseContext.getBaseContext(),type + UUID.fromString(profileId).hashCode(),

                startSamplingIntent, getPendingIntentFlag());
        Log.d(TAG, "Setting growth tracker notification for " + profileName + " for " + type);
        AlarmManager alarmManager = (AlarmManager)
                BaseContext.getBaseContext().getSystemService(Context.ALARM_SERVICE);
        // Drops any alarm already registered for this PendingIntent so only the new trigger time
        // remains.
        alarmManager.cancel(recurringAlarm);
        // setExactAndAllowWhileIdle exists from API 23 and still fires in Doze; older versions
        // fall back to setExact. RTC_WAKEUP wakes the device at the wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, recurringAlarm);
            Log.d(TAG, "Set growth alarm exact while idle");
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, recurringAlarm);
            Log.d(TAG, "Set growth alarm exact");
        }
        String profileIds = SDKSharedPreferenceHelper.getInstance().getString("tracker_profile_id", "");
        // Appends the ID only if the list doesn't already contain it as a substring. Example:
        // stored "a" plus "b" gives "a,b", adding "a" again leaves it unchanged, and an empty list
        // becomes just "b".
        if (!TextUtils.isEmpty(profileIds)) {
            if (!profileIds.contains(profileId)) {
                profileIds = profileIds + "," + profileId;
            }
        } else {
            profileIds = profileId;
        }
        Log.d(TAG, "Write to support reboot profileIds" + profileIds);
        SDKSharedPreferenceHelper.getInstance().putString("tracker_profile_id", profileIds);
        // Name and DOB keys are a prefix plus the profile ID, so each profile keeps its own values
        // and a later call overwrites them.
        SDKSharedPreferenceHelper.getInstance().putString("profile_name" + profileId, profileName);
        SDKSharedPreferenceHelper.getInstance().putString("profile_baby_dob" + profileId, babyDob);
    }


    @Override
    public void cancelNotification(Class reciever, String profileId, int type) {
        // Rebuilds the receiver intent and request code used when scheduling so the cancel matches
        // that alarm.
        Intent startSamplingIntent = new Intent(BaseContext.getBaseContext(), reciever);
        PendingIntent recurringAlarm = PendingIntent.getBroadcast(BaseContext.getBaseContext(), type + UUID.fromString(profileId).hashCode(),
                startSamplingIntent, getPendingIntentFlag());
        Log.d(TAG, "Canceling growth tracker notification for " + type);
        if (recurringAlarm != null) {
            Log.d(TAG, "Growth Alarm for " + type + " is cancelled");
            AlarmManager alarmManager = (AlarmManager) BaseContext.getBaseContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(recurringAlarm);
        } else {
            Log.d(TAG, "No Growth Alarm for " + type + " is active to cancel");
        }
    }

    @Override
    public boolean isNotificationScheduled(Class reciever, String profileId, int type) {
        Intent startSamplingIntent = new Intent(BaseContext.getBaseContext(), reciever);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches, so
        // this checks without registering one; type must equal the value used at scheduling.
        PendingIntent recurringAlarm = PendingIntent.getBroadcast(BaseContext.getBaseContext(), type + UUID.fromString(profileId).hashCode(),
                startSamplingIntent, PendingIntent.FLAG_NO_CREATE | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        if (recurringAlarm != null) {
            Log.d(TAG, "Alarm for growth notification " + type + " exists");
            return true;
        } else {
            Log.d(TAG, "Alarm for growth notification " + type + " does not exists");
            return false;
        }
    }

    @Override
    public void scheduleFeedingNotification(Class reciever, String profileId, String profileName, int triggerTime, long delayInMillis, int alarmType) {
        Intent startSamplingIntent = new Intent(BaseContext.getBaseContext(), reciever);
        startSamplingIntent.putExtra("profile_ID", profileId);
        startSamplingIntent.putExtra("profile_name", profileName);
        // The request code uses triggerTime rather than a type, so a profile can hold one feeding
        // alarm per triggerTime value.
        PendingIntent recurringAlarm = PendingIntent.getBroadcast(BaseContext.getBaseContext(), triggerTime + UUID.fromString(profileId).hashCode(),
                startSamplingIntent, getPendingIntentFlag());
        Log.d(TAG, "Setting growth tracker notification for " + profileName + " for " + triggerTime);
        AlarmManager alarmManager = (AlarmManager)
                BaseContext.getBaseContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(recurringAlarm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The trigger is delayInMillis after the current wall-clock time; for example 3600000
            // fires an hour from now.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInMillis, recurringAlarm);
            Log.d(TAG, "Set growth alarm exact while idle");
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInMillis, recurringAlarm);
            Log.d(TAG, "Set growth alarm exact");
        }
        // Feeding profiles go in their own list key; no name or DOB is stored for them.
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

    /**
     * FLAG_UPDATE_CURRENT refreshes extras on a matching PendingIntent; FLAG_IMMUTABLE, available
     * from API 23, stops holders of the PendingIntent from altering its intent.
     */
    public int getPendingIntentFlag() {
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return flag;
    }
}
