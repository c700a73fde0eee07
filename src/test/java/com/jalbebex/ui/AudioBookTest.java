/*
 * Tests the audiobook screens against a stub cloud server and a stub camera. setUp registers the
 * camera under the shared test API key, sets the portal token and adds two media entries with
 * content types 10 and 12. One case downloads a book from the library to the camera and then plays
 * it there. The other shows that a second AudioBookFragment lists books handed to an earlier one,
 * and that search keeps the matching row.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.parser.ParserTest;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.model.MediaContent;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.AudioContentEndpoints;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Audiobooks: the library lists the server's audiobooks, one goes to the camera and plays there. */
@RunWith(RobolectricTestRunner.class)
public class AudioBookTest {

    /**
     * Stub cloud server, fresh for each case.
     */
    private CloudServer server;
    /**
     * Stub camera that records downloaded files and the current playback per content type.
     */
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        camera = Camera.add(LullabyFragmentTest.REG_ID, "0066", "01.20.30");
        JsonObject device = new JsonObject();
        device.addProperty("registration_id", LullabyFragmentTest.REG_ID);
        DevicesEndpoints.addDevice(server, LullabyFragmentTest.API_KEY, device);
        HubbleApplication.AppConfig.putString("string_PortalToken", LullabyFragmentTest.API_KEY);
        // Of these two entries, the library test expects one row, the content-type 12 book.
        AudioContentEndpoints.media(server).add(LullabyLibraryFragmentTest.media("10", "rain"));
        AudioContentEndpoints.media(server).add(LullabyLibraryFragmentTest.media("12", "three_bears_AB"));
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    @Test
    public void downloadedAudiobookPlaysOnTheCamera() {
        RecyclerView library = LullabyFragmentTest.show(AudioBookLibraryFragment.newInstance(LullabyFragmentTest.REG_ID));
        // The list fills asynchronously, so the test idles until the single row appears.
        ParserTest.idleUntil(() -> library.getAdapter().getItemCount() == 1);
        assertEquals(1, library.getAdapter().getItemCount());
        LullabyFragmentTest.row(library, "three_bears_AB").findViewById(R.id.download_img).performClick();
        // Waits until the camera holds a file under content type 12.
        ParserTest.idleUntil(() -> !camera.media.files("12").isEmpty());
        assertEquals(Collections.singletonList("three_bears_AB.mp3"), camera.media.files("12"));

        AudioBookFragment books = AudioBookFragment.newInstance(LullabyFragmentTest.REG_ID, "01.20.30");
        RecyclerView list = LullabyFragmentTest.show(books);
        // The media screen hands over the camera's downloaded audiobooks.
        MediaContent book = new MediaContent();
        book.setFile("three_bears_AB.mp3");
        book.setTitle("three_bears");
        book.setContentType("12");
        books.setMediaList(Collections.singletonList(book), "12");
        LullabyFragmentTest.row(list, "three_bears").findViewById(R.id.play_img).performClick();
        // Playback is sent asynchronously, so the test waits until the camera reports a playing
        // file.
        ParserTest.idleUntil(() -> camera.media.playing != null);
        assertEquals("three_bears_AB.mp3", camera.media.playing);
        // The book must play in content-type 12 mode, not as a lullaby.
        assertEquals("12", camera.media.playingMode);
    }

    @Test
    public void searchFindsAnAudiobookListedFromTheCache() {
        AudioBookFragment first = AudioBookFragment.newInstance(LullabyFragmentTest.REG_ID, "01.20.30");
        LullabyFragmentTest.show(first);
        MediaContent book = new MediaContent();
        book.setFile("three_bears_AB.mp3");
        book.setTitle("three_bears");
        book.setContentType("12");
        first.setMediaList(Collections.singletonList(book), "12");

        // This fragment is never given a list, so its single row can only come from what the first
        // fragment cached.
        RecyclerView list = LullabyFragmentTest.show(AudioBookFragment.newInstance(LullabyFragmentTest.REG_ID, "01.20.30"));
        assertEquals(1, list.getAdapter().getItemCount());
        ((SearchView) list.getRootView().findViewById(R.id.search_view)).setQuery("bears", true);
        // The query "bears" matches the title three_bears, so the one row stays.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
