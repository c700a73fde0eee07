package com.jalbebex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jalbebex.framework.service.notification.HubbleNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** A message with a timer shows a countdown notification, which its Dismiss action takes away. */
@RunWith(RobolectricTestRunner.class)
public class TimerNotificationTest {

    @Test
    public void countdownIsShownAndDismissed() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Bundle data = new Bundle();
        data.putString(HubbleNotification.TITLE, "Nursery camera");
        data.putString(HubbleNotification.MESSAGE, "Motion detected");
        data.putString(HubbleNotification.ALERT_TYPE, "7");
        data.putString(HubbleNotification.ALERT_TIME_TIMER, "1");

        Intent start = new Intent(context, NotificationWithTimer.class)
                .putExtra(NotificationWithTimer.HUBBLE_NOTIFICATION_DATA, new HubbleNotification(data));
        ServiceController<NotificationWithTimer> service = Robolectric.buildService(NotificationWithTimer.class, start).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals(1, shown.actions.length);
        assertNotNull(shadowOf(manager).getNotification(7));

        Intent dismiss = new Intent(NotificationWithTimeWorker.SERVICE_STOP)
                .putExtra(NotificationWithTimeWorker.HUBBLE_NOTIFICATION_DATA_EVENT_TYPE, 7);
        new NotificationReceiverBroadcast().onReceive(context, dismiss);
        assertNull(shadowOf(manager).getNotification(7));

        // Without a notification the service stops at once.
        ServiceController<NotificationWithTimer> empty = Robolectric.buildService(NotificationWithTimer.class, new Intent()).create().startCommand(0, 2);
        assertTrue(shadowOf(empty.get()).isStoppedBySelf());
    }

    @Test
    public void aSecondCountdownRunsItsFullTime() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString(HubbleNotification.TITLE, "Nursery camera");
        data.putString(HubbleNotification.MESSAGE, "Motion detected");
        data.putString(HubbleNotification.ALERT_TYPE, "7");
        data.putString(HubbleNotification.ALERT_TIME_TIMER, "1");
        ServiceController<NotificationWithTimer> service = Robolectric.buildService(NotificationWithTimer.class,
                new Intent(context, NotificationWithTimer.class).putExtra(NotificationWithTimer.HUBBLE_NOTIFICATION_DATA, new HubbleNotification(data)))
                .create().startCommand(0, 1);

        // Half a minute in, a sound event starts its own minute; the first minute's end must not stop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        data.putString(HubbleNotification.ALERT_TYPE, "1");
        data.putString(HubbleNotification.MESSAGE, "Sound detected");
        service.withIntent(new Intent(context, NotificationWithTimer.class)
                .putExtra(NotificationWithTimer.HUBBLE_NOTIFICATION_DATA, new HubbleNotification(data))).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }
}
