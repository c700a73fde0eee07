/*
 * Posts a growth-tracker reminder notification for a baby profile. For a monthly reminder when the
 * child is under two, it also schedules the next repeat and monthly jobs.
 * postGrowthNotificationAndScheduleNext is the entry point: it loads two day thresholds from
 * remote config into the singleton's fields and schedules any follow-ups. It then asks
 * checkShouldSendNotification, which reads those fields, and the enable preference whether to
 * post. Posting runs on a new thread that builds the age text and title, gets a builder from
 * buildLocalNotification and notifies; the caller's WorkCompleteListener is signalled when that is
 * done or when a check fails.
 */
package com.jalbebex.norlera.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.norlera.util.BabyAge;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.notification.NorleRaScheduler;
import com.jalbebex.framework.norlera.notification.SchedulerFactory;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.receivers.NotificationReceiverUtil;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;

import java.util.Calendar;
import java.util.UUID;

public class PostGrowthNotification {
    private static final String TAG = PostGrowthNotification.class.getName();
    /**
     * Single shared instance whose threshold fields and config reference are overwritten on each
     * call, so every caller shares that state.
     */
    private static PostGrowthNotification instance;
    /**
     * Fixed request code, so every profile's Know more action reuses the same broadcast
     * PendingIntent, with FLAG_UPDATE_CURRENT replacing its URL extra.
     */
    private static final int KNOW_MORE_REQUEST_CODE = 1234;
    /**
     * Days since the last stored growth entry that must pass before a repeat reminder posts;
     * replaced from remote config on every call.
     */
    private int repeatReminder = 10;
    /**
     * Day threshold for the monthly reminder, also replaced from remote config on every call.
     */
    private int previousDateCheck = 5;
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used both to add days to a timestamp and to
     * turn elapsed milliseconds into whole days.
     */
    private long dayToMili = 86400000;
    private HubbleRemoteConfigUtil mHubbleRemoteConfigUtil;

    /**
     * Lazily creates the instance; synchronized so two first callers cannot create two.
     */
    public static synchronized PostGrowthNotification getInstance() {
        if (instance == null) {
            instance = new PostGrowthNotification();
        }
        return instance;
    }

