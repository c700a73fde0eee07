/*
 * One test reuses a single Bundle, changing its fields between phases, and each call builds a
 * fresh NotificationReceiverUtil and HubbleNotification from it. Notifications are looked up by
 * tag and id, which the assertions take as registration id and alert type, and manager.cancelAll
 * separates the phases.
 */
package com.jalbebex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.notification.HubbleNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed message is shown as a notification, except while do not disturb is on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverUtilTest {

    @Test
    public void messageIsShownUnlessDoNotDisturb() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Bundle data = new Bundle();
        data.putString(HubbleNotification.TITLE, "Nursery camera");
        data.putString(HubbleNotification.MESSAGE, "Sound detected");
        data.putString(HubbleNotification.ALERT_TYPE, "1");

        // Do not disturb is on with an expiry 60 seconds ahead, so the push is suppressed.
        HubbleApplication.AppConfig.putBoolean("is_do_not_disturb_enable", true);
        HubbleApplication.AppConfig.putLong("time_do_not_disturb_expired", System.currentTimeMillis() + 60_000);
        new NotificationReceiverUtil(context).handlePushNotification(new HubbleNotification(data), data, new RemoteMessage(data));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // The flag stays true but the expiry is 1 ms in the past, so this push is shown.
        HubbleApplication.AppConfig.putLong("time_do_not_disturb_expired", System.currentTimeMillis() - 1);
        new NotificationReceiverUtil(context).handlePushNotification(new HubbleNotification(data), data, new RemoteMessage(data));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nursery camera", shadowOf(shown).getContentTitle().toString());
        assertEquals("Sound detected", shadowOf(shown).getContentText().toString());

        // The same event of two cameras: both notifications stand.
        manager.cancelAll();
        // The two pushes differ only in registration id, and both notifications remain.
        data.putString(HubbleNotification.REGISTRATION_ID, "hall");
        new NotificationReceiverUtil(context).handlePushNotification(new HubbleNotification(data), data, new RemoteMessage(data));
        data.putString(HubbleNotification.REGISTRATION_ID, "nursery");
        new NotificationReceiverUtil(context).handlePushNotification(new HubbleNotification(data), data, new RemoteMessage(data));
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // Each tap opens its own camera's event.
        assertEquals("hall", shadowOf(shadowOf(manager).getNotification("hall", 1).contentIntent).getSavedIntent()
                .getStringExtra("notificationDataRegistrationId"));

        // Registration ids that differ in the last character: a smile (35) on one camera and motion
        // (4) on the other both stand; the same camera's next motion replaces its first.
        manager.cancelAll();
        // A smile on ...0A01 is keyed (…0A01, 35), and both motions on ...0A02 share the key
        // (…0A02, 4), so the second replaces the first and two notifications remain.
        data.putString(HubbleNotification.REGISTRATION_ID, "01008654AABBCCDD0A01");
        data.putString(HubbleNotification.ALERT_TYPE, "35");
        data.putString(HubbleNotification.MESSAGE, "Smile detected");
        new NotificationReceiverUtil(context).handlePushNotification(new HubbleNotification(data), data, new RemoteMessage(data));
        data.putString(HubbleNotification.REGISTRATION_ID, "01008654AABBCCDD0A02");
        data.putString(HubbleNotification.ALERT_TYPE, "4");
        for (String motion : new String[]{"Motion detected", "Motion detected again"}) {
            data.putString(HubbleNotification.MESSAGE, motion);
            new NotificationReceiverUtil(context).handlePushNotification(new HubbleNotification(data), data, new RemoteMessage(data));
        }
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        assertEquals("Smile detected", shadowOf(shadowOf(manager).getNotification("01008654AABBCCDD0A01", 35)).getContentText().toString());
        assertEquals("Motion detected again", shadowOf(shadowOf(manager).getNotification("01008654AABBCCDD0A02", 4)).getContentText().toString());

        // A message with a timer is left to the countdown, not shown as a plain notification.
        data.putString(HubbleNotification.ALERT_TIME_TIMER, "5");
        manager.cancelAll();
        new NotificationReceiverUtil(context).handlePushNotification(new HubbleNotification(data), data, new RemoteMessage(data));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
