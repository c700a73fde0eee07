package com.jalbebex.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.calrizo.syvalia.ui.DoNotDisturbFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.jalbebex.SecureConfig;
import com.jalbebex.framework.service.notification.HubbleNotification;
import com.syvalia.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a pushed message: a countdown notification when the message carries a timer, else a plain
 * one that opens the message's link. Nothing is shown while do not disturb is on.
 */
public class NotificationReceiverUtil {
    private static final String TAG = "NotificationReceiverUtil";
    public static final String CHANNEL_ID = "general_hubble_id";
    private final Context mContext;

    public NotificationReceiverUtil(Context context) {
        mContext = context;
    }

    public void handlePushNotification(HubbleNotification message, Bundle extras, RemoteMessage remoteMessage) {
        if (DoNotDisturbFragment.isActive(SecureConfig.getInstance(mContext))) {
            Log.i(TAG, "do not disturb is on, notification not shown");
            return;
        }
        createChannel(mContext);
        if (message.getAlertTimer() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Data data = new Data.Builder()
                        .putString("notificationDataTitle", message.getTitle())
                        .putString("notificationDataMessage", message.getMessage())
                        .putInt("notificationDataEventType", message.getEventType())
                        .putInt("notificationDataAlertTimer", message.getAlertTimer())
                        .putString("notificationDataServerUrl", message.getServerUrl())
                        .build();
                WorkManager.getInstance(mContext).enqueue(new OneTimeWorkRequest.Builder(NotificationWithTimeWorker.class)
                        .setInputData(data).build());
            } else {
                Intent intent = new Intent(mContext, NotificationWithTimer.class);
                intent.putExtra("notificationData", message);
                mContext.startService(intent);
            }
            return;
        }
        // One notification for each camera and event type: the camera's registration id is its tag,
        // the event type its id, so that two cameras' events both show.
        Intent open = new Intent(mContext, ServiceCallbackActivity.class);
        open.putExtra("server_url", message.getServerUrl());
        open.putExtra("notificationDataEventType", message.getEventType());
        open.putExtra("notificationDataRegistrationId", message.getRegistrationId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            open.setIdentifier(message.getRegistrationId()); // each camera's tap keeps its own extras
        } else {
            open.setData(Uri.fromParts("notification", String.valueOf(message.getRegistrationId()), null));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, message.getEventType(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(message.getTitle())
                .setContentText(message.getMessage())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (message.getImageUrl() != null) {
            Bitmap image = getBitmapFromURL(message.getImageUrl(), false);
            if (image != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
            }
        }
        NotificationManagerCompat.from(mContext).notify(message.getRegistrationId(), message.getEventType(), builder.build());
    }

    /**
     * Downloads an image for a notification; null when it can't be had. With scaleDown the image
     * is read at half size.
     */
    public static Bitmap getBitmapFromURL(String imageUrl, boolean scaleDown) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            try (InputStream input = connection.getInputStream()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scaleDown ? 2 : 1;
                return BitmapFactory.decodeStream(input, null, options);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "image " + imageUrl + ": " + e);
            return null;
        }
    }

    static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }
}
