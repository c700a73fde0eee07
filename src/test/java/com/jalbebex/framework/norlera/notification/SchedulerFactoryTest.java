/*
 * Schedules growth reminders through the two schedulers SchedulerFactory hands out, then cancels
 * them. For ALARM it reads AlarmManager's Robolectric shadow to find the next alarm. For JOBSCH it
 * looks up the pending job in JobScheduler by its derived id.
 */
package com.jalbebex.framework.norlera.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.app.job.JobService;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.norlera.TrackerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** Growth reminders scheduled, found and cancelled through the scheduler the factory picks. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerFactoryTest {
    /**
     * A fresh UUID per test instance; the job scheduler derives its job id from this profile's
     * hash.
     */
    private final String profile = UUID.randomUUID().toString();

    @Test
    public void alarmReminderIsScheduledAndCancelled() {
        NorleRaScheduler scheduler = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.ALARM);
        assertTrue(scheduler instanceof AlarmScheduler);
        // One minute ahead, so the alarm is still pending when the shadow is read.
        long at = System.currentTimeMillis() + 60_000;
        scheduler.scheduleGrowthNotification(BroadcastReceiver.class, profile, "Emma", "01-02-2025", 5030, at, 1);

        AlarmManager alarms = (AlarmManager) BaseContext.getBaseContext().getSystemService(Context.ALARM_SERVICE);
        // The shadow's next alarm must fire at exactly the requested time.
        assertEquals(at, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        scheduler.cancelNotification(BroadcastReceiver.class, profile, 5030);
        // After cancelling with the same receiver class, profile and id, no alarm remains.
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void jobReminderIsAPendingJobOfTheProfile() {
        NorleRaScheduler scheduler = SchedulerFactory.getScheduler(TrackerUtil.SchedulerType.JOBSCH);
        scheduler.scheduleGrowthNotification(JobService.class, profile, "Emma", "01-02-2025", 5030, System.currentTimeMillis() + 60_000, 1);
        JobScheduler jobs = (JobScheduler) BaseContext.getBaseContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id is the notification id plus the profile UUID's hashCode, e.g. 5030 + h, with int
        // overflow wrapping as Java does; cancelling must remove that same id.
        assertNotNull(jobs.getPendingJob(5030 + UUID.fromString(profile).hashCode()));
        scheduler.cancelNotification(JobService.class, profile, 5030);
        assertEquals(null, jobs.getPendingJob(5030 + UUID.fromString(profile).hashCode()));
    }
}
