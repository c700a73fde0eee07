/*
 * Contract shared by the alarm-based and job-based schedulers for setting, cancelling and checking
 * per-profile growth reminders and for setting feeding reminders.
 */
package com.jalbebex.framework.norlera.notification;

public interface NorleRaScheduler {
    void scheduleGrowthNotification(Class reciever, String profileId, String profileName, String babyDob, int type, long time, int repeatMode);

    void cancelNotification(Class reciever, String profileId, int type);

    boolean isNotificationScheduled(Class reciever, String profileId, int type);

    void scheduleFeedingNotification(Class reciever, String profileId, String profileName, int triggerTime, long delayInMillis, int nextAlarmTime);
}
