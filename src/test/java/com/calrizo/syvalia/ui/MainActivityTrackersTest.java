package com.calrizo.syvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.widget.EditText;

import com.jalbebex.norlera.notification.TrackerJobService;
import com.jalbebex.norlera.util.SyncNorleRaDataIntentService;
import com.obbefen.registration.LaunchScreenActivity;
import com.syvalia.R;
import com.syvalia.testing.Loop;
import com.syvalia.testing.TrackerServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Login opens the main screen, which syncs the trackers of the account's babies and sets their growth reminders. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTrackersTest {
    private TrackerServers servers;

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void loginStartsTheTrackerSyncAndTheGrowthReminders() throws Exception {
        servers = new TrackerServers();
        servers.babyProfile("mum", "Mia", LocalDate.now().minusMonths(4).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.btn_login).performClick();
        Loop.until(() -> launch.findViewById(R.id.et_loginname) != null);
        ((EditText) launch.findViewById(R.id.et_loginname)).setText("mum@example.com");
        ((EditText) launch.findViewById(R.id.et_login_password)).setText("secret1");
        launch.findViewById(R.id.btn_login_btn).performClick();
        // On mobile data (Robolectric's network) the data warning comes first.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesanddontask).performClick();
        Intent[] main = new Intent[1];
        Loop.until(() -> (main[0] = shadowOf(launch).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        JobScheduler jobs = activity.getApplicationContext().getSystemService(JobScheduler.class);
        Loop.until(() -> jobs.getAllPendingJobs().stream().anyMatch(
                j -> j.getService().getClassName().equals(TrackerJobService.class.getName())));
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertTrue(pending.toString(), pending.stream().anyMatch(
                j -> j.getService().getClassName().equals(SyncNorleRaDataIntentService.class.getName())));
    }
}
