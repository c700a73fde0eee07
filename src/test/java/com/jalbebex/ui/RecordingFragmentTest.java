/*
 * Checks a camera's recorded-messages fragment under Robolectric, against a stub cloud server that
 * lists the camera for the key keyRec. listGoodNight attaches the fragment to a host activity and
 * hands it a one-item media list directly, so the list needs no server reply. The tests then read
 * the RecyclerView's item count, tap Record and inspect the started intent, or type into the
 * search box. tearDown stops the server and clears the stub cameras.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.audiorecorder.AudioRecordActivity;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.model.MediaContent;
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
import java.util.Collections;

/** The camera's recorded messages: listed, and Record opens the recorder for that camera. */
@RunWith(RobolectricTestRunner.class)
public class RecordingFragmentTest {
    private static final String REG_ID = "010066K0AABBCCDDEE51";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        Camera.add(REG_ID, "0066", "01.20.30");
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "keyRec", device);
        // The token is the same key the device was added under, so the account the app sees holds
        // this camera.
        HubbleApplication.AppConfig.putString("string_PortalToken", "keyRec");
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    /** The recordings screen in host, given the camera's one message, good_night. */
    private static RecordingFragment listGoodNight(AppCompatActivity host) {
        // The second argument is the same string passed to Camera.add in setUp.
        RecordingFragment recordings = RecordingFragment.newInstance(REG_ID, "01.20.30");
        // commitNow builds the view synchronously, so the list and the buttons exist as soon as
        // this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recordings).commitNow();
        MediaContent message = new MediaContent();
        message.setFile("good_night.mp3");
        message.setTitle("good_night");
        message.setContentType("20");
        // The message's content type and the type passed with the list are both "20", so they
        // match.
        recordings.setMediaList(new ArrayList<>(Collections.singletonList(message)), "20");
        return recordings;
    }

    @Test
    public void recordingsAreListedAndRecordOpensTheRecorder() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        listGoodNight(host);
        androidx.recyclerview.widget.RecyclerView list = host.findViewById(R.id.media_list_rv);
        assertEquals(1, list.getAdapter().getItemCount());

        host.findViewById(R.id.record_transfer).performClick();
        // Robolectric records the intent instead of launching the recorder, so the next started
        // activity can be read back.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AudioRecordActivity.class.getName(), started.getComponent().getClassName());
        // The recorder learns which camera to use from the registration_id extra.
        assertEquals(REG_ID, started.getStringExtra("registration_id"));
    }

    @Test
    public void recordingsStayListedAfterATypedSearchLetterIsDeleted() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        listGoodNight(host);

        androidx.appcompat.widget.SearchView search = host.findViewById(R.id.search_view);
        // Types "g" and then clears the query; once the query is empty again, the list must still
        // show its one message.
        search.setQuery("g", false);
        search.setQuery("", false);
        androidx.recyclerview.widget.RecyclerView list = host.findViewById(R.id.media_list_rv);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
