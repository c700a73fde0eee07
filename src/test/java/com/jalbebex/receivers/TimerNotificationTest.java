/*
 * Drives the countdown notification for a timed alert in two forms: the NotificationWithTimer
 * service started with a HubbleNotification built from a Bundle, and NotificationWithTimeWorker
 * run directly with WorkManager Data. The alert type, 7 here, is the id the notification is found
 * under, and the Dismiss broadcast through NotificationReceiverBroadcast cancels by that same id.
 * The second test checks that a later alert's countdown outlives the end of the first one. The
 * third checks that an image passed as PNG bytes shows in the expanded view.
 */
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
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.jalbebex.framework.service.notification.HubbleNotification;
import com.syvalia.R;
import com.syvalia.testing.Loop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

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
        // A timer value of 1 gives a one-minute countdown, which the second test's timing depends
        // on.
        data.putString(HubbleNotification.ALERT_TIME_TIMER, "1");

        Intent start = new Intent(context, NotificationWithTimer.class)
                .putExtra(NotificationWithTimer.HUBBLE_NOTIFICATION_DATA, new HubbleNotification(data));
        ServiceController<NotificationWithTimer> service = Robolectric.buildService(NotificationWithTimer.class, start).create().startCommand(0, 1);
        // The service runs in the foreground with the countdown notification, and its single
        // action is the Dismiss action.
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals(1, shown.actions.length);
        // Besides the foreground record, the manager holds the entry under id 7, the alert type.
        assertNotNull(shadowOf(manager).getNotification(7));

        Intent dismiss = new Intent(NotificationWithTimeWorker.SERVICE_STOP)
                .putExtra(NotificationWithTimeWorker.HUBBLE_NOTIFICATION_DATA_EVENT_TYPE, 7);
        // The receiver is called directly with SERVICE_STOP and event type 7 rather than through a
        // sent broadcast, so the cancel is done before the next check.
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
        // withIntent on the same controller delivers the second start, with start id 2, to the
        // service instance that is already running.
        service.withIntent(new Intent(context, NotificationWithTimer.class)
                .putExtra(NotificationWithTimer.HUBBLE_NOTIFICATION_DATA, new HubbleNotification(data))).startCommand(0, 2);
        // Timeline: the first countdown starts at 0 s and ends at 60 s, and the second starts at
        // 30 s and ends at 90 s. Idling 45 s more reaches 75 s, which is past the first end but
        // before the second, so a stopped service here would mean the first timer stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theCountdownWorkShowsTheImageItCarries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationReceiverUtil.createChannel(context);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 ARGB bitmap encoded as PNG gives real image bytes for the worker to decode. The
        // quality of 100 has no effect, because PNG is lossless.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Data data = new Data.Builder()
                .putString(NotificationWithTimeWorker.HUBBLE_NOTIFICATION_DATA_TITLE, "Nursery camera")
                .putString(NotificationWithTimeWorker.HUBBLE_NOTIFICATION_DATA_MESSAGE, "Motion detected")
                .putInt(NotificationWithTimeWorker.HUBBLE_NOTIFICATION_DATA_EVENT_TYPE, 7)
                .putInt(NotificationWithTimeWorker.HUBBLE_NOTIFICATION_DATA_ALERT_TIMER, 1)
                .putByteArray(NotificationWithTimeWorker.HUBBLE_IMAGE_DATA, png.toByteArray())
                .build();
        // Run as WorkManager runs it: doWork on its own thread, held until the work is stopped.
        NotificationWithTimeWorker worker = new NotificationWithTimeWorker(context, new WorkerParameters(UUID.randomUUID(), data,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, (c, id, info) -> null));
        // A separate thread leaves the test thread free to inspect the notification while doWork
        // has not returned.
        Thread job = new Thread(worker::doWork);
        job.start();
        try {
            // Loop.until is given the condition that notification 7 has been posted by the worker.
            Loop.until(() -> shadowOf(manager).getNotification(7) != null);
            // bigContentView is the expanded RemoteViews. Applying it into a throwaway FrameLayout
            // inflates real views, so the image view can be checked.
            View big = shadowOf(manager).getNotification(7).bigContentView.apply(context, new FrameLayout(context));
            ImageView image = big.findViewById(R.id.rich_notification_image);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertNotNull(image.getDrawable());
        } finally {
            // Stopping the work lets doWork return. The join waits at most 10 s, so a worker that
            // does not end cannot hold the test run.
            worker.stop();
            job.join(10_000);
        }
    }
}
