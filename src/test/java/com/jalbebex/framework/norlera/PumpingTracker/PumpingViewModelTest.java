/*
 * Tests PumpingViewModel against TrackerServers stub servers, which are started anew for each
 * test. Every view-model call returns a stream, and TrackerServers.first turns it into a plain
 * value: writes answer a Boolean, reads answer a session or a list. Sessions are addressed by user
 * id and epoch. NETWORK_ONLY reads show what the server stored, and CACHE_ONLY reads show what the
 * client cache holds after local writes. tearDown clears the repository instance, stops the
 * servers and removes the server URL property that the failure tests set.
 */
package com.jalbebex.framework.norlera.PumpingTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Pumping sessions added, edited and deleted through the view model, the AppSync client and its server. */
@RunWith(RobolectricTestRunner.class)
public class PumpingViewModelTest {
    private TrackerServers servers;
    private PumpingViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        viewModel = new PumpingViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clears the repository instance along with the servers, so the next test's view model
        // does not start from this one's.
        viewModel.clearPumpingRepoInstance();
        servers.stop();
        // The server-down tests set this property; clearing it keeps their dead URL from reaching
        // later tests.
        System.clearProperty(AWSAppSyncClient.SERVER_URL_SETTING);
    }

    /**
     * Reads a single session of user u1 straight from the server; the answer is null when nothing
     * is stored at that epoch.
     */
    private PumpingData fromServer(int epoch) throws InterruptedException {
        return TrackerServers.first(viewModel.getPumpingData("u1", epoch, TrackerUtil.ResponseType.NETWORK_ONLY));
    }

    @Test
    public void sessionIsAddedEditedListedAndDeleted() throws Exception {
        // The stored total quantity is the sum of the two quantities: 2.5 + 1.5 = 4.0.
        assertTrue(TrackerServers.first(viewModel.addPumpingItem(new PumpingData(1000, "u1", 600, 2.5, 1.5, "night"))));
        PumpingData stored = fromServer(1000);
        assertEquals(600, stored.getTotalTime());
        assertEquals(4.0, stored.getTotalQuantity(), 0.01);
        assertEquals("night", stored.getNotes());

        // The same user and epoch, so the update replaces the session, and 900 and "morning" read
        // back.
        assertTrue(TrackerServers.first(viewModel.updatePumpingItem(new PumpingData(1000, "u1", 900, 3, 1.5, "morning"))));
        assertEquals(900, fromServer(1000).getTotalTime());
        assertEquals("morning", fromServer(1000).getNotes());

        assertTrue(TrackerServers.first(viewModel.addPumpingItem(new PumpingData(5000, "u1", 300, 1, 1))));
        // The range 0 to 4000 includes the session at 1000 but not the one at 5000, so exactly one
        // session is listed.
        List<PumpingData> day = TrackerServers.first(viewModel.getPumpingDataForProfileByDate("u1", false, 0, 4000, 0, null,
                TrackerUtil.ResponseType.NETWORK_ONLY));
        assertEquals(1, day.size());
        assertEquals(1000, day.get(0).getEpochValue());

        // After the delete, the read at epoch 1000 answers null rather than failing.
        assertTrue(TrackerServers.first(viewModel.deletePumpingItem("u1", 1000)));
        assertNull(fromServer(1000));
    }

    /**
     * Reads one page of u1's timeline with a 10 s limit. It stores the page's next token in
     * next[0] for the following call and returns the epochs in the order received.
     */
    private List<Integer> page(String token, int limit, TrackerUtil.ResponseType type, String[] next) {
        PumpingDataList page = viewModel.getPumpingDataForProfile("u1", false, limit, token, type)
                .timeout(10, TimeUnit.SECONDS).blockingFirst();
        next[0] = page.getNextToken();
        List<Integer> epochs = new ArrayList<>();
        for (PumpingData data : page.getPumpingList()) epochs.add(data.getEpochValue());
        return epochs;
    }

    @Test
    public void timelineIsPagedNewestFirstAndTheCacheFollowsLocalChanges() throws Exception {
        // Added out of order, so the page order below shows that the timeline is sorted newest
        // first.
        for (int epoch : new int[]{2000, 1000, 3000}) {
            assertTrue(TrackerServers.first(viewModel.addPumpingItem(new PumpingData(epoch, "u1", 60, 1, 1))));
        }
        String[] next = new String[1];
        // With limit 2 the first page holds 3000 and 2000 plus a token. The second page holds only
        // 1000, and the null token ends paging.
        assertEquals(Arrays.asList(3000, 2000), page(null, 2, TrackerUtil.ResponseType.NETWORK_ONLY, next));
        assertEquals(Arrays.asList(1000), page(next[0], 2, TrackerUtil.ResponseType.NETWORK_ONLY, next));
        assertNull(next[0]);

        assertTrue(TrackerServers.first(viewModel.deletePumpingItem("u1", 2000)));
        // A CACHE_ONLY read makes no server round trip, so the delete of 2000 must already show in
        // the cache, leaving 3000 and 1000.
        assertEquals(Arrays.asList(3000, 1000), page(null, 100, TrackerUtil.ResponseType.CACHE_ONLY, next));
    }

    @Test
    public void aSessionAtATakenTimeOrWithTheServerDownIsRefused() throws Exception {
        assertTrue(TrackerServers.first(viewModel.addPumpingItem(new PumpingData(1000, "u1", 600, 2, 1))));
        // A second add at the taken epoch 1000 is refused, and the first session's 600 stays.
        assertFalse(TrackerServers.first(viewModel.addPumpingItem(new PumpingData(1000, "u1", 60, 9, 9))));
        assertEquals(600, fromServer(1000).getTotalTime());

        // Stops the AppSync server and points the client at its now-dead URL through the system
        // property, so every call fails to connect.
        String stopped = servers.appSync.url();
        servers.appSync.stop();
        System.setProperty(AWSAppSyncClient.SERVER_URL_SETTING, stopped);
        // With the server down, writes answer false instead of throwing.
        assertFalse(TrackerServers.first(viewModel.addPumpingItem(new PumpingData(2000, "u1", 60, 1, 1))));
        assertFalse(TrackerServers.first(viewModel.deletePumpingItem("u1", 1000)));
    }

    @Test
    public void aTimelineReadWithTheServerDownEndsInAnError() {
        String stopped = servers.appSync.url();
        servers.appSync.stop();
        System.setProperty(AWSAppSyncClient.SERVER_URL_SETTING, stopped);
        // The NETWORK_ONLY read must end in an ApolloException within 10 s.
        viewModel.getPumpingDataForProfile("u1", false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .test().awaitDone(10, TimeUnit.SECONDS).assertError(ApolloException.class);
    }
}
