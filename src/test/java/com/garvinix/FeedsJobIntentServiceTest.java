/*
 * Calls FeedsJobIntentService.onHandleWork directly and checks what it leaves in the process-wide
 * feed cache: the raw feed documents keyed by their paths, the config version and the current
 * article providers. remoteConfig writes values the way a config fetch would, and the other feed
 * tests in this package also use it. The single test makes three runs in order: a first fetch, a
 * repeat at the same version that fetches nothing, and a version change that fetches again.
 */
package com.garvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.garvinix.parser.FeedParsersTest;
import com.garvinix.parser.ParserTest;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.stubs.cloud.AudioContentEndpoints;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background job fetches the feeds that remote config names into the feed cache, once a day. */
@RunWith(RobolectricTestRunner.class)
public class FeedsJobIntentServiceTest {

    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        // The feed cache is one for the process: start each test without cached feeds.
        ContentSharedPrefHelper.getInstance().clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores remote config values as a fetch would. */
    static void remoteConfig(String key, String value) {
        // commit writes synchronously, so the value can be read as soon as this returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    @Test
    public void fetchesArticleAndVideoFeedsOncePerDay() {
        remoteConfig("baby_development_content_rss", "{\"version\":0.2,\"urls\":[\"Baby Care,feeds/rss/baby-care\"]}");
        remoteConfig("baby_development_content_youtube", "{\"urls\":[\"Growth,feeds/videos/growth\"]}");
        AudioContentEndpoints.feeds(server).put("feeds/rss/baby-care", FeedParsersTest.RSS);
        AudioContentEndpoints.feeds(server).put("feeds/videos/growth", FeedParsersTest.VIDEOS);
        // Only onCreate runs here; the test calls onHandleWork itself instead of enqueueing work.
        FeedsJobIntentService service = Robolectric.buildService(FeedsJobIntentService.class).create().get();

        service.onHandleWork(new Intent());
        ContentSharedPrefHelper cache = ContentSharedPrefHelper.getInstance();
        // Fetches finish asynchronously, so the test waits until both paths are cached.
        ParserTest.idleUntil(() -> cache.getString("feeds/rss/baby-care", null) != null
                && cache.getString("feeds/videos/growth", null) != null);
        assertEquals(FeedParsersTest.RSS, cache.getString("feeds/rss/baby-care", null));
        assertEquals(FeedParsersTest.VIDEOS, cache.getString("feeds/videos/growth", null));
        // The config's version 0.2 is stored as a float; the default of -1 would show that it is
        // missing.
        assertEquals(0.2f, cache.getFloat("VERSION", -1f), 0f);
        // Article providers are stored as names each followed by a comma.
        assertEquals("Baby Care,", cache.getString("CURRENT_ARTICLES", null));
        assertNotNull(cache.getString("feeds/rss/baby-care", null));

        // Within the day and at the same version nothing is fetched again.
        cache.remove("feeds/rss/baby-care");
        // With the cached feed removed, any fetch would show: the key staying null proves that
        // nothing was fetched again.
        service.onHandleWork(new Intent());
        // A single idle is enough, since no fetch is expected.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(null, cache.getString("feeds/rss/baby-care", null));

        // A new version fetches at once and forgets the chosen providers.
        cache.putString("SELECTED_FEEDS", "Baby Care,");
        // Version 0.3 differs from the stored 0.2, which makes the job fetch again at once.
        remoteConfig("baby_development_content_rss", "{\"version\":0.3,\"urls\":[\"Baby Care,feeds/rss/baby-care\"]}");
        service.onHandleWork(new Intent());
        ParserTest.idleUntil(() -> cache.getString("feeds/rss/baby-care", null) != null);
        assertEquals(FeedParsersTest.RSS, cache.getString("feeds/rss/baby-care", null));
        // The saved selection is dropped when the version changes.
        assertEquals(null, cache.getString("SELECTED_FEEDS", null));
        assertEquals(0.3f, cache.getFloat("VERSION", -1f), 0f);
    }
}
