/*
 * Hosts VideosFragment in a bare AppCompatActivity with no remote config value for videos, so the
 * feed path comes from the list bundled with the app; the stub serves the shared VIDEOS feed at
 * that path. The test waits for both entries, lays the list out and taps the first row. It then
 * checks that the started intent names the video screen and carries the video id and the full
 * list.
 */
package com.garvinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.parser.FeedParsersTest;
import com.garvinix.parser.ParserTest;
import com.garvinix.parser.Video;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.R;
import com.syvalia.stubs.cloud.AudioContentEndpoints;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The feeds' videos: the development videos are listed and a tapped one opens the video screen. */
@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {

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
    public void developmentVideosAreListedAndOpen() {
        // No remote config value: the bundled video list names the feed.
        AudioContentEndpoints.feeds(server).put("feeds/videos/baby-development", FeedParsersTest.VIDEOS);
        // Hosting the fragment in a plain activity isolates it from the feeds screen.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, VideosFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.list);
        // Waits for both entries of the feed.
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // Exact specs make the RecyclerView create child views, so getChildAt has rows to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        assertEquals("First steps", ((TextView) first.findViewById(R.id.title)).getText().toString());

        // The intent names TrackerContentVideoActivity through its full class name.
        first.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("com.garvinix.TrackerContentVideoActivity", intent.getComponent().getClassName());
        // abc123 is the id of the first entry, the one tapped.
        assertEquals("abc123", intent.getStringExtra("VIDEO_ID"));
        ArrayList<Video> videos = intent.getParcelableArrayListExtra("VIDEO_LIST");
        assertEquals(2, videos.size());
    }
}
