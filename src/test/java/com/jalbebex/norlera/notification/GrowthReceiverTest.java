/*
 * Schedules the growth reminder through the alarm scheduler and fires each alarm's PendingIntent
 * by hand. With growth recorded a day earlier, the receiver must post nothing and leave two alarms
 * scheduled. With the last record ten days back, it must post a reminder titled with the baby's
 * name and age in months, carrying a know-more action. It must also schedule an alarm about ten
 * days ahead. The know-more URL is first put in the remote_config preferences.
 */
package com.jalbebex.norlera.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.notification.SchedulerFactory;
import com.syvalia.R;
import com.syvalia.testing.Loop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/** The growth reminder alarm reaches GrowthReceiver, which posts the reminder and sets the next ones. */
@RunWith(RobolectricTestRunner.class)
public class GrowthReceiverTest {

    @Test
    public void reminderIsPostedUnlessGrowthWasJustRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The reminder intervals are the in-app defaults (10 and 5 days): none was fetched.
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("tracker_know_more_url", "http://localhost/growth").commit();
        // A fresh baby id, so the growth_last_data key for this baby starts unset.
        String baby = UUID.randomUUID().toString();
        // Born 7 months and 3 days ago, written as dd-MM-yyyy, so the title's age reads 7 months.
        String dob = LocalDate.now().minusMonths(7).minusDays(3).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Growth measured yesterday: the monthly reminder stays quiet.
        SDKSharedPreferenceHelper.getInstance().putLong("growth_last_data" + baby, System.currentTimeMillis() - 86400000L);
        // The alarm is due one second from now, but the receiver runs only when the test sends its
        // PendingIntent.
        SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM)
                .scheduleGrowthNotification(GrowthReceiver.class, baby, "Mia", dob, 5030, System.currentTimeMillis() + 1000, 1);
        alarms.getNextScheduledAlarm().operation.send();
        // The receiver works asynchronously, so two scheduled alarms mark it as done; no
        // notification may appear.
        Loop.until(() -> alarms.getScheduledAlarms().size() == 2);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Nothing measured for ten days: the next alarm posts the reminder.
        SDKSharedPreferenceHelper.getInstance().putLong("growth_last_data" + baby, System.currentTimeMillis() - 10 * 86400000L);
        SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM)
                .scheduleGrowthNotification(GrowthReceiver.class, baby, "Mia", dob, 5030, System.currentTimeMillis() + 1000, 1);
        alarms.getNextScheduledAlarm().operation.send();
        Loop.until(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.growth_notification_title1, "Mia", "7 " + app.getString(R.string.months)),
                posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.growth_notification_know_more), posted.actions[0].title.toString());
        // The reminder repeats in ten days unless growth is recorded.
        long inTenDays = System.currentTimeMillis() + 10 * 86400000L;
        // Allows a minute either way, because the receiver and the test read the clock at
        // different moments.
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> Math.abs(a.getTriggerAtMs() - inTenDays) < 60000));
    }
}
