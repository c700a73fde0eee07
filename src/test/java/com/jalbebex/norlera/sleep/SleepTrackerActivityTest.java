package com.jalbebex.norlera.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
import com.jalbebex.framework.norlera.sleeptracker.SleepData;
import com.jalbebex.framework.norlera.sleeptracker.SleepMetaData;
import com.jalbebex.framework.norlera.sleeptracker.SleepViewModel;
import com.jalbebex.norlera.dashboard.NorleRaDashBoardFrag;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The sleep tracker, opened from the tracker dashboard: a sleep started and stopped, rated and saved. */
@RunWith(RobolectricTestRunner.class)
public class SleepTrackerActivityTest {
    private TrackerServers servers;
    private String baby;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        baby = servers.baby("Mia", "2025-01-10");
    }

    @After
    public void tearDown() {
        new BabyProfileViewModel(RuntimeEnvironment.getApplication()).dropDataBase();
        new SleepViewModel(RuntimeEnvironment.getApplication()).clearSleepRepoInstance();
        servers.stop();
    }

    static List<SleepMetaData> stored(String baby) {
        SleepViewModel viewModel = new SleepViewModel(RuntimeEnvironment.getApplication());
        List<SleepMetaData> sleeps = new ArrayList<>();
        for (SleepData day : viewModel.getSleepDataForProfile(baby, false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getSleepTrackerDataList()) {
            List<SleepMetaData> of = SleepTrackerUtil.getSleepMetaDataListFromString(day.getSleepMetaDataString());
            if (of != null) sleeps.addAll(of);
        }
        return sleeps;
    }

    @Test
    public void sleepIsStartedStoppedAndSavedFromTheDashboard() throws Exception {
        NorleRaLaunchActivity launch = Robolectric.buildActivity(NorleRaLaunchActivity.class).setup().get();
        Loop.until(() -> launch.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content) instanceof NorleRaDashBoardFrag);
        View dashboard = launch.getSupportFragmentManager().findFragmentById(R.id.baby_dashboard_content).getView();
        Loop.until(() -> "Mia".contentEquals(((TextView) dashboard.findViewById(R.id.baby_name)).getText()));
        dashboard.findViewById(R.id.sleep_tracker).performClick();
        Intent opened = shadowOf(launch).getNextStartedActivity();
        assertEquals(SleepTrackerActivity.class.getName(), opened.getComponent().getClassName());

        SleepTrackerActivity activity = Robolectric.buildActivity(SleepTrackerActivity.class, opened).setup().get();
        Loop.until(() -> activity.findViewById(R.id.quick_track_view).isShown());
        activity.findViewById(R.id.quick_track_view).performClick();
        activity.findViewById(R.id.sleep_start).performClick();
        assertTrue(activity.findViewById(R.id.sleep_stop).isShown());
        activity.findViewById(R.id.sleep_stop).performClick();
        ((android.widget.RatingBar) activity.findViewById(R.id.sleep_rating)).setRating(4);
        activity.findViewById(R.id.sleep_stop).performClick();

        Loop.until(() -> !stored(baby).isEmpty());
        SleepMetaData sleep = stored(baby).get(0);
        assertEquals(60, sleep.getEndEpochValue() - sleep.getStartEpochValue());
        RecyclerView timeline = activity.findViewById(R.id.tracker_dashboard_recyclerview);
        Loop.until(() -> timeline.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sleep_start).getVisibility());
    }
}
