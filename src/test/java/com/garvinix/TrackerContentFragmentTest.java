/*
 * Hosts TrackerContentFragment for the feeding tracker in a bare AppCompatActivity. It checks that
 * the fragment lists the feeding video feed from the stub server and starts
 * TrackerContentVideoActivity for a tapped video. VIDEOS is an Atom feed with two entries, and
 * only the first carries view statistics. The started intent's extras are the video id, the full
 * video list and the tracker type, and they are used to build the video screen and check it. The
 * second test detaches and reattaches the fragment to check that its list and clicks still work
 * after the view is recreated.
 */
package com.garvinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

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

/** A tracker's tips: its video feed is listed, and a tapped video opens the video screen. */
@RunWith(RobolectricTestRunner.class)
public class TrackerContentFragmentTest {

    /**
     * Two entries: v1, with 42 views in its media group, and v2, with no media group. The feed's
     * author name Feeding is what the list shows as the provider.
     */
    static final String VIDEOS = "<?xml version=\"1.0\"?><feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\""
            + " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns=\"http://www.w3.org/2005/Atom\">"
            + "<author><name>Feeding</name></author>"
            + "<entry><yt:videoId>v1</yt:videoId><title>Latching</title><media:group>"
            + "<media:community><media:statistics views=\"42\"/></media:community></media:group></entry>"
            + "<entry><yt:videoId>v2</yt:videoId><title>Burping</title></entry></feed>";

    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        // The feed cache is one for the process: start each test without cached feeds.
        ContentSharedPrefHelper.getInstance().clear();
        // Served at the path the feeding type reads.
        AudioContentEndpoints.feeds(server).put("feeds/videos/feeding", VIDEOS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void feedingTipsListVideosAndOpenTheTappedOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A plain FrameLayout becomes the content, and the fragment is added to
        // android.R.id.content.
        activity.setContentView(new android.widget.FrameLayout(activity));
        // commitNow adds the fragment synchronously, so its view exists before the list lookup.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TrackerContentFragment.newInstance(TrackerContentFragment.FEEDING_CONTENT_TYPE))
                .commitNow();
        RecyclerView list = activity.findViewById(R.id.list);
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // The layout creates the view holders that the lookups below need.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);

        // The only feed: two videos, no loading row.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Latching", ((TextView) first.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("Feeding", ((TextView) first.itemView.findViewById(R.id.provider)).getText().toString());

        // Tapping the second row starts the video screen for v2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackerContentVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v2", intent.getStringExtra("VIDEO_ID"));
        // Both videos are passed, and the video screen lists them below the player.
        ArrayList<Video> videos = intent.getParcelableArrayListExtra("VIDEO_LIST");
        assertEquals(2, videos.size());
        assertEquals(TrackerContentFragment.FEEDING_CONTENT_TYPE, intent.getIntExtra("TRACKER_TYPE", -1));

        // The video screen: the tracker's title, the tapped video in the player, the feed below.
        TrackerContentVideoActivity screen = Robolectric.buildActivity(TrackerContentVideoActivity.class, intent).setup().get();
        // The title comes from the tracker type extra, here the feeding tips string.
        assertEquals(screen.getString(R.string.feeding_tips), screen.getSupportActionBar().getTitle().toString());
        android.webkit.WebView player = screen.findViewById(R.id.youtube_player_view);
        // The player is a WebView; the last URL it loaded must be the embed URL built from the id
        // v2.
        assertEquals(screen.getString(R.string.youtube_embed_url, "v2"), shadowOf(player).getLastLoadedUrl());
        RecyclerView others = screen.findViewById(R.id.recycler_view);
        // Both feed videos are listed below the player.
        assertEquals(2, others.getAdapter().getItemCount());
    }

    @Test
    public void tipsComeBackWithTheirViewAndStillOpen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TrackerContentFragment tips = TrackerContentFragment.newInstance(TrackerContentFragment.FEEDING_CONTENT_TYPE);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tips).commitNow();
        ParserTest.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount() > 0);

        // The view is destroyed and made again, as when the user comes back from the back stack.
        activity.getSupportFragmentManager().beginTransaction().detach(tips).commitNow();
        // Attaching rebuilds the view, so the list is looked up again; the old one was destroyed
        // by the detach.
        activity.getSupportFragmentManager().beginTransaction().attach(tips).commitNow();
        RecyclerView list = activity.findViewById(R.id.list);
        // The new list's adapter is filled again after the view is recreated.
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 opens v1, showing that the new rows have working click handlers.
        assertEquals("v1", shadowOf(activity).getNextStartedActivity().getStringExtra("VIDEO_ID"));
    }
}
