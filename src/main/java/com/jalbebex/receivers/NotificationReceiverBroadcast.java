/*
 * Handles the dismiss action of the countdown notification built by NotificationWithTimeWorker. It
 * removes the notification whose id is the event type. It then stops whatever drives the timer: on
 * Android 12 (S) and later the WorkManager job, on older versions the NotificationWithTimer
 * service.
 */
package com.jalbebex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.WorkManager;

import com.jalbebex.HubbleApplication;
import com.jalbebex.cache.UserProperty;

import java.util.UUID;

public class NotificationReceiverBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the stop action set on the dismiss PendingIntent is handled; other broadcasts do
        // nothing.
        if (intent != null&&intent.getAction().equals(NotificationWithTimeWorker.SERVICE_STOP)){
            NotificationManagerCompat notificationManager= NotificationManagerCompat.from(context);
            int eventType=intent.getIntExtra(NotificationWithTimeWorker.HUBBLE_NOTIFICATION_DATA_EVENT_TYPE,0);
            String workerId = intent.getStringExtra(NotificationWithTimeWorker.HUBBLE_NOTIFICATION_WORKER_ID);
            // A missing event type reads as 0 and skips everything, since the worker only posts
            // notifications for positive event types.
            if (eventType >0) {
                notificationManager.cancel(eventType);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (workerId != null){
                        // The flag is set before cancelling, so a timer tick that still runs sees
                        // it and tears the notification down itself.
                        UserProperty.getInstance().setCurrentNotificationStatus(workerId, true);
                        // The id string comes from the worker's getId(), so it parses back into
                        // the same UUID.
                        WorkManager.getInstance(HubbleApplication.AppContext).cancelWorkById(UUID.fromString(workerId));
                    }
                }else {
                    Intent serviceIntent = new Intent(context, NotificationWithTimer.class);
                    context.stopService(serviceIntent);
                }

            }
        }
    }
}