    /**
     * Optionally reschedules the growth reminders, then posts one notification if the checks pass.
     * The notification is built and posted on a new background thread. listener is called once
     * the notification is posted, or at once when either check fails.
     */
    public void postGrowthNotificationAndScheduleNext(Class jobclass, String profileId, String profileName, String dob,
                                                      int requestCode, TrackerUtil.SchedulerType schedulerType, WorkCompleteListener listener) {
        // Set here and read later by buildLocalNotification, so buildLocalNotification needs this
        // method to have run first on this instance.
        mHubbleRemoteConfigUtil = HubbleRemoteConfigUtil.getInstance();
        BabyAge babyAge = NorleRaUtil.getBabyAgeNow(dob);
        // Integer.valueOf throws NumberFormatException if the config string is not a whole number,
        // before anything is scheduled or posted. Both values must be set before
        // checkShouldSendNotification below, which reads them.
        repeatReminder = Integer.valueOf(mHubbleRemoteConfigUtil.getString("growth_repeat_reminder"));
        previousDateCheck = Integer.valueOf(mHubbleRemoteConfigUtil.getString("growth_previous_date_check"));
        // Only the monthly request for a child under two years schedules follow-ups, and it does
        // so before the send check, so they are scheduled even when nothing is posted.
        if (requestCode == NorleRaUtil.GROWTH_NOTIFICATION_MONTHLY && babyAge.getYears() < 2) {
            long nextNotificationTime = TrackerUtil.getGrowthReminderTime(dob);
            // repeatReminder * dayToMili is computed as a long because dayToMili is long; with
            // repeatReminder 10 it adds 864,000,000 ms to now.
            long growthRepeatNotification = Calendar.getInstance().getTimeInMillis()
                    + repeatReminder * dayToMili;
            Log.d(TAG, "Growth scheduler is set for repeat at " + growthRepeatNotification + "monthly bday reminder at " + nextNotificationTime);
            //Schedule monthly reminder and scheduler for repeating the growth reminder job
            NorleRaScheduler norleRaScheduler = SchedulerFactory.getScheduler(schedulerType);
            // Two jobs are scheduled: a repeat check after repeatReminder days, and the next
            // monthly reminder at the time TrackerUtil derives from dob.
            norleRaScheduler.scheduleGrowthNotification(jobclass, profileId, profileName, dob,
                    NorleRaUtil.GROWTH_NOTIFICATION_REPEAT, growthRepeatNotification, 1);
            norleRaScheduler.scheduleGrowthNotification(jobclass, profileId, profileName, dob,
                    NorleRaUtil.GROWTH_NOTIFICATION_MONTHLY,
                    nextNotificationTime, 1);
        }
        if (checkShouldSendNotification(profileId, requestCode)) {
            if (checkForBabySupportedModels()) {
                // The notification is built and posted off the caller's thread, since
                // buildLocalNotification loads bitmaps, one of them for a remote URL. If this run
                // throws, for example when profileId is not a UUID string, listener is never
                // called.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String ageText = "";
                        Log.d(TAG, "profile Id for " + profileName + " for setting launch activity " + profileId);
                        Intent launchintent;
                        launchintent = new Intent(BaseContext.getBaseContext(), NorleRaLaunchActivity.class);
                        launchintent.putExtra("go_to_screen", NorleRaUtil.GROWTH_TRACKER);
                        launchintent.putExtra("go_to_screen_reason", NorleRaUtil.REASON_REMINDER);
                        launchintent.putExtra("go_to_profile", profileId);
                        launchintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The request code is the profile UUID's hash plus
                        // GROWTH_ACTIVITY_NOTIFICATION, so each profile gets its own PendingIntent
                        // and another profile's go_to_profile extra does not overwrite it.
                        PendingIntent pendingIntent = PendingIntent.getActivity(BaseContext.getBaseContext(), (UUID.fromString(profileId).hashCode()) + NorleRaUtil.GROWTH_ACTIVITY_NOTIFICATION, launchintent, getPendingIntentFlag());
                        // Months are shown when the year or month part is positive. Each year adds
                        // 12 months, so 1 year 3 months gives "15 months". The singular word is
                        // used only when the total is 1.
                        if (babyAge.getMonths() > 0 || babyAge.getYears() > 0) {
                            int years = babyAge.getYears();
                            int months = babyAge.getMonths();
                            if (years > 0) {
                                months += (years * 12);
                            }
                            String monthString = BaseContext.getBaseContext().getResources().getString(R.string.months);
                            if (1 == months) {
                                monthString = BaseContext.getBaseContext().getResources().getString(R.string.month);
                            }
                            ageText = months + " " + monthString;
                        } else if (babyAge.getDays() > 1) {
                            ageText = babyAge.getDays() + " " + BaseContext.getBaseContext().getResources().getString(R.string.days);
                        } else if (babyAge.getDays() == 1) {
                            ageText = babyAge.getDays() + " " + BaseContext.getBaseContext().getResources().getString(R.string.days);
                        }
                        String msgString = "";
                        // Monthly requests use title1 and every other request code uses title2;
                        // both fall back to the default title when ageText is empty.
                        if (requestCode == NorleRaUtil.GROWTH_NOTIFICATION_MONTHLY) {
                            if (TextUtils.isEmpty(ageText)) {
                                msgString = BaseContext.getBaseContext().getString(R.string.growth_notification_title_default, profileName);
                            } else {
                                msgString = BaseContext.getBaseContext().getString(R.string.growth_notification_title1, profileName, ageText);
                            }
                        } else {
                            if (TextUtils.isEmpty(ageText)) {
                                msgString = BaseContext.getBaseContext().getString(R.string.growth_notification_title_default, profileName);
                            } else {
                                msgString = BaseContext.getBaseContext().getString(R.string.growth_notification_title2, profileName, ageText);
                            }
                        }

                        HubbleApplication.getAnalyticsManager().trackActionEvent("growth_reminder_post_event");
                        Notification mNotification = buildLocalNotification(BaseContext.getBaseContext(), profileId, msgString, pendingIntent).build();
                        Log.d(TAG, "profile Id for " + profileName + " for posting notification" + profileId + " hash code " + UUID.fromString(profileId).hashCode());
                        // The profile UUID's hash is the notification id, so a newer reminder for
                        // the same profile replaces the one already shown.
                        NotificationManagerCompat
                                .from(BaseContext.getBaseContext()).notify(UUID.fromString(profileId).hashCode(), mNotification);
                        if (listener != null) {
                            listener.workCompleted();
                        }
                    }
                });
                thread.start();
            } else if (listener != null) {
                listener.workCompleted();
            }
        } else if (listener != null) {
            listener.workCompleted();
        }
    }

    /**
     * Returns an unbuilt builder so callers can still change it. The large icon is the profile's
     * stored image, or ic_profile_bg when none loads. The big-picture style and the Know more
     * action are each added only when their remote config value yields something: a bitmap for
     * tracker_paid_promo_image_url, and a non-empty tracker_know_more_url.
     */
    public NotificationCompat.Builder buildLocalNotification(Context appContext, String profileID, String msgString, PendingIntent pendingIntent) {
        Bitmap bitmap = null;
        bitmap = NorleRaUtil.loadImageFromStorage(profileID);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(BaseContext.getBaseContext().getResources(),
                    R.drawable.ic_profile_bg);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(msgString)
                .setColor(ContextCompat.getColor(BaseContext.getBaseContext(), R.color.colorPrimary))
                .setContentText(BaseContext.getBaseContext().getString(R.string.growth_notification_msg))
                .setContentIntent(pendingIntent)
                .setLargeIcon(bitmap);
        Bitmap bitmap_image = null;
        String notificationImage = mHubbleRemoteConfigUtil.getString(
                "tracker_paid_promo_image_url");
        bitmap_image = NotificationReceiverUtil.getBitmapFromURL(notificationImage, false);
        // Without a promo bitmap the notification keeps the plain layout with the title and the
        // growth message.
        if (bitmap_image != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap_image).setBigContentTitle(msgString)
                    .setSummaryText(BaseContext.getBaseContext().getString(R.string.growth_notification_msg))
            ).extend(new NotificationCompat.WearableExtender().
                    setHintShowBackgroundOnly(false));
        }

        String tracker_paid_promo_url = mHubbleRemoteConfigUtil.getString(
                "tracker_know_more_url");
        if (!TextUtils.isEmpty(tracker_paid_promo_url)) {
            // KnowMoreReceiver gets the URL as an extra when the action is tapped.
            Intent knowMoreIntent = new Intent(BaseContext.getBaseContext(), KnowMoreReceiver.class);
            knowMoreIntent.putExtra("tracker_know_more_url", tracker_paid_promo_url);
            PendingIntent knowMorePendingIntent = PendingIntent.getBroadcast(BaseContext.getBaseContext(), KNOW_MORE_REQUEST_CODE, knowMoreIntent, getPendingIntentFlag());
            builder.addAction(0, BaseContext.getBaseContext().getString(R.string.growth_notification_know_more), knowMorePendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only on API 26+
            builder.setChannelId("baby_tracker_hubble_id");
        }
        return builder;
    }

    /**
     * Decides from the last stored growth-data time for the profile, which reads as 0 when none is
     * stored. GROWTH_NOTIFICATION_FIRST passes only when nothing is stored. REPEAT and MONTHLY
     * pass when the whole days since that time exceed repeatReminder or previousDateCheck. For
     * example, data stored 6 days ago with previousDateCheck 5 gives 6 > 5, so it posts, while
     * exactly 5 days does not. With nothing stored the count is the days since the epoch, so it
     * posts.
     */
    private boolean checkShouldSendNotification(String profileID, int requestcode) {
        long lastUpdatedMilis = SDKSharedPreferenceHelper.getInstance().getLong("growth_last_data" + profileID, 0l);
        long timeCheck = dayToMili;
        Log.d(TAG, "previous data time is " + lastUpdatedMilis);
        // Any other request code keeps the starting value dayToMili as its day threshold.
        switch (requestcode) {
            case NorleRaUtil.GROWTH_NOTIFICATION_REPEAT:
                timeCheck = repeatReminder;
                break;
            case NorleRaUtil.GROWTH_NOTIFICATION_MONTHLY:
                timeCheck = previousDateCheck;
                break;
            case NorleRaUtil.GROWTH_NOTIFICATION_FIRST:
                return lastUpdatedMilis == 0l;
        }

        Log.d(TAG, "current time is " + Calendar.getInstance().getTimeInMillis() + " and time to check is" + timeCheck);
        // Integer division drops the partial day, so 5 days and 23 hours counts as 5.
        long monthDifference = (Calendar.getInstance().getTimeInMillis() - lastUpdatedMilis) / dayToMili;
        if (monthDifference > timeCheck) {
            Log.d(TAG, "No previous data post notification");
            return true;
        } else {
            Log.d(TAG, "previous data is present . Do not post notification");
            return false;
        }
    }

    /**
     * Defaults to true, so reminders are posted unless the preference was stored as false.
     */
    private boolean checkForBabySupportedModels() {
        return SharedPrefUtil.getInstance().getBoolean("baby_tracker_enable_disable_key", true);
    }

    /**
     * FLAG_UPDATE_CURRENT lets a reused PendingIntent take the new intent's extras. From API 23,
     * FLAG_IMMUTABLE is added; Android 12 and later require every PendingIntent to state its
     * mutability.
     */
    public int getPendingIntentFlag() {
        int FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FLAG = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return FLAG;
    }
}
