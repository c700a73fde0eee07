/*
 * Runs LullabyLibraryFragment against the stub cloud, reusing the registration id, API key and
 * show and row helpers from LullabyFragmentTest. setUp registers the camera and device, stores the
 * token, and seeds the audio content endpoint with two items of content type 10 and one of type
 * 12. The tests expect the list to show the type 10 items, a download click to place the file on
 * the stub camera and show a success toast, a two-word search to match one title, and search
 * results to stay filtered as more pages load.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.parser.ParserTest;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The lullaby library: the server's lullabies are listed, and one is sent to the camera. */
@RunWith(RobolectricTestRunner.class)
public class LullabyLibraryFragmentTest {

    private CloudServer server;
    private Camera camera;

    /**
     * Builds one server media record. file is the title plus .mp3 and file_url appends that to a
     * fixed host; size, length and checksum are the same for every item.
     */
    static JsonObject media(String type, String title) {
        JsonObject item = new JsonObject();
        item.addProperty("content_type", type);
        item.addProperty("title", title);
        item.addProperty("file", title + ".mp3");
        item.addProperty("file_url", "http://example.org/" + title + ".mp3");
        item.addProperty("size", 2048);
        item.addProperty("length", "03:10");
        item.addProperty("md5_checksum", "0cc175b9c0f1b6a831c399e269772661");
        return item;
    }

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        camera = Camera.add(LullabyFragmentTest.REG_ID, "0066", "01.20.30");
        JsonObject device = new JsonObject();
        device.addProperty("registration_id", LullabyFragmentTest.REG_ID);
        DevicesEndpoints.addDevice(server, LullabyFragmentTest.API_KEY, device);
        HubbleApplication.AppConfig.putString("string_PortalToken", LullabyFragmentTest.API_KEY);
        // Of the three records, the test expects only the two of type 10 to be listed.
        AudioContentEndpoints.media(server).add(media("10", "rain"));
        AudioContentEndpoints.media(server).add(media("10", "ocean"));
        AudioContentEndpoints.media(server).add(media("12", "three_bears"));
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    @Test
    public void listsTheLibraryAndDownloadsALullabyToTheCamera() {
        RecyclerView list = LullabyFragmentTest.show(LullabyLibraryFragment.newInstance(LullabyFragmentTest.REG_ID));
        // Loading is asynchronous, so the test idles until both type 10 items are listed.
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        LullabyFragmentTest.row(list, "ocean").findViewById(R.id.download_img).performClick();
        // The download reaches the stub camera; the test waits until its type 10 storage is no
        // longer empty.
        ParserTest.idleUntil(() -> !camera.media.files("10").isEmpty());
        assertEquals(Collections.singletonList("ocean.mp3"), camera.media.files("10"));
        // The success toast follows the download.
        ParserTest.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(list.getContext().getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchesTheLibraryForATitleOfTwoWords() {
        // A third type 10 title with a space in it, added before the fragment loads.
        AudioContentEndpoints.media(server).add(media("10", "rain forest"));
        RecyclerView list = LullabyFragmentTest.show(LullabyLibraryFragment.newInstance(LullabyFragmentTest.REG_ID));
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() == 3);

        ((SearchView) list.getRootView().findViewById(R.id.search_view)).setQuery("rain forest", true);
        // The test waits for any result, then expects exactly one: rain forest, and not plain
        // rain.
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // row throws if no laid-out row reads rain forest.
        LullabyFragmentTest.row(list, "rain forest");
    }

    @Test
    public void searchResultsLoadedPageByPageStayFiltered() {
        // Sixteen more type 10 titles. Twelve titles now contain rain: rain from setUp plus rain 1
        // to rain 11.
        for (int i = 1; i <= 11; i++) AudioContentEndpoints.media(server).add(media("10", "rain " + i));
        for (int i = 1; i <= 5; i++) AudioContentEndpoints.media(server).add(media("10", "lake " + i));
        RecyclerView list = LullabyFragmentTest.show(LullabyLibraryFragment.newInstance(LullabyFragmentTest.REG_ID));
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() >= 10);

        ((SearchView) list.getRootView().findViewById(R.id.search_view)).setQuery("rain", true);
        // Ten of the twelve rain matches arrive on the first page.
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        // Showing the last rows of the first page asks for the second.
        LullabyFragmentTest.row(list, "rain 9");
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() > 10);
        // 12 means the second page added just the two remaining rain matches and none of the lake
        // titles.
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
