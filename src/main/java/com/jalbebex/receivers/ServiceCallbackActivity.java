/*
 * Handles a tap on a notification. If a server URL extra is present, it opens that URL as a view
 * intent. It then stops whatever drives the notification, removes the notification and finishes
 * itself shortly after. On Android 12 and up the driver is a WorkManager job identified by the
 * notificationDataWorkerID extra; that job is marked handled in UserProperty and cancelled. On
 * older versions the driver is the NotificationWithTimer service. An intent with only an event
 * type skips the link and goes straight to cleanup.
 */
package com.jalbebex.receivers;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.WorkManager;

import com.syvalia.R;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.registration.PublicDefine;

import java.util.UUID;

public class ServiceCallbackActivity extends BaseViewActivity {

    public static final String SERVER_URL = "server_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_callback);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        if (getIntent() != null && getIntent().hasExtra(SERVER_URL)) {
            String serverUrl = getIntent().getStringExtra(SERVER_URL);
            // The event type is the notification id to cancel; if it is missing, id 0 is used.
            int eventType = getIntent().getIntExtra("notificationDataEventType", 0);
            String notificationWorkId = getIntent().getStringExtra("notificationDataWorkerID");
            if (serverUrl != null) {
                Intent sensorIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverUrl));
                // A URL recognized as an internal deep link is pinned to the com.syvalia package,
                // so only that package can resolve it.
                if (PublicDefine.getInternalDeepLink(Uri.parse(serverUrl)) != null) {
                    sensorIntent.setPackage("com.syvalia");
                }
                startActivity(sensorIntent);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (notificationWorkId != null) {
                    UserProperty.getInstance().setCurrentNotificationStatus(notificationWorkId, true);
                    // UUID.fromString throws IllegalArgumentException if the stored worker id is
                    // not a valid UUID.
                    WorkManager.getInstance(getApplicationContext()).cancelWorkById(UUID.fromString(notificationWorkId));
                }
            } else {
                stopService(new Intent(this, NotificationWithTimer.class));
            }
            // A camera's pushed event is posted under its registration id as tag (none for a timer's).
            notificationManager.cancel(getIntent().getStringExtra("notificationDataRegistrationId"), eventType);
            // Finishes and removes this task 200 ms later, posted to the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(this::finishAndRemoveTask, 200);

        } else if (getIntent() != null && getIntent().hasExtra("notificationDataEventType")) {
            int eventType = getIntent().getIntExtra("notificationDataEventType", 0);
            String notificationWorkId = getIntent().getStringExtra("notificationDataWorkerID");
            // Only the untagged id is cancelled here, unlike the tagged cancel in the URL branch.
            notificationManager.cancel(eventType);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (notificationWorkId != null) {
                    UserProperty.getInstance().setCurrentNotificationStatus(notificationWorkId, true);
                    WorkManager.getInstance(getApplicationContext()).cancelWorkById(UUID.fromString(notificationWorkId));
                }
            } else {
                stopService(new Intent(this, NotificationWithTimer.class));
            }
            // The same delayed finish as above, but after 100 ms.
            new Handler(Looper.getMainLooper()).postDelayed(this::finishAndRemoveTask, 100);
        }
    }
}
