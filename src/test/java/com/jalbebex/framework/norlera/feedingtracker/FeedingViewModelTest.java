/*
 * Tests FeedingViewModel against TrackerServers stub servers started for each test, with feeds
 * addressed by baby id and epoch. Writes answer a Boolean, and reads answer a feed or a list, each
 * taken through TrackerServers.first. NETWORK_ONLY reads show the server's data, and CACHE_ONLY
 * reads show what the client cache holds after local writes. Breast feeds are checked on their
 * left and right times, bottle feeds on their sub type and quantity.
 */
package com.jalbebex.framework.norlera.feedingtracker;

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

/** Feeds added, edited and deleted through the view model, the AppSync client and its server. */
@RunWith(RobolectricTestRunner.class)
public class FeedingViewModelTest {
    private TrackerServers servers;
    private FeedingViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        viewModel = new FeedingViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        viewModel.clearFeedingRepoInstance();
        servers.stop();
    }

    /**
     * Reads a single feed of baby1 from the server; the answer is null once nothing is stored at
     * that epoch.
     */
    private FeedingData fromServer(int epoch) throws InterruptedException {
        return TrackerServers.first(viewModel.getFeedingData("baby1", epoch, TrackerUtil.ResponseType.NETWORK_ONLY));
    }

    @Test
    public void feedIsAddedEditedListedAndDeleted() throws Exception {
        // The 500 and 400 passed here come back as the left and right times.
        assertTrue(TrackerServers.first(viewModel.addFeedingItem(
                new FeedingData(1000, "baby1", "Breast", null, 0, 900, 500, 400, null, "calm"))));
        FeedingData breast = fromServer(1000);
        assertEquals("Breast", breast.getType());
        assertEquals(500, breast.getLeftTime());
        assertEquals(400, breast.getRightTime());
        assertEquals("calm", breast.getNotes());

        // An update at the same epoch replaces the whole feed: the breast feed becomes a Formula
        // bottle of quantity 4.
        assertTrue(TrackerServers.first(viewModel.updateFeedingItem(
                new FeedingData(1000, "baby1", "Bottle", "Formula", 4, 0, 0, 0, null, "calm"))));
        FeedingData bottle = fromServer(1000);
        assertEquals("Bottle", bottle.getType());
        assertEquals("Formula", bottle.getSubType());
        assertEquals(4, bottle.getQuantity(), 0.01);

        // The short constructor takes only the epoch, the baby id and the type.
        assertTrue(TrackerServers.first(viewModel.addFeedingItem(new FeedingData(9000, "baby1", "Solid"))));
        // The range 0 to 5000 holds the feed at 1000 but not the one at 9000, so the single result
        // is the updated bottle feed.
        List<FeedingData> day = TrackerServers.first(viewModel.getFeedingDataForProfileByDate("baby1", false, 0, 5000, 0, null,
                TrackerUtil.ResponseType.NETWORK_ONLY));
        assertEquals(1, day.size());
        assertEquals("Bottle", day.get(0).getType());

        assertTrue(TrackerServers.first(viewModel.deleteFeedingItem("baby1", 1000)));
        assertNull(fromServer(1000));
        // After the delete of 1000, the cache alone already lists only the Solid feed at 9000.
        List<FeedingData> timeline = viewModel.getFeedingDataForProfile("baby1", false, 100, null, TrackerUtil.ResponseType.CACHE_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getFeedingDataList();
        assertEquals(1, timeline.size());
        assertEquals("Solid", timeline.get(0).getType());
    }

    @Test
    public void aTimelineReadWithTheServerDownEndsInAnError() {
        String stopped = servers.appSync.url();
        servers.appSync.stop();
        // Points the client at the stopped server's URL, so the NETWORK_ONLY read cannot connect.
        System.setProperty(AWSAppSyncClient.SERVER_URL_SETTING, stopped);
        // The read must end in an ApolloException within 10 s.
        viewModel.getFeedingDataForProfile("baby1", false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY)
                .test().awaitDone(10, TimeUnit.SECONDS).assertError(ApolloException.class);
    }
}
