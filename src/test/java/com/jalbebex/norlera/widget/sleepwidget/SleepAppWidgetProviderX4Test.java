/*
 * Robolectric tests place a sleep widget through the shadow AppWidgetManager, start a sleep from
 * its button, and then follow one of two paths: running the progress job by hand, or cancelling
 * from the sleep notification. setUp registers one baby profile with the tracker servers, and
 * tearDown drops the profile database and stops them. The widget id ties the parts together, since
 * both the stored profile key and the progress job id are derived from it.
 */
package com.jalbebex.norlera.widget.sleepwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.util.SharedPrefUtil;
import com.syvalia.R;
import com.syvalia.testing.Loop;
import com.syvalia.testing.TrackerServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The sleep widget on the home screen: a sleep started on it shows its progress, refreshed by the progress job, until cancelled. */
@RunWith(RobolectricTestRunner.class)
public class SleepAppWidgetProviderX4Test {
    private TrackerServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        servers.baby("Mia", "2025-01-10");
    }

    @After
    public void tearDown() {
        new BabyProfileViewModel(RuntimeEnvironment.getApplication()).dropDataBase();
        servers.stop();
    }

    /**
     * Finds the progress job by its id, 1092 plus the widget id, so widget 3 gives 1095. It
     * returns null when no such job is pending, which the cancel test relies on.
     */
    private static JobInfo progressJob(JobScheduler jobs, int widget) {
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getId() == 1092 + widget) return job;
        }
        return null;
    }

    /** The placed widget, once it has a profile, with a sleep started from it. */
    private static View startSleep(AppWidgetManager widgets, int widget) throws InterruptedException {
        View shown = shadowOf(widgets).getViewFor(widget);
        // Both conditions are awaited because the start time read later is stored under the
        // profile name saved for this widget id.
        Loop.until(() -> shown.findViewById(R.id.sleep_start_btn).getVisibility() == View.VISIBLE
                && !SharedPrefUtil.getInstance().getString("widget_selected_profile" + widget, "").isEmpty());
        shown.findViewById(R.id.sleep_start_btn).performClick();
        Loop.until(() -> shown.findViewById(R.id.sleep_stop_cancel_btn_layout).getVisibility() == View.VISIBLE);
        return shown;
    }

    @Test
    public void startedSleepShowsItsProgressAndKeepsRefreshing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(SleepAppWidgetProviderX4.class, R.layout.sleep_app_widget_x4);
        View shown = startSleep(widgets, widget);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = progressJob(jobs, widget);
        assertNotNull(job);

        // Five minutes on, the job runs: the widget redraws the sleep from its start up to now.
        String profile = SharedPrefUtil.getInstance().getString("widget_selected_profile" + widget, "");
        // The start time is kept as epoch seconds, as the later multiplication by 1000 shows, so
        // subtracting 3600 moves the start one hour back; for example, 1700000000 becomes
        // 1699996400.
        int start = SharedPrefUtil.getInstance().getInt(profile + "sleep_start_time", 0) - 3600;
        SharedPrefUtil.getInstance().putInt(profile + "sleep_start_time", start);
        // Clears the pending job, so the final assertNotNull passes only if running the job
        // schedules it again.
        jobs.cancelAll();
        SleepProgressJobService service = Robolectric.setupService(SleepProgressJobService.class);
        // The parameters are built by hand, with the found job's id and extras, so the service
        // sees the same widget-specific data a scheduled run would carry.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        Calendar now = Calendar.getInstance();
        Calendar started = Calendar.getInstance();
        started.setTimeInMillis(start * 1000L);
        ProgressBar startBar = shown.findViewById(R.id.circular_progressbar_two);
        // The bar holds minutes since midnight of the start, so a start at 21:30 gives 21*60+30 =
        // 1290. The second clause ends the wait when moving the start back an hour crossed into
        // the previous day.
        Loop.until(() -> startBar.getProgress() == started.get(Calendar.HOUR_OF_DAY) * 60 + started.get(Calendar.MINUTE)
                || now.get(Calendar.DATE) != started.get(Calendar.DATE));
        // The expected message formats the start time with the app's own locale time-format
        // string.
        assertEquals(app.getString(R.string.sleep_start, new java.text.SimpleDateFormat(app.getString(R.string.time_format_locale)).format(started.getTime())),
                ((TextView) shown.findViewById(R.id.sleep_message_two)).getText().toString());
        assertNotNull(progressJob(jobs, widget));
    }

    @Test
    public void sleepCancelledFromItsNotificationResetsTheWidget() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(SleepAppWidgetProviderX4.class, R.layout.sleep_app_widget_x4);
        View shown = startSleep(widgets, widget);


        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Exactly one notification is awaited, the one posted for the running sleep.
        Loop.until(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification running = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so its cancel
        // button can be clicked like a real view.
        View notification = running.contentView.apply(app, new FrameLayout(app));
        notification.findViewById(R.id.sleep_notification_cancel).performClick();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // After the cancel, the widget must show its start button again, hide the stop/cancel
        // layout and have no progress job left.
        Loop.until(() -> shown.findViewById(R.id.sleep_start_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shown.findViewById(R.id.sleep_stop_cancel_btn_layout).getVisibility());
        assertNull(progressJob(jobs, widget));
    }
}
