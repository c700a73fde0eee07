/*
 * Drives sleep days through SleepViewModel against servers started by TrackerServers: add, edit,
 * range read, delete and a concurrent double add. Range reads go to the server with NETWORK_ONLY.
 * The timeline read uses CACHE_ONLY and shows what the local cache holds after the same calls.
 * Sleep data is given as a string and read back as UTF-8 bytes. tearDown clears the repository
 * before stopping the servers.
 */
package com.jalbebex.framework.norlera.sleeptracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.TrackerUtil;
import com.syvalia.testing.TrackerServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Sleep days added, edited and deleted through the view model, the AppSync client and its server. */
@RunWith(RobolectricTestRunner.class)
public class SleepViewModelTest {
    private TrackerServers servers;
    private SleepViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        viewModel = new SleepViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        viewModel.clearSleepRepoInstance();
        servers.stop();
    }

    /**
     * Server read of the profile's days whose date lies between from and to, unwrapped by
     * TrackerServers.first.
     */
    private List<SleepData> days(int from, int to) throws InterruptedException {
        return TrackerServers.first(viewModel.getSleepDataForProfileByDate("baby1", true, from, to, 0, null,
                TrackerUtil.ResponseType.NETWORK_ONLY));
    }

    @Test
    public void sleepIsAddedEditedListedAndDeleted() throws Exception {
        // Day starting at 86400 with sleep data "0011", plus heart rates and session metadata to
        // check that every field round-trips.
        SleepData night = new SleepData("baby1", 86400, "0011");
        night.setHeartRate(new int[]{120, 118});
        night.setSleepMetaDataString("{\"start\":86400,\"end\":90000}");
        assertTrue(TrackerServers.first(viewModel.addSleepItem(night)));
        // Day five sits outside every later 0 to 2*86400 range, so it survives the delete and is
        // the lone timeline entry.
        assertTrue(TrackerServers.first(viewModel.addSleepItem(new SleepData("baby1", 5 * 86400, "1"))));

        SleepData stored = days(0, 2 * 86400).get(0);
        assertEquals("0011", new String(stored.getSleepData(), StandardCharsets.UTF_8));
        assertArrayEquals(new int[]{120, 118}, stored.getHeartRate());
        assertEquals("{\"start\":86400,\"end\":90000}", stored.getSleepMetaDataString());

        // Same profile and date, so this replaces the day rather than adding a second one, as the
        // size of 1 below confirms.
        assertTrue(TrackerServers.first(viewModel.updateSleepItem(new SleepData("baby1", 86400, "0111"))));
        List<SleepData> day = days(0, 2 * 86400);
        assertEquals(1, day.size());
        assertEquals("0111", new String(day.get(0).getSleepData(), StandardCharsets.UTF_8));

        assertTrue(TrackerServers.first(viewModel.deleteSleepItem("baby1", 86400)));
        assertEquals(0, days(0, 2 * 86400).size());
        // Reads only the cache; after the delete just day five must be left there.
        List<SleepData> timeline = viewModel.getSleepDataForProfile("baby1", false, 100, null, TrackerUtil.ResponseType.CACHE_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getSleepTrackerDataList();
        assertEquals(1, timeline.size());
        assertEquals(5 * 86400, timeline.get(0).getSleepDate());
    }

    @Test
    public void twoDaysAddedAtOnceAreBothKeptInTheTimeline() throws Exception {
        // Both adds start before either result is awaited, so the two writes overlap; the cache
        // timeline must still hold both days.
        LiveData<Boolean> first = viewModel.addSleepItem(new SleepData("baby1", 86400, "1"));
        LiveData<Boolean> second = viewModel.addSleepItem(new SleepData("baby1", 2 * 86400, "0"));
        assertTrue(TrackerServers.first(first));
        assertTrue(TrackerServers.first(second));
        List<SleepData> timeline = viewModel.getSleepDataForProfile("baby1", false, 100, null, TrackerUtil.ResponseType.CACHE_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getSleepTrackerDataList();
        assertEquals(2, timeline.size());
    }
}
