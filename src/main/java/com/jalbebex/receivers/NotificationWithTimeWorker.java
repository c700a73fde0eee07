/*
 * Shows a notification that counts down alertTimer minutes, driven by a WorkManager job. doWork
 * reads the title, message, event type, timer length, server URL and optional image from the input
 * data. It builds custom views with a dismiss action to NotificationReceiverBroadcast and a tap
 * action to ServiceCallbackActivity. It then starts a main-thread CountDownTimer that rewrites the
 * remaining time each second. The worker thread waits on a one-shot latch until the timer ends,
 * the user dismisses, or WorkManager stops the work; each path releases the latch and cancels the
 * notification.
 */
package com.jalbebex.receivers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.cache.UserProperty;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NotificationWithTimeWorker extends Worker {
    public static final String HUBBLE_IMAGE_DATA = "imageData";
    /**
     * The event type and worker id keys also name intent extras read by
     * NotificationReceiverBroadcast and ServiceCallbackActivity.
     */
    public static final String HUBBLE_NOTIFICATION_DATA_EVENT_TYPE = "notificationDataEventType";
    public static final String HUBBLE_NOTIFICATION_DATA_TITLE = "notificationDataTitle";
    public static final String HUBBLE_NOTIFICATION_DATA_MESSAGE = "notificationDataMessage";
    public static final String HUBBLE_NOTIFICATION_DATA = "notificationData";
    public static final String HUBBLE_NOTIFICATION_DATA_ALERT_TIMER = "notificationDataAlertTimer";
    public static final String HUBBLE_NOTIFICATION_DATA_SERVER_URL = "notificationDataServerUrl";
    public static final String HUBBLE_NOTIFICATION_WORKER_ID = "notificationDataWorkerID";
    /**
     * Action of the dismiss broadcast; NotificationReceiverBroadcast acts only on this value.
     */
    public static final String SERVICE_STOP = "stop";
    public static final String SERVICE_START = "start";
    public static final String SERVICE_TYPE = "type";
    private NotificationManagerCompat notificationManager = null;
    private String title = null;
    private String description = null;
    /**
     * Serves as notification id, PendingIntent request code and foreground id; only values above
     * zero produce a notification.
     */
    private int eventType = -1;
    private String serverUrl = null;
    /**
     * Length of the countdown in minutes.
     */
    private int alertTimer = 0;
    /**
     * Created inside a runnable posted to the main thread, so it stays null until that runnable
     * runs; onStopped checks for this.
     */
    private CountDownTimer countDownTimer;
    /**
     * Count of one, released by whichever ending comes first; later countDown calls on a zero
     * latch have no effect.
     */
    final CountDownLatch latch = new CountDownLatch(1);
    private Context mContext;

    public NotificationWithTimeWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        mContext = appContext;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Kept in fields so onStopped can cancel the same notification.
        this.notificationManager = NotificationManagerCompat.from(mContext);
        this.title = getInputData().getString(HUBBLE_NOTIFICATION_DATA_TITLE);
        this.description = getInputData().getString(HUBBLE_NOTIFICATION_DATA_MESSAGE);
        this.eventType = getInputData().getInt(HUBBLE_NOTIFICATION_DATA_EVENT_TYPE, -1);
        this.alertTimer = getInputData().getInt(HUBBLE_NOTIFICATION_DATA_ALERT_TIMER, 0);
        this.serverUrl = getInputData().getString(HUBBLE_NOTIFICATION_DATA_SERVER_URL);
        // Without a title or a positive event type, nothing is shown and the work succeeds at
        // once.
        if (title != null && eventType > 0) {
            // The image comes as encoded bytes (e.g. PNG); a Bitmap itself cannot be carried in Data.
            byte[] imageData = getInputData().getByteArray(HUBBLE_IMAGE_DATA);

            // decodeByteArray gives null for bytes it cannot decode, which takes the same path as
            // no image.
            Bitmap imageBitmap = imageData != null ? BitmapFactory.decodeByteArray(imageData, 0, imageData.length) : null;

            RemoteViews smallNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.timer_notification_layout_small);
            RemoteViews bigNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.timer_notification_layout);

            bigNotificationView.setTextViewText(com.jalbebex.R.id.title, title);
            bigNotificationView.setTextViewText(R.id.description, description);

            smallNotificationView.setTextViewText(R.id.description, description);
            smallNotificationView.setTextViewText(com.jalbebex.R.id.title, title);

            if (imageBitmap != null) {
                bigNotificationView.setImageViewBitmap(R.id.rich_notification_image, imageBitmap);
            } else {
                // GONE removes the image view from the layout instead of leaving an empty gap.
                bigNotificationView.setViewVisibility(R.id.rich_notification_image, View.GONE);
            }

            Intent stopDismissIntent = new Intent(mContext, NotificationReceiverBroadcast.class);

            stopDismissIntent.setAction(SERVICE_STOP);
            stopDismissIntent.putExtra(SERVICE_TYPE, SERVICE_STOP);
            stopDismissIntent.putExtra(HUBBLE_NOTIFICATION_DATA_EVENT_TYPE, eventType);
            // Sent as a string so the receiver can key the stop flag in UserProperty and rebuild
            // the UUID to cancel this work.
            stopDismissIntent.putExtra(HUBBLE_NOTIFICATION_WORKER_ID, String.valueOf(this.getId()));

            // The event type is the request code, so each notification keeps its own PendingIntent
            // of each kind; FLAG_UPDATE_CURRENT replaces its extras with this worker's.
            PendingIntent dismiss = PendingIntent.getBroadcast(mContext, eventType, stopDismissIntent, getPendingIntentFlag());

            Intent serviceCallbackIntent = new Intent(mContext, ServiceCallbackActivity.class);
            serviceCallbackIntent.putExtra("server_url", serverUrl);
            serviceCallbackIntent.putExtra(HUBBLE_NOTIFICATION_DATA_EVENT_TYPE, eventType);
            serviceCallbackIntent.putExtra(HUBBLE_NOTIFICATION_WORKER_ID, String.valueOf(this.getId()));

            // Shares the request code with dismiss but, being an activity PendingIntent rather
            // than a broadcast, does not replace it.
            PendingIntent pi = PendingIntent.getActivity(mContext, eventType, serviceCallbackIntent, getPendingIntentFlag());

            // setOnlyAlertOnce keeps the once-per-second re-posts from alerting again;
            // setAutoCancel removes the notification when tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "general_hubble_id")
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(smallNotificationView)
                    .setCustomBigContentView(bigNotificationView)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pi)
                    .setColor(ContextCompat.getColor(mContext, R.color.notification_icon_color))
                    .addAction(R.drawable.ic_cancel, mContext.getString(R.string.dismiss), dismiss)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setOngoing(false);

            // The countdown timer runs on the main thread
            Calendar cal = Calendar.getInstance();
            long currentTime = cal.getTimeInMillis();

            cal.add(Calendar.MINUTE, alertTimer);
            // Difference of the two instants in milliseconds, e.g. alertTimer 5 gives 300000;
            // alertTimer 0 gives 0, which ends the countdown straight away.
            long timerRun = cal.getTimeInMillis() - currentTime;

            long finalTimerRun = timerRun;
            // CountDownTimer needs a thread with a Looper, which the worker thread lacks, so it is
            // created and started on the main looper.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ticks every 1000 ms until finalTimerRun elapses.
                    countDownTimer = new CountDownTimer( finalTimerRun, 1000L) {

                        public void onTick(long millisUntilFinished) {
                            // Keeps updating only while WorkManager hasn't stopped the work and
                            // the receiver hasn't flagged this worker id as dismissed.
                            if (!isStopped() &&
                                    !UserProperty.getInstance().getCurrentNotificationStatus(String.valueOf(getId()))) {
                                // Minutes, then seconds left over within the minute, unpadded:
                                // 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as
                                // "2:5".
                                String timerText = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + ":" + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                                bigNotificationView.setTextViewText(com.jalbebex.R.id.chronometer, timerText);
                                smallNotificationView.setTextViewText(com.jalbebex.R.id.chronometer, timerText);
                                // Posting again under the same id replaces the notification with
                                // the updated views.
                                notificationManager.notify(eventType, builder.build());
                            } else {
                                // Teardown: cancel() stops further ticks and countDown lets doWork
                                // return.
                                WorkManager.getInstance(getApplicationContext()).cancelWorkById(getId());
                                getForegroundInfoAsync().cancel(true);
                                cancel();
                                latch.countDown();
                                notificationManager.cancel(eventType);
                            }
                        }

                        public void onFinish() {

                            // On the timer's normal end, the notification is removed before the
                            // latch releases the worker thread.
                            notificationManager.cancel(eventType);

                            latch.countDown(); //count down the latch

                            // Cancelling its own id ends the work record; onStopped then runs its
                            // checks again, and the zero latch makes that harmless.
                            WorkManager.getInstance( HubbleApplication.AppContext).cancelWorkById(getId());
                        }
                    };
                    countDownTimer.start();
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 (Q) and later, runs as a data-sync foreground job that uses the
                // same notification and id; the returned future is not awaited.
                ForegroundInfo foregroundInfo = new ForegroundInfo(eventType, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                setForegroundAsync(foregroundInfo);
            }
            // Posts the notification right away so it appears before the first tick.
            notificationManager.notify(eventType, builder.build());
            try {
                // Blocks the worker thread until one of the endings releases the latch; an
                // interrupt only prints the trace.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Success is returned on every path, including dismissal and cancellation.
        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Log.d("NotificationWithTimer1", "onStopped called");
        latch.countDown(); //count down the latch
        if (eventType > 0 && notificationManager != null)
            notificationManager.cancel(eventType);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * Adds FLAG_IMMUTABLE where the platform has it (API 23, M, onward). Android 12 and later
     * reject PendingIntents that state neither mutability flag.
     */
    public static int getPendingIntentFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }
}
