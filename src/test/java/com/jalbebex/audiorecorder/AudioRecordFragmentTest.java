/*
 * Runs the audio recorder screen in AudioRecordActivity against stubs. setUp starts a cloud server
 * and adds a stub camera that is also listed as a device under the API key. It also stores that
 * key as the portal token, installs TestMediaStore as the media provider, grants microphone and
 * storage permissions, and replaces the microphone with a constant-level source. The first test
 * walks a recording through save, list, upload and delete, and the second feeds an empty
 * permission result. Waits use ParserTest.idleUntil, which sleeps and idles the main looper, and
 * row() forces a layout so rows exist to click.
 */
package com.jalbebex.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.parser.ParserTest;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.ui.LullabyFragmentTest;
import com.jalbebex.viemodel.TestMediaStore;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.AudioContentEndpoints;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.Collections;

/** The audio recorder: a message is recorded, saved, listed, sent to the camera and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordFragmentTest {

    private CloudServer server;
    /**
     * Kept so the test can read which media files the stub camera received.
     */
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        // Registers a stub camera under the same registration id as the device record below, with
        // the model and firmware strings given.
        camera = Camera.add(LullabyFragmentTest.REG_ID, "0066", "01.20.30");
        JsonObject device = new JsonObject();
        device.addProperty("registration_id", LullabyFragmentTest.REG_ID);
        DevicesEndpoints.addDevice(server, LullabyFragmentTest.API_KEY, device);
        // The portal token matches the key the device was added under, so the app's device
        // requests find it.
        HubbleApplication.AppConfig.putString("string_PortalToken", LullabyFragmentTest.API_KEY);
        // Registering the provider under MediaStore.AUTHORITY routes the app's media-store queries
        // and inserts to TestMediaStore.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        // Both permissions are granted up front, so starting a recording does not wait on a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                PublicDefine.getStorageAudioPermission()[0]);
        // A microphone that hears a constant tone level, 10 ms at a time.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // The 10 ms sleep paces reads like real buffers; an interrupt returns 0
                    // samples instead of failing the recording thread.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Every sample is 800, and the full requested size is always reported as read.
                Arrays.fill(data, offset, offset + size, (short) 800);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        // Removes the stub cameras added in setUp, so each test starts with only its own.
        Camera.clear();
    }

    @Test
    public void recordsSavesSendsAndDeletesAMessage() throws Exception {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class)
                .putExtra("registration_id", LullabyFragmentTest.REG_ID);
        AudioRecordActivity host = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup().get();
        RecyclerView list = host.findViewById(R.id.recording_list_rv);
        // The saved recordings are read first: none.
        ParserTest.idleUntil(() -> list.getAdapter() != null);
        // The adapter is set once the saved recordings have been read, so a count of 0 means the
        // store started empty.
        assertEquals(0, list.getAdapter().getItemCount());

        // Starts recording; the 200 ms sleep lets the recording thread pull some buffers before
        // the save button is checked and tapped.
        host.findViewById(R.id.recording_image).performClick();
        Thread.sleep(200);
        View save = host.findViewById(R.id.record_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // The saved recording reaches the list asynchronously, so this waits until there is
        // exactly one row.
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list);
        assertEquals("new_recording", ((TextView) row.findViewById(R.id.audio_name)).getText().toString());
        // The save moves the recording into the media store; the row then plays and sends its copy.
        ParserTest.idleUntil(() -> new java.io.File(host.getCacheDir(), "new_recording.mp3").exists());

        // The row is fetched again after waiting, because the adapter may have rebound its views
        // since the earlier lookup.
        row(list).findViewById(R.id.upload_img).performClick();
        // Waits until the stub camera's media list under "20" holds a file, then checks it holds
        // only the recording.
        ParserTest.idleUntil(() -> !camera.media.files("20").isEmpty());
        assertEquals(Collections.singletonList("new_recording.mp3"), camera.media.files("20"));
        // The stub server keys its uploads by registration id, a slash, and the file name.
        assertTrue(AudioContentEndpoints.uploads(server).containsKey(LullabyFragmentTest.REG_ID + "/new_recording.mp3"));

        // Delete, from the row's options.
        row(list).findViewById(R.id.options_img).performClick();
        // The popup is not shown as a real view, so its listener is called directly with the
        // menu's first item.
        android.widget.PopupMenu options = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().getItem(0));
        ParserTest.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void anInterruptedPermissionRequestStartsNothing() {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class)
                .putExtra("registration_id", LullabyFragmentTest.REG_ID);
        AudioRecordActivity host = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup().get();
        // The system answers an interrupted microphone request (code 200) with empty arrays.
        host.getSupportFragmentManager().findFragmentById(R.id.main_content)
                .onRequestPermissionsResult(200, new String[0], new int[0]);
        // The record button's tag carries the recorder state; NONE means the empty result started
        // no recording.
        assertEquals(AudioRecordFragment.RecorderState.NONE, host.findViewById(R.id.recording_image).getTag());
    }

    /**
     * Measures at exactly 1000 by 2000 and lays out, so the RecyclerView binds and attaches its
     * rows without a window.
     */
    private static View row(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Child 0 is the first attached row; each test here lists at most one recording.
        return list.getChildAt(0);
    }
}
