/*
 * Tests GrowthViewModel against TrackerServers stub servers started for each test, with
 * measurements addressed by baby id and epoch. Writes answer a Boolean, and reads answer a
 * measurement or a list, each taken through TrackerServers.first. NETWORK_ONLY reads show what the
 * server stored. A CACHE_ONLY read after the delete shows that the client cache follows local
 * writes.
 */
package com.jalbebex.framework.norlera.growthtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.apollographql.apollo.exception.ApolloException;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.syvalia.testing.TrackerServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Growth measurements added, edited and deleted through the view model, the AppSync client and its server. */
@RunWith(RobolectricTestRunner.class)
public class GrowthViewModelTest {
    private TrackerServers servers;
    private GrowthViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        viewModel = new GrowthViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        viewModel.clearGrowthRepoInstance();
        servers.stop();
    }

    /**
     * Reads a single measurement of baby1 from the server; the answer is null when nothing is
     * stored at that epoch.
     */
    private GrowthData fromServer(int epoch) throws InterruptedException {
        return TrackerServers.first(viewModel.getGrowthData("baby1", epoch, TrackerUtil.ResponseType.NETWORK_ONLY));
    }

    @Test
    public void growthIsAddedEditedListedAndDeleted() throws Exception {
        // Arguments after the baby id and epoch are height, weight, head size and notes, as the
        // getters below read them back.
        assertTrue(TrackerServers.first(viewModel.addGrowthItem("baby1", 1000, 52.5, 3.4, 35, "birth")));
        GrowthData birth = fromServer(1000);
        assertEquals(52.5, birth.getmHeight(), 0.001);
        assertEquals(3.4, birth.getmWeight(), 0.001);
        assertEquals(35, birth.getmHeadSize(), 0.001);
        assertEquals("birth", birth.getmNotes());

        // The same epoch, so the update replaces the entry, and weight 3.4 becomes 3.5.
        assertTrue(TrackerServers.first(viewModel.updateGrowthItem("baby1", 1000, 53, 3.5, 35.5, "birth")));
        assertEquals(3.5, fromServer(1000).getmWeight(), 0.001);

        // Notes may be null.
        assertTrue(TrackerServers.first(viewModel.addGrowthItem("baby1", 9000, 60, 5, 38, null)));
        // The range 0 to 5000 includes only the entry at 1000, whose height reads as the updated
        // 53.
        List<GrowthData> early = TrackerServers.first(viewModel.getGrowthDataForProfileByDate("baby1", false, 0, 5000, 0, null,
                TrackerUtil.ResponseType.NETWORK_ONLY));
        assertEquals(1, early.size());
        assertEquals(53, early.get(0).getmHeight(), 0.001);

        assertTrue(TrackerServers.first(viewModel.deleteGrowthItem("baby1", 1000)));
        assertNull(fromServer(1000));
        // After the delete, the cache alone lists only the entry at 9000, height 60.
        List<GrowthData> timeline = viewModel.getGrowthDataForProfile("baby1", false, 100, null, TrackerUtil.ResponseType.CACHE_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getGrowthDataList();
        assertEquals(1, timeline.size());
        assertEquals(60, timeline.get(0).getmHeight(), 0.001);
    }

    @Test
    public void aTimelineReadWithTheServerDownEndsInAnError() {
        String stopped = servers.appSync.url();
        servers.appSync.stop();
        // Points the client at the stopped server's URL, so the NETWORK_ONLY read fails and must
        // end in an ApolloException within 10 s.
        System.setProperty(AWSAppSyncClient.SERVER_URL_SETTING, stopped);
        viewModel.getGrowthDataForProfile("baby1", false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .test().awaitDone(10, TimeUnit.SECONDS).assertError(ApolloException.class);
    }
}
