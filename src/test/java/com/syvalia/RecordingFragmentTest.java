/*
 * Drives the live view's record bar against a Camera serving HTTP on loopback and a CloudServer
 * that lists it. openRecordBar builds the whole path: server, camera with a chosen sd_card_free
 * setting, device record carrying the camera's port, main screen, list click and the record menu
 * item. It leaves the bar in the bar field, and tap waits for each bar button to be enabled before
 * clicking it. The two tests differ only in that setting, and they check where the video ends up:
 * in the Camera's sdRecordings, or as a file in the phone's record folder.
 */
package com.syvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.calrizo.syvalia.ui.MainActivity;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.file.FileService;
import com.media.ffmpeg.android.FFMpegMovieViewAndroid;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;
import com.syvalia.testing.Loop;
import com.syvalia.testing.Views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import ui.LiveMenuItem;

/** The live view's record bar: a video recorded on the camera's SD card, or on the phone. */
@RunWith(RobolectricTestRunner.class)
public class RecordingFragmentTest {
    /**
     * The same id goes to Camera.add and to the device record, so the listed device and this
     * camera are linked.
     */
    private static final String REG_ID = "010931K0AABBCCDDEE71";
    private CloudServer server;
    private Camera camera;
    /**
     * Set only by openRecordBar; tap reads it, so each test must open the bar first.
     */
    private View bar;

    @After
    public void tearDown() {
        // DeviceSingleton holds the device list outside any activity, so it is emptied along with
        // the server and the camera registry.
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
    }

    @Test
    public void aVideoIsRecordedOnTheCamerasSdCard() throws Exception {
        // A card with free space, so the storage button can pick the SD card.
        openRecordBar("2048");
        tap(R.id.ivMode);
        View storage = bar.findViewById(R.id.ivStorage);
        // The mode button brings up the storage choice; the test waits for its progress bar to go
        // and for the button to show before tapping it.
        Loop.until(() -> bar.findViewById(R.id.progressBarStorage).getVisibility() == View.GONE && storage.isShown());
        tap(R.id.ivStorage);
        tap(R.id.ivTrigger);
        // The camera's sdRecording flag turns true once it has taken the start.
        Loop.until(() -> camera.sdRecording);
        // The storage button hides while a recording runs.
        Loop.until(() -> !storage.isShown());

        tap(R.id.ivTrigger);
        // tap idles the looper, so the stop toast can be checked at once.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.saved_video_to_camera), ShadowToast.getTextOfLatestToast());
        Loop.until(() -> !camera.sdRecording);
        // Exactly one SD recording shows that a single start and stop reached the camera.
        assertEquals(1, camera.sdRecordings.size());
        // The bar goes back to its idle label once the recording ends.
        Loop.until(() -> Views.shows(bar, "Record video"));
    }

    /** Without an SD card the storage button keeps the phone: the stream is recorded there. */
    @Test
    public void withoutAnSdCardTheVideoIsRecordedOnThePhone() throws Exception {
        // -1 means there is no card.
        openRecordBar("-1");
        tap(R.id.ivMode);
        View storage = bar.findViewById(R.id.ivStorage);
        Loop.until(() -> bar.findViewById(R.id.progressBarStorage).getVisibility() == View.GONE && storage.isShown());
        tap(R.id.ivStorage);
        tap(R.id.ivTrigger);
        FFMpegMovieViewAndroid player = bar.getRootView().findViewById(R.id.imageVideo);
        Drawable shown = player.getDrawable();
        // Two drawable changes after the trigger show that frames keep arriving while recording,
        // so there is stream to write.
        Loop.until(() -> player.getDrawable() != shown);
        Drawable next = player.getDrawable();
        Loop.until(() -> player.getDrawable() != next);
        tap(R.id.ivTrigger);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.saved_video), ShadowToast.getTextOfLatestToast());
        Loop.until(() -> Views.shows(bar, "Record video"));
        assertFalse(camera.sdRecording);
        assertTrue(camera.sdRecordings.isEmpty());
        // Exactly one non-empty file in the record folder, and nothing on the camera, proves the
        // phone did the recording.
        File[] recorded = FileService.getRecordFolder().listFiles();
        assertEquals(1, recorded.length);
        assertTrue(recorded[0].length() > 0);
    }

    /** Opens the live view of a camera with SD storage (its card's free space, -1 none) and its record bar. */
    private void openRecordBar(String sdCardFree) throws Exception {
        // The server is started here and not in a @Before method, so tearDown relies on
        // openRecordBar having run.
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        camera = Camera.add(REG_ID, "0931", "01.19.20");
        camera.settings.put("sd_card_free", sdCardFree);
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", REG_ID);
        JsonObject location = new JsonObject();
        // startHttp returns the camera's port; the loopback host plus that port lets the app reach
        // the camera directly.
        location.addProperty("local_ip", "127.0.0.1:" + camera.startHttp());
        record.add("device_location", location);
        // The same key is stored as the portal token, so the main screen lists this device.
        DevicesEndpoints.addDevice(server, "keyRec", record);
        HubbleApplication.AppConfig.putString("string_PortalToken", "keyRec");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(R.id.main_content);
        // The camera list is the third child of main_content, so the wait is for more than two
        // children.
        Loop.until(() -> content.getChildCount() > 2);
        ListView list = (ListView) content.getChildAt(2);
        list.performItemClick(list, 0, 0);
        // Idling runs the fragment change that the item click posts.
        shadowOf(Looper.getMainLooper()).idle();
        View live = activity.getVideoViewFragment().getView();
        FFMpegMovieViewAndroid player = live.findViewById(R.id.imageVideo);
        // The first frame shows that the stream is playing before the menu is used.
        Loop.until(() -> player.getDrawable() != null);
        GridView menu = live.findViewById(R.id.slide_content);
        // The RECORD item is found by identity, and the view the adapter builds for it is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i) == LiveMenuItem.RECORD) {
                menu.getAdapter().getView(i, null, menu).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        bar = live.findViewById(R.id.recording_fragment_container);
        assertTrue(bar.isShown());
    }

    /** Taps a button of the bar once it is enabled again (250 ms after its last action). */
    private void tap(int id) throws Exception {
        View button = bar.findViewById(id);
        Loop.until(() -> {
            // Each pass moves the main looper 300 ms on, past the 250 ms a button stays disabled,
            // so the wait ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return button.isEnabled();
        });
        Views.tap(button);
        // Idling afterwards lets the tap's effects land before the caller's next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
