/*
 * Drives nappy records through NappyViewModel against servers started by TrackerServers, one
 * add/edit/list/delete cycle and one clash test. Each step turns a returned observable into a
 * value with TrackerServers.first. Network-only reads show what the server holds. The closing
 * cache-only read shows what the local cache kept after the same calls. Each test gets a fresh
 * server set and view model, and tearDown clears the repository before the servers stop.
 */
package com.jalbebex.framework.norlera.nappytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

/** Nappies added, edited and deleted through the view model, the AppSync client and its server. */
@RunWith(RobolectricTestRunner.class)
public class NappyViewModelTest {
    private TrackerServers servers;
    private NappyViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        servers = new TrackerServers();
        viewModel = new NappyViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        viewModel.clearNappyRepoInstance();
        servers.stop();
    }

    /**
     * Reads one nappy by profile and epoch with NETWORK_ONLY, so the answer reflects the server
     * rather than the cache; the later null check relies on this.
     */
    private NappyData fromServer(int epoch) throws InterruptedException {
        return TrackerServers.first(viewModel.getNappyData("baby1", epoch, TrackerUtil.ResponseType.NETWORK_ONLY));
    }

    @Test
    public void nappyIsAddedEditedListedAndDeleted() throws Exception {
        assertTrue(TrackerServers.first(viewModel.addNappyData(new NappyData("baby1", 1000, "Wet"))));
        assertEquals("Wet", fromServer(1000).getType());

        // Same profile and epoch as the first add, so this edits that record, replacing type,
        // texture, colour and notes.
        assertTrue(TrackerServers.first(viewModel.updateNappyData(new NappyData("baby1", 1000, "Mixed", "Runny", "Yellow", "after nap"))));
        NappyData mixed = fromServer(1000);
        assertEquals("Mixed", mixed.getType());
        assertEquals("Runny", mixed.getTexture());
        assertEquals("Yellow", mixed.getColour());
        assertEquals("after nap", mixed.getNotes());

        assertTrue(TrackerServers.first(viewModel.addNappyData(new NappyData("baby1", 9000, "Dirty", "Firm", "Brown"))));
        // The 0 to 5000 range holds epoch 1000 but not 9000, so exactly the edited nappy is
        // expected.
        List<NappyData> day = TrackerServers.first(viewModel.getNappyDataByProfileAndDate("baby1", false, 0, 5000, 0, null,
                TrackerUtil.ResponseType.NETWORK_ONLY));
        assertEquals(1, day.size());
        assertEquals("Mixed", day.get(0).getType());

        assertTrue(TrackerServers.first(viewModel.deleteNappyData("baby1", 1000)));
        assertNull(fromServer(1000));
        // CACHE_ONLY with a 10 s timeout, so blockingFirst cannot hang; only epoch 9000 must
        // remain, which shows the delete also reached the cache.
        List<NappyData> timeline = viewModel.getNappyDataByProfile("baby1", false, 100, null, TrackerUtil.ResponseType.CACHE_ONLY)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getNappyDataList();
        assertEquals(1, timeline.size());
        assertEquals("Dirty", timeline.get(0).getType());
    }

    @Test
    public void aSecondNappyAtTheSameTimeIsRefusedAndKeepsTheFirst() throws Exception {
        assertTrue(TrackerServers.first(viewModel.addNappyData(new NappyData("baby1", 1000, "Wet"))));
        // A second add at the same profile and epoch 1000 reports false, and the server still
        // returns the first nappy's type.
        assertFalse(TrackerServers.first(viewModel.addNappyData(new NappyData("baby1", 1000, "Dirty", "Hard", "Green"))));
        assertEquals("Wet", fromServer(1000).getType());
    }
}
