package com.garvinix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.garvinix.ContentSharedPrefHelper;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.stubs.cloud.AudioContentEndpoints;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** A feed is fetched from the content server and cached under its link; a missing one is an error. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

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

    @Test
    public void fetchedFeedIsCachedUnderItsLinkAndMissingFeedFails() {
        AudioContentEndpoints.feeds(server).put("feeds/rss/baby-care", FeedParsersTest.RSS);

        assertEquals("done", fetch("feeds/rss/baby-care"));
        assertEquals(FeedParsersTest.RSS, ContentSharedPrefHelper.getInstance().getString("feeds/rss/baby-care", null));

        assertEquals("error", fetch("feeds/rss/none"));
        assertNull(ContentSharedPrefHelper.getInstance().getString("feeds/rss/none", null));
    }

    /** Runs a Parser on the link and returns how it ended. */
    static String fetch(String link) {
        List<String> result = new ArrayList<>();
        Parser parser = new Parser();
        parser.addOnTaskCompleteListener(new Parser.OnTaskCompleted() {
            @Override
            public void onTaskCompleted() {
                result.add("done");
            }

            @Override
            public void onError() {
                result.add("error");
            }
        });
        parser.execute(link);
        idleUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    /** Lets background work and the main looper run until the condition holds (10 s at most). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
