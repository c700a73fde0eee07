/*
 * Robolectric tests of the feeding home-screen widgets against fake tracker servers. The
 * `QueuedWork` shadow records every intent enqueued to the job scheduler. `runQueuedWork` replays
 * those intents through `TrackerWidgetJobIntentService` on a worker thread while the main looper
 * keeps running. The tests create widgets through the shadow widget manager, press their buttons,
 * and then check widget texts, scheduled jobs, stored feeds and started activities. `setUp`
 * empties the static queue and `tearDown` drops the database and repository instance, so each test
 * starts clean.
 */
package com.jalbebex.norlera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.norlera.feedingtracker.FeedingViewModel;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The feeding widgets show the latest feed, refresh on their schedule, and time a breast feed that is stored. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedingWidgetTest.QueuedWork.class)
public class FeedingWidgetTest {
    private TrackerServers servers;
    private String profile;

    /** Keeps the work the app queues for its job intent services, which the test then runs as Android would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so it survives across tests until `setUp` clears it.
         */
        public static final List<Intent> queued = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            // Records the work intent and then delegates to the normal scheduler shadow, so
            // enqueuing still behaves as usual.
            queued.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }

    @Before
    public void setUp() throws Exception {
        QueuedWork.queued.clear();
        servers = new TrackerServers();
        // The baby profile id as a string. It is the widget's profile extra and the seed of the
        // refresh job id.
        profile = servers.babyProfile("dad", "Noah").getBabyProfileId().toString();
    }

    @After
    public void tearDown() {
        new BabyProfileViewModel(RuntimeEnvironment.getApplication()).dropDataBase();
        new FeedingViewModel(RuntimeEnvironment.getApplication()).clearFeedingRepoInstance();
        servers.stop();
    }

    private static void runQueuedWork() throws InterruptedException {
        // Waits for queued work first, so the service never runs on an empty queue.
        Loop.until(() -> !QueuedWork.queued.isEmpty());
        TrackerWidgetJobIntentService service = Robolectric.buildService(TrackerWidgetJobIntentService.class).create().get();
        // As on Android, the work runs on a thread of its own while the main looper goes on.
        List<Intent> work = new ArrayList<>(QueuedWork.queued);
        QueuedWork.queued.clear();
        Thread worker = new Thread(() -> work.forEach(service::onHandleWork));
        worker.start();
        // The 20 s deadline is wall-clock time. Meanwhile each round advances the main looper by
        // 10 ms of test time and waits up to 10 ms for the worker.
        long end = System.currentTimeMillis() + 20000;
        while (worker.isAlive()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("work not done in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            worker.join(10);
        }
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetsShowTheLatestFeedAndTheirTimerSavesABreastFeed() throws Exception {
        FeedingViewModel feeds = new FeedingViewModel(RuntimeEnvironment.getApplication());
        // The feed is dated 7200 s ago, so the widgets are expected to read "2 hours".
        assertTrue(TrackerServers.first(feeds.addFeedingItem(new FeedingData((int) (System.currentTimeMillis() / 1000) - 7200, profile, "Solid"))));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Creating the widgets makes their providers enqueue the work that fills them.
        int large = widgets.createWidget(FeedingAppWidgetProviderX4.class, R.layout.feeding_app_widget_x4);
        int small = widgets.createWidget(FeedingAppWidgetProviderX2.class, R.layout.feeding_app_widget_x2);
        runQueuedWork();
        Loop.until(() -> text(widgets.getViewFor(large), R.id.feeding_widget_time_text).contains("2 hours"));
        Loop.until(() -> text(widgets.getViewFor(small), R.id.feeding_widget_time_text).contains("2 hours"));

        // Every quarter of an hour the scheduled job fetches again.
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // The refresh job's id is the profile UUID's hash plus 1928, and it must wait at least 15
        // minutes (900000 ms).
        JobInfo refresh = jobs.getPendingJob(UUID.fromString(profile).hashCode() + 1928);
        assertEquals(15 * 60_000L, refresh.getMinLatencyMillis());
        FeedingWidgetDataUpdateJobService job = Robolectric.buildService(FeedingWidgetDataUpdateJobService.class).create().get();
        // Starting the job with the refresh job's id and extras must enqueue exactly the work
        // carrying this profile's id.
        job.onStartJob(new JobParameters(null, null, refresh.getId(), refresh.getExtras(), null, null, 0, false, false, false, null, null, null));
        assertEquals(profile, QueuedWork.queued.get(0).getStringExtra("widget_profile_id_feeding"));
        QueuedWork.queued.clear();

        // The left side timed on the large widget for three minutes, then saved.
        widgets.getViewFor(large).findViewById(R.id.feeding_left_btn).performClick();
        Loop.until(() -> text(widgets.getViewFor(large), R.id.feeding_left_btn).equals("Pause"));
        // Robolectric's `SystemClock.sleep` advances the test clock by three minutes without real
        // waiting.
        SystemClock.sleep(180_000);
        widgets.getViewFor(large).findViewById(R.id.feeding_save_btn).performClick();
        runQueuedWork();
        // A one-element array lets the polling lambda keep the list it fetched.
        List<FeedingData>[] stored = new List[1];
        Loop.until(() -> (stored[0] = feeds.getFeedingDataForProfile(profile, false, 10, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getFeedingDataList()).size() == 2);
        // The newest feed comes first: a breast feed with 180 s on the left side, next to the
        // earlier solid feed.
        assertEquals("Breast", stored[0].get(0).getType());
        assertEquals(180, stored[0].get(0).getLeftTime());
    }

    @Test
    public void theWidgetIsUpdatedByTheTimeItsWorkEnds() throws Exception {
        FeedingViewModel feeds = new FeedingViewModel(RuntimeEnvironment.getApplication());
        assertTrue(TrackerServers.first(feeds.addFeedingItem(new FeedingData((int) (System.currentTimeMillis() / 1000) - 7200, profile, "Solid"))));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int large = widgets.createWidget(FeedingAppWidgetProviderX4.class, R.layout.feeding_app_widget_x4);

        // The job ends when its work returns; the widget must then already show the latest feed.
        runQueuedWork();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(widgets.getViewFor(large), R.id.feeding_widget_time_text).contains("2 hours"));
    }

    @Test
    public void aPausedBottleFeedIsSavedWithTheTimeItRan() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int large = widgets.createWidget(FeedingAppWidgetProviderX4.class, R.layout.feeding_app_widget_x4);
        // Waits until the widget shows the profile name, so it is bound to the profile before the
        // timer buttons are used.
        Loop.until(() -> text(widgets.getViewFor(large), R.id.feeding_profile_name).equals("Noah"));

        // Timed for three minutes, paused for two, then saved: three minutes go to the bottle screen.
        widgets.getViewFor(large).findViewById(R.id.feeding_bottle_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SystemClock.sleep(180_000);
        // Pausing must flip the button to "Resume". The two minutes that follow are paused time.
        widgets.getViewFor(large).findViewById(R.id.feeding_bottle_pause_btn).performClick();
        Loop.until(() -> text(widgets.getViewFor(large), R.id.feeding_bottle_pause_btn).equals("Resume"));
        SystemClock.sleep(120_000);
        widgets.getViewFor(large).findViewById(R.id.feeding_bottle_save_btn).performClick();
        Intent[] opened = new Intent[1];
        Loop.until(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Only the 180000 ms of running time reaches the bottle screen; the 120000 ms paused are
        // left out.
        assertEquals(180_000L, opened[0].getLongExtra("bottle_feeding_time", 0));
    }
}
