/*
 * Checks, under Robolectric, what ServiceCallbackActivity does when a notification is tapped. With
 * a server link it starts an ACTION_VIEW for that link. With or without a link it cancels the
 * posted notification, and in both cases it is finishing once the main looper has moved on 300 ms.
 * Each test posts its own notification on channel "c" and then builds the activity only as far as
 * create.
 */
package com.jalbebex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Tapping a notification opens its link, takes the notification away and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallbackActivityTest {

    @Test
    public void opensLinkAndCancelsNotification() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel "c" is created first so that the builder's channel id names a channel that
        // exists.
        manager.createNotificationChannel(new android.app.NotificationChannel("c", "c", NotificationManager.IMPORTANCE_HIGH));
        // The notification is posted under the tag carried by the registration id extra and under
        // id 7, the event type extra. An empty list afterwards therefore shows that the activity
        // cancelled this exact entry.
        manager.notify("01008654AABBCCDD0A01", 7, new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.star_on).build());

        Intent open = new Intent(context, ServiceCallbackActivity.class)
                .putExtra(ServiceCallbackActivity.SERVER_URL, "https://localhost/event/7")
                .putExtra(NotificationWithTimeWorker.HUBBLE_NOTIFICATION_DATA_EVENT_TYPE, 7)
                .putExtra("notificationDataRegistrationId", "01008654AABBCCDD0A01");
        ActivityController<ServiceCallbackActivity> controller = Robolectric.buildActivity(ServiceCallbackActivity.class, open).create();
        ServiceCallbackActivity activity = controller.get();

        // Only create has run, so an intent seen here was started from onCreate, before any
        // resume.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://localhost/event/7", started.getDataString());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // The finishing check waits until the main looper has advanced 300 ms, so a finish that is
        // posted with a delay is covered.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNotificationWithoutLinkIsStillCancelled() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new android.app.NotificationChannel("c", "c", NotificationManager.IMPORTANCE_HIGH));
        // This notification has no tag and id 7, and the intent carries no registration id, so the
        // event type alone has to be enough to clear it.
        manager.notify(7, new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.star_on).build());

        Intent open = new Intent(context, ServiceCallbackActivity.class)
                .putExtra(ServiceCallbackActivity.SERVER_URL, (String) null)
                .putExtra(NotificationWithTimeWorker.HUBBLE_NOTIFICATION_DATA_EVENT_TYPE, 7);
        ServiceCallbackActivity activity = Robolectric.buildActivity(ServiceCallbackActivity.class, open).create().get();

        // A null link starts no activity at all, not even an ACTION_VIEW with empty data.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }
}
