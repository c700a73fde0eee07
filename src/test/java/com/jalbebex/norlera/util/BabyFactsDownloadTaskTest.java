/*
 * Robolectric tests of the baby-facts download task against a stub cloud server. Each test puts a
 * body (or nothing) under the facts endpoint, runs the task through `download`, and inspects the
 * shared preferences. In those preferences the download URL is the key of the stored JSON, and
 * "0_6_INDEX" is the position kept for the "0_6" range.
 */
package com.jalbebex.norlera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.garvinix.ContentSharedPrefHelper;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.TrackerEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Baby facts kept on first download, replaced on a new version only, dropped when unavailable. */
@RunWith(RobolectricTestRunner.class)
public class BabyFactsDownloadTaskTest {
    private CloudServer server;
    private String url;
    private final ContentSharedPrefHelper prefs = ContentSharedPrefHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // The same string is both the download address and the preference key that holds the
        // stored facts.
        url = server.url() + "/baby-facts/babyfacts.json";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void download() throws Exception {
        BabyFactsDownloadTask task = new BabyFactsDownloadTask(prefs);
        task.execute(url);
        // Polls up to 400 times, 10 ms apart (about 4 s), idling the main looper so the task's
        // main-thread completion can run. It returns after the last round whether or not the task
        // finished.
        for (int i = 0; i < 400 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a body with one version and one "0_6" range holding one fact. For example, facts("1",
     * "x") gives {"versionNo":"1","data":[{"range":"0_6","facts":["x"]}]}.
     */
    private static String facts(String version, String fact) {
        return "{\"versionNo\":\"" + version + "\",\"data\":[{\"range\":\"0_6\",\"facts\":[\"" + fact + "\"]}]}";
    }

    @Test
    public void newVersionReplacesFactsAndResetsTheirIndexes() throws Exception {
        server.store.put(TrackerEndpoints.BABY_FACTS, facts("1", "Babies sleep a lot"));
        download();
        assertTrue(prefs.getString(url, "").contains("Babies sleep a lot"));
        // A nonzero index shows whether a later download resets it.
        prefs.putInt("0_6_INDEX", 3);

        // Same version number: both the old text and the index of 3 must survive.
        server.store.put(TrackerEndpoints.BABY_FACTS, facts("1", "Same version, other text"));
        download();
        assertTrue(prefs.getString(url, "").contains("Babies sleep a lot"));
        assertEquals(3, prefs.getInt("0_6_INDEX", 0));

        // A new version must replace the text and reset the range index to 0.
        server.store.put(TrackerEndpoints.BABY_FACTS, facts("2", "Babies smile at six weeks"));
        download();
        assertTrue(prefs.getString(url, "").contains("six weeks"));
        assertEquals(0, prefs.getInt("0_6_INDEX", 0));
    }

    @Test
    public void anAnswerWithoutAVersionKeepsTheStoredFacts() throws Exception {
        prefs.putString(url, facts("1", "old"));
        // An empty JSON object has no version, so the stored facts must stay.
        server.store.put(TrackerEndpoints.BABY_FACTS, "{}");
        download();
        assertTrue(prefs.getString(url, "").contains("old"));
    }

    @Test
    public void unavailableFactsAreDropped() throws Exception {
        prefs.putString(url, facts("1", "old"));
        // Nothing is put on the server, and the stored facts must be removed: the read returns the
        // null default.
        download();
        assertNull(prefs.getString(url, null));
    }
}
