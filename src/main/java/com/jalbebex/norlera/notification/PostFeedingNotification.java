/*
 * Posts the per-profile feeding reminder and schedules the next one.
 * postFeedingNotificationAndScheduleNext first checks the profile's enable flag and schedules the
 * next reminder. It then posts on a new thread only if the baby tracker is enabled and the current
 * time is outside the profile's quiet window (shouldPostNotification). buildLocalNotification
 * assembles the notification from the stored profile image and an optional remote-config picture.
 * Every branch that finishes normally calls the completion listener, which the job service uses to
 * end its job.
 */
package com.jalbebex.norlera.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.notification.SchedulerFactory;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.receivers.NotificationReceiverUtil;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class PostFeedingNotification {
    private static final String TAG = PostFeedingNotification.class.getName();

    public void postFeedingNotificationAndScheduleNext(Class<?> className, final String pid, final String profileName,
                                                       TrackerUtil.SchedulerType schedulerType, final WorkCompleteListener workCompleteListener) {
        Log.d(TAG, "Received feeding reminder for " + profileName);
        // All reminder preferences are keyed by profile id, so each profile has its own flag,
        // interval and quiet window.
        if (SharedPrefUtil.getInstance().getBoolean("feeding_reminder_enable_flag_" + pid, false)) {
            long repeat = SharedPrefUtil.getInstance().getLong("feeding_reminder_duration_" + pid, NorleRaUtil.FEEDING_REMINDER_DURATION);
            LogUtil.d(TAG, "Feeding scheduler is set for repeat at " + repeat);
            // The next reminder is scheduled before posting, so the chain continues even when this
            // one is suppressed by the quiet window.
            SchedulerFactory.getScheduler(schedulerType).scheduleFeedingNotification(className, pid, profileName, NorleRaUtil.FEEDING_NOTIFICATION_HOURLY, repeat, 1);
            if (checkForBabySupportedModels() && shouldPostNotification(pid)) {
                // Building the notification includes fetching the remote image from a URL, so that
                // work runs off the caller's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, " Condition met profile Id for " + profileName + " for setting launch activity " + pid);
                        Intent  intent = new Intent(BaseContext.getBaseContext(), NorleRaLaunchActivity.class);
                        intent.putExtra("go_to_screen", NorleRaUtil.FEEDING_TRACKER);
                        intent.putExtra("go_to_screen_reason", NorleRaUtil.REASON_REMINDER);
                        intent.putExtra("go_to_profile",pid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        PendingIntent pendingIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Adding the profile UUID's hash gives each profile its own
                            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
                            // FLAG_IMMUTABLE exists only from API 23, hence the version split.
                            pendingIntent = PendingIntent.getActivity(BaseContext.getBaseContext(), UUID.fromString(pid).hashCode() + NorleRaUtil.FEEDING_ACTIVITY_NOTIFICATION,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getActivity(BaseContext.getBaseContext(), UUID.fromString(pid).hashCode() + NorleRaUtil.FEEDING_ACTIVITY_NOTIFICATION, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        HubbleApplication.getAnalyticsManager().trackActionEvent("feeding_reminder_post_event");
                        Notification notification = buildLocalNotification(BaseContext.getBaseContext(), pid, profileName, pendingIntent).build();
                        LogUtil.d(TAG, "profile Id for " + profileName + " for posting feeding notification" + pid + " hash code " + UUID.fromString(pid).hashCode());
                        // The id is fixed per profile, so a new reminder replaces that profile's
                        // previous one instead of stacking.
                        NotificationManagerCompat.from(BaseContext.getBaseContext()).notify(UUID.fromString(pid).hashCode() + NorleRaUtil.FEEDING_NOTIFICATION_HOURLY, notification);
                        if (workCompleteListener != null) {
                            workCompleteListener.workCompleted();
                        }
                    }
                }).start();
            } else if (workCompleteListener != null) {
                workCompleteListener.workCompleted();
            }
        } else if (workCompleteListener != null) {
            workCompleteListener.workCompleted();
        }
    }


    public NotificationCompat.Builder buildLocalNotification(Context context, String pid, String profileName, PendingIntent pendingIntent) {
        Bitmap profileImage = NorleRaUtil.loadImageFromStorage(pid);
        // Falls back to a bundled drawable when no image is stored for the profile.
        if (profileImage == null) {
            profileImage = BitmapFactory.decodeResource(BaseContext.getBaseContext().getResources(), R.drawable.ic_profile_bg);
        }
        String title = BaseContext.getBaseContext().getString(R.string.feeding_notification_title, profileName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title)
                .setColor(ContextCompat.getColor(BaseContext.getBaseContext(), R.color.colorPrimary))
                .setContentText(BaseContext.getBaseContext().getString(R.string.feeding_notification_msg))
                .setContentIntent(pendingIntent)
                .setLargeIcon(profileImage);

        Bitmap remoteImage = NotificationReceiverUtil.getBitmapFromURL(HubbleRemoteConfigUtil.getInstance().getString("feeding_reminder_url"), false);

        // The big-picture style is used only when the remote image loads; otherwise the
        // notification stays a plain text notification.
        if (remoteImage != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(remoteImage).setBigContentTitle(title).setSummaryText(BaseContext.getBaseContext().getString(R.string.feeding_notification_msg)))
                    .extend(new NotificationCompat.WearableExtender().setHintShowBackgroundOnly(false));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification must name a channel to be shown.
            builder.setChannelId("baby_tracker_hubble_id");
        }
        return builder;
    }

    private boolean checkForBabySupportedModels() {
        // Defaults to enabled when the key has never been written.
        return SharedPrefUtil.getInstance().getBoolean("baby_tracker_enable_disable_key", true);
    }

    /**
     * Returns false only when the profile's quiet-hours flag is set and the current time falls
     * inside its window, which defaults to 23:00 to 06:00; a parse failure falls through to
     * allowing the notification.
     */
    private boolean shouldPostNotification(String pid) {
        if (SharedPrefUtil.getInstance().getBoolean("feeding_reminder_timeout_flag_" + pid, false)) {
            // post notification based on time out range
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String start = SharedPrefUtil.getInstance().getString("feeding_reminder_timeout_start_flag_" + pid, "23:00");
                String end = SharedPrefUtil.getInstance().getString("feeding_reminder_timeout_end_flag_" + pid, "06:00");


                String currentTime = sdf.format(new Date(System.currentTimeMillis()));
                boolean allow = true;
                // The "HH:mm" strings parse to times on the same base day, so the day shifts below
                // move values to the next day to model a window that crosses midnight.
                Date startTime = sdf.parse(start);
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(startTime);
                Date currentTimeTime = sdf.parse(currentTime);
                Calendar currentTimeCal = Calendar.getInstance();
                currentTimeCal.setTime(currentTimeTime);
                Date endTime = sdf.parse(end);
                Calendar endTimeCal = Calendar.getInstance();
                endTimeCal.setTime(endTime);
                // Example with the defaults at 02:00: the current time moves to day 2 02:00, the
                // start stays day 1 23:00, so the check is not "before start". The end then moves
                // to day 2 06:00, and 02:00 falls before it, giving false. At 12:00 nothing shifts
                // and 12:00 is before 23:00, giving true.
                if (currentTimeTime.compareTo(endTime) < 0) {
                    currentTimeCal.add(Calendar.DATE, 1);
                    currentTimeTime = currentTimeCal.getTime();
                }
                if (startTime.compareTo(endTime) < 0) {
                    startCal.add(Calendar.DATE, 1);
                    startTime = startCal.getTime();
                }

                if (currentTimeTime.before(startTime)) {
                    LogUtil.d("CheckTime", " Time is Lesser allow");
                    allow = true;
                } else {
                    Date endTimeNext = endTime;
                    if (currentTimeTime.after(endTime)) {
                        endTimeCal.add(Calendar.DATE, 1);
                        endTimeNext = endTimeCal.getTime();
                    }

                    if (currentTimeTime.before(endTimeNext)) {
                        LogUtil.d("CheckTime", "RESULT, Time lies b/w do not allow");
                        allow = false;
                    } else {
                        LogUtil.d("CheckTime", "RESULT, Time does not lies b/w ");
                        allow = true;
                    }

                }
                Log.d(TAG, " Allow notification " + allow);
                return allow;
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        } else {
            Log.d(TAG, " Allow notification ");
            //No time outs just post notification
            return true;
        }
        return true;
    }
}
