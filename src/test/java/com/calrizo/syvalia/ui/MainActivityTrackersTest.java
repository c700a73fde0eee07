/*
 * Runs the tracker flows against TrackerServers, which tearDown stops after each test. The first
 * test logs in through the launch screen and accepts the mobile data warning. It then builds
 * MainActivity from the Intent the launch screen starts and checks that TrackerJobService and
 * SyncNorleRaDataIntentService jobs are pending in the JobScheduler. The second test stores a baby
 * facts document and adds a baby three months old. It follows the main screen's baby tracker tile
 * to the dashboard, whose description shows the fact of the matching range.
 */
package com.calrizo.syvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garvinix.ContentSharedPrefHelper;
import com.jalbebex.norlera.dashboard.NorleRaDashBoardFrag;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;

import com.jalbebex.norlera.notification.TrackerJobService;
import com.jalbebex.norlera.util.SyncNorleRaDataIntentService;
import com.obbefen.registration.LaunchScreenActivity;
import com.syvalia.R;
import com.syvalia.testing.Loop;
import com.syvalia.testing.TrackerServers;
import com.syvalia.stubs.cloud.TrackerEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Login opens the main screen, which syncs the trackers of the account's babies, sets their growth reminders and fetches the baby facts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTrackersTest {
    /**
     * Created inside each test; tearDown stops it.
     */
    private TrackerServers servers;

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void loginStartsTheTrackerSyncAndTheGrowthReminders() throws Exception {
        servers = new TrackerServers();
        // The birth date is four months before today, written in dd-MM-yyyy.
        servers.babyProfile("mum", "Mia", LocalDate.now().minusMonths(4).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.btn_login).performClick();
        // The login form appears only after the first button, so its fields are waited for before
        // being filled.
        Loop.until(() -> launch.findViewById(R.id.et_loginname) != null);
        ((EditText) launch.findViewById(R.id.et_loginname)).setText("mum@example.com");
        ((EditText) launch.findViewById(R.id.et_login_password)).setText("secret1");
        launch.findViewById(R.id.btn_login_btn).performClick();
        // On mobile data (Robolectric's network) the data warning comes first.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesanddontask).performClick();
        // A one-element array lets the lambda keep the Intent it finds, polling until the launch
        // screen has started an activity.
        Intent[] main = new Intent[1];
        Loop.until(() -> (main[0] = shadowOf(launch).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());

        // Built from the launch screen's own Intent so it gets the extras login set.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        JobScheduler jobs = activity.getApplicationContext().getSystemService(JobScheduler.class);
        Loop.until(() -> jobs.getAllPendingJobs().stream().anyMatch(
                j -> j.getService().getClassName().equals(TrackerJobService.class.getName())));
        // The list is read again after the wait and printed in the assertion message if the sync
        // job is missing.
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertTrue(pending.toString(), pending.stream().anyMatch(
                j -> j.getService().getClassName().equals(SyncNorleRaDataIntentService.class.getName())));
    }

    @Test
    public void babyFactsOfTheBabysAgeShowOnTheTrackerDashboard() throws Exception {
        servers = new TrackerServers();
        // The facts are grouped by ranges 0-6, 6-12 and 12-24; the baby added three months back
        // falls in 0-6, so only that range's fact is expected.
        servers.cloud.store.put(TrackerEndpoints.BABY_FACTS, "{\"versionNo\":\"1\",\"data\":["
                + "{\"range\":\"0-6\",\"facts\":[\"Babies smile at six weeks\"]},"
                + "{\"range\":\"6-12\",\"facts\":[\"First teeth\"]},{\"range\":\"12-24\",\"facts\":[\"First words\"]}]}");
        servers.baby("Mia", LocalDate.now().minusMonths(3).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen downloads the published facts.
        Loop.until(() -> ContentSharedPrefHelper.getInstance().getLong("BABY_FACTS_TIME", -1) != -1);

        // The grid of tiles is waited for, then the baby tracker tile is found by comparing each
        // tile's name with the baby_tracker string.
        Loop.until(() -> main.findViewById(R.id.non_connected_grid_view) != null);
        GridView tiles = main.findViewById(R.id.non_connected_grid_view);
        int tracker = 0;
        while (!main.getString(R.string.baby_tracker).equals(((NonConnectedDeviceList) tiles.getAdapter().getItem(tracker)).getName())) tracker++;
        // The tile's child view at that index is passed, with tracker as both position and id.
        tiles.performItemClick(tiles.getChildAt(tracker), tracker, tracker);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The dashboard activity is built from the Intent the tile click started.
        NorleRaLaunchActivity launch = Robolectric.buildActivity(NorleRaLaunchActivity.class, opened).setup().get();
        Loop.until(() -> launch.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content) instanceof NorleRaDashBoardFrag);
        View dashboard = launch.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content).getView();
        TextView fact = dashboard.findViewById(R.id.description);
        // isShown needs the view and its parents visible, so the fact must be on screen, not only
        // set.
        Loop.until(() -> fact.isShown() && "Babies smile at six weeks".contentEquals(fact.getText()));
    }
}
