package com.jalbebex.norlera.feeding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.util.CommonUtil;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.feedingtracker.FeedingData;
import com.jalbebex.framework.norlera.feedingtracker.FeedingViewModel;
import com.jalbebex.framework.norlera.babyprofile.viewmodel.BabyProfileViewModel;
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

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** A solid feed entered on the add screen of the feeding tracker is stored through AppSync. */
@RunWith(RobolectricTestRunner.class)
public class FeedingAddEditFragmentTest {
    private TrackerServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
    }

    @After
    public void tearDown() {
        // The profile repositories the screens built keep this test's server: drop them.
        new BabyProfileViewModel(RuntimeEnvironment.getApplication()).dropDataBase();
        servers.stop();
    }

    @Test
    public void solidFeedIsAdded() throws Exception {
        String profile = UUID.randomUUID().toString();
        CommonUtil.setSettingValue(RuntimeEnvironment.getApplication(), "selected_profile", profile);
        FeedingTrackerActivity activity = Robolectric.buildActivity(FeedingTrackerActivity.class).setup().get();
        activity.onSwitchFragemnt(FeedingAddEditFragment.newInstance(0, 0, "Noah", "01-03-2025"), true, null);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.feeding_solid_btn).performClick();
        activity.findViewById(R.id.fruit).performClick();
        activity.findViewById(R.id.rice).performClick();
        activity.findViewById(R.id.feeding_save).performClick();

        FeedingViewModel viewModel = new FeedingViewModel(RuntimeEnvironment.getApplication());
        List<FeedingData>[] stored = new List[1];
        Loop.until(() -> {
            stored[0] = viewModel.getFeedingDataForProfile(profile, false, 10, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                    .timeout(10, TimeUnit.SECONDS).blockingFirst().getFeedingDataList();
            return stored[0] != null && !stored[0].isEmpty();
        });
        assertEquals("Solid", stored[0].get(0).getType());
        assertEquals("Fruits,Rice", stored[0].get(0).getSubType());
        // Once saved, the add screen closes (and its progress dialog with it).
        Loop.until(() -> !(activity.getSupportFragmentManager().findFragmentById(R.id.feeding_content) instanceof FeedingAddEditFragment));
    }
}
