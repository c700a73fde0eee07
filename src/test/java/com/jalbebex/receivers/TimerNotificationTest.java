package com.jalbebex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalbebex.framework.service.notification.HubbleNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
}
