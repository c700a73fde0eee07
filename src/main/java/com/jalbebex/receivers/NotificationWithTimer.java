/*
 * Runs a started service that shows a custom notification with a countdown for the
 * HubbleNotification passed in the start intent. It redraws the remaining time every second and
 * removes the notification when the countdown ends. onStartCommand builds collapsed and expanded
 * RemoteViews, plus two actions. A dismiss action restarts this service with no notification data,
 * which makes it stop. A tap action opens ServiceCallbackActivity with the server URL and event
 * type. The event type is the notification id throughout. The current notification and timer live
 * in fields, so a later start replaces them and onDestroy can clear them.
 */
package com.jalbebex.receivers;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.syvalia.R;
import com.jalbebex.framework.service.notification.HubbleNotification;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class NotificationWithTimer extends Service {

    /**
     * Reassigned on every start, before any other use; onDestroy reads it only after a
     * notification has been stored, so it is set by then.
     */
    private NotificationManagerCompat notificationManager = null;
    public static final String SERVICE_STOP = "stop";
    public static final String SERVICE_START = "start";
    public static final String SERVICE_TYPE = "type";
    public static final String HUBBLE_NOTIFICATION_DATA = "notificationData";
    public static final String HUBBLE_IMAGE_DATA = "imageData";

    /**
     * Holds the last notification received. A start without data stops the service but does not
     * clear this, so onDestroy still cancels that notification's id.
     */
    private HubbleNotification hubbleNotification = null;
    /**
     * At most one timer runs; each start cancels the previous one before creating its own.
     */
    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    @SuppressLint("RemoteViewLayout")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = NotificationManagerCompat.from(this);
        // The intent is null when the system restarts the sticky service, and that case falls
        // through to stopSelf below.
        HubbleNotification newNotification = intent != null ? intent.getParcelableExtra(HUBBLE_NOTIFICATION_DATA) : null;
        if (newNotification != null) {
            hubbleNotification = newNotification;
            Bitmap imageData = intent.getParcelableExtra(HUBBLE_IMAGE_DATA);
            // Creates the collapsed and expanded notification layouts that show the countdown timer.
            RemoteViews collapsedContentView = new
                    RemoteViews(getPackageName(),
                    R.layout.timer_notification_layout_small);
            RemoteViews expandedContentView = new
                    RemoteViews(getPackageName(),
                    R.layout.timer_notification_layout);

            expandedContentView.setTextViewText(com.jalbebex.R.id.title,
                    hubbleNotification.getTitle());
            expandedContentView.setTextViewText(R.id.description,
                    hubbleNotification.getMessage());
            collapsedContentView.setTextViewText(R.id.description,
                    hubbleNotification.getMessage());
            collapsedContentView.setTextViewText(com.jalbebex.R.id.title,
                    hubbleNotification.getTitle());
            if (imageData != null) {
                expandedContentView.setImageViewBitmap(R.id.rich_notification_image, imageData);
            } else {
                // With no image, the image view is set to GONE so the expanded layout takes no
                // space for it.
                expandedContentView.setViewVisibility(R.id.rich_notification_image, View.GONE);
            }
            Intent dismissIntent = new Intent(this, NotificationWithTimer.class);
            dismissIntent.putExtra(SERVICE_TYPE, SERVICE_STOP);
            // Fixed request code 110 with FLAG_UPDATE_CURRENT, so every start reuses one dismiss
            // PendingIntent. Its intent carries no HUBBLE_NOTIFICATION_DATA, so delivering it
            // reaches the stopSelf branch.
            PendingIntent dismissPendingIntent = PendingIntent.getService(this,
                    110, dismissIntent, getPendingIntentFlag());


            Intent sensorIntent = new Intent(this, ServiceCallbackActivity.class);
            sensorIntent.putExtra(ServiceCallbackActivity.SERVER_URL, hubbleNotification.getServerUrl());
            sensorIntent.putExtra("notificationDataEventType", hubbleNotification.getEventType());
            // The event type is the request code, so each event type gets its own tap
            // PendingIntent; a repeat of the same type updates its extras.
            PendingIntent sensorPendingIntent = PendingIntent.getActivity(this, hubbleNotification.getEventType(),
                    sensorIntent,
                    getPendingIntentFlag());
            // The builder and both RemoteViews are captured by the timer and rebuilt on each tick
            // to show the new time. setOnlyAlertOnce keeps those repeated posts silent.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                    "general_hubble_id")
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(collapsedContentView)
                    .setCustomBigContentView(expandedContentView)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(sensorPendingIntent)
                    .setColor(ContextCompat.getColor(this, R.color.notification_icon_color))
                    .setAutoCancel(true)
                    .addAction(R.drawable.ic_cancel, getString(R.string.dismiss), dismissPendingIntent)
                    .setOnlyAlertOnce(true)
                    .setOngoing(false);
            Calendar actualTime = Calendar.getInstance();
            long mMinuteActualTime = actualTime.getTimeInMillis();
            // alertTime is the same Calendar object as actualTime, but the current millis were
            // read first, so the difference is exactly getAlertTimer minutes. For example, 5
            // minutes gives 300000 ms.
            Calendar alertTime = actualTime;
            alertTime.add(Calendar.MINUTE, hubbleNotification.getAlertTimer());
            long mMinuteAlertTime = alertTime.getTimeInMillis();
            // Stops an earlier countdown so two timers never update the same notification.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Counts down the alert duration, ticking once per 1000 ms.
            countDownTimer = new CountDownTimer(mMinuteAlertTime - mMinuteActualTime - 0, 1000) {
                @SuppressLint("RestrictedApi")
                @Override
                public void onTick(long millisUntilFinished) {
                    // Formats as minutes:seconds with no zero padding; for example, 125000 ms
                    // gives 2 minutes and 125 − 120 = 5 seconds, shown as "2:5".
                    String timer = (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + ":" +
                            (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    expandedContentView.setTextViewText(com.jalbebex.R.id.chronometer, timer);
                    collapsedContentView.setTextViewText(com.jalbebex.R.id.chronometer, timer);

                    // On Android 8 and up, calling startForeground again with the same id replaces
                    // the foreground notification; older versions post it through notify.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForeground(hubbleNotification.getEventType(), builder.build());
                    } else {
                        notificationManager.notify(hubbleNotification.getEventType(), builder.build());
                    }
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, removes the notification and stops the service,
                    // which then runs onDestroy.
                    notificationManager.cancel(hubbleNotification.getEventType());
                    stopSelf();

                }
            };
            countDownTimer.start();
            // Clears any notification already posted under this id before the fresh one is shown.
            notificationManager.cancel(hubbleNotification.getEventType());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10, startForeground is given the data-sync foreground service type.
                startForeground(hubbleNotification.getEventType(), builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(hubbleNotification.getEventType(), builder.build());
            } else {
                notificationManager.notify(hubbleNotification.getEventType(), builder.build());
            }
        } else {
            stopSelf();
        }
        // START_STICKY lets the system recreate the service with a null intent, which then stops
        // at the else branch.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification and cancels the timer, so no later tick reposts it after the
        // service is gone.
        if (hubbleNotification != null) {
            notificationManager.cancel(hubbleNotification.getEventType());
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * On API 23 and up it adds FLAG_IMMUTABLE, so receivers of the PendingIntent cannot fill in
     * its intent; older versions get only FLAG_UPDATE_CURRENT.
     */
    public static int getPendingIntentFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
