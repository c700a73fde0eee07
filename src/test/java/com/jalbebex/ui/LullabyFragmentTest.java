/*
 * Runs LullabyFragment against stub cloud and camera servers. setUp starts a CloudServer, points
 * the API config at it, adds a stub camera and a device record under key1, and stores that key as
 * the portal token. tearDown stops the server and clears the cameras, so each test starts empty.
 * show and row are shared with the other lullaby tests: show hosts a fragment and returns its
 * media list, and row lays that list out and finds a row by its title.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.parser.ParserTest;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.model.MediaContent;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Lullabies on a camera: the camera's list is shown, and a tap plays or stops one on it. */
@RunWith(RobolectricTestRunner.class)
public class LullabyFragmentTest {

    /**
     * Registration id reused across the lullaby tests for the stub camera and its device record.
     */
    public static final String REG_ID = "01006654AABBCCDDEEFF";
    /**
     * Stored as the portal token; the stub cloud holds the device under this same key.
     */
    public static final String API_KEY = "key1";
    private CloudServer server;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        // The firmware version matches the one passed to newInstance in the tests.
        camera = Camera.add(REG_ID, "0066", "01.20.30");
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, API_KEY, device);
        HubbleApplication.AppConfig.putString("string_PortalToken", API_KEY);
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    /** Shows the fragment in an activity and returns its laid-out media list. */
    static RecyclerView show(Fragment fragment) {
        // setup brings the host to resumed before the fragment is added, and commitNow creates the
        // fragment's view synchronously, so the list exists on return.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host.findViewById(R.id.media_list_rv);
    }

    static View row(RecyclerView list, String title) {
        // A RecyclerView creates child views only during layout. Measuring exactly 1000 by 4000
        // and laying out binds the rows that fit, so they can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Rows are matched on the exact media_name text.
            if (title.equals(((TextView) child.findViewById(R.id.media_name)).getText().toString())) return child;
        }
        // Fails the test when no laid-out row carries the title.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void playsAndStopsALullabyOnTheCamera() {
        LullabyFragment lullabies = LullabyFragment.newInstance(REG_ID, "01.20.30");
        RecyclerView list = show(lullabies);
        // The media screen hands over what the camera holds.
        List<MediaContent> onCamera = new ArrayList<>();
        // Each file the stub camera holds under type 00 becomes a MediaContent with that file and
        // that type.
        for (String file : camera.media.files("00")) {
            MediaContent content = new MediaContent();
            content.setFile(file);
            // The title is the file name before its first dot, so brahms_lullaby.mp3 gives
            // brahms_lullaby.
            content.setTitle(file.substring(0, file.indexOf('.')));
            content.setContentType("00");
            onCamera.add(content);
        }
        lullabies.setMediaList(onCamera, "00");
        // The stub camera holds two type 00 files, so two rows are expected.
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, "brahms_lullaby").findViewById(R.id.play_img).performClick();
        // Play reaches the camera asynchronously, so the test idles until the stub records a
        // playing file.
        ParserTest.idleUntil(() -> camera.media.playing != null);
        assertEquals("brahms_lullaby.mp3", camera.media.playing);
        assertEquals("00", camera.media.playingMode);

        // A second click on the same row stops playback.
        row(list, "brahms_lullaby").findViewById(R.id.play_img).performClick();
        ParserTest.idleUntil(() -> camera.media.playing == null);
        assertNull(camera.media.playing);
    }

    @Test
    public void aDownloadedLullabyGoneFromTheCameraLeavesTheList() {
        LullabyFragment lullabies = LullabyFragment.newInstance(REG_ID, "01.20.30");
        RecyclerView list = show(lullabies);
        MediaContent gone = new MediaContent();
        gone.setFile("rain.mp3");
        gone.setTitle("rain");
        gone.setContentType("10");
        // Content type 10 with isDelete set marks a download that the camera no longer holds.
        gone.setIsDelete(true);
        lullabies.setMediaList(new ArrayList<>(java.util.Collections.singletonList(gone)), "10");
        // The count is captured after setMediaList, so the check below is relative to what the
        // list showed.
        int shown = list.getAdapter().getItemCount();

        // Clicking play on the deleted entry removes its row and starts nothing on the camera.
        row(list, "rain").findViewById(R.id.play_img).performClick();
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() == shown - 1);
        assertEquals(shown - 1, list.getAdapter().getItemCount());
        assertNull(camera.media.playing);
    }
}
