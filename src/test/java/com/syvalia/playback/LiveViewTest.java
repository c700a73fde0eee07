/*
 * Opens a camera's live view from the main screen's list and works its menu. Each test pairs a
 * Camera with a CloudServer whose device list holds the camera under a key saved as the portal
 * token. The first test plays the stream and uses zoom, mute, storage and the back button. The
 * second test starts the P2P service by hand, waits for a P2P session and then stops the server,
 * so stream, pan, HD and talk can only travel over that session. The third test sends talk through
 * the server's talkback session. press finds a menu item's button; talkFromTheMicrophone fakes
 * microphone input.
 */
package com.syvalia.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrizo.syvalia.ui.MainActivity;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.service.p2p.P2pService;
import com.jalbebex.ui.VideoViewFragment;
import com.media.ffmpeg.android.FFMpegMovieViewAndroid;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;
import com.syvalia.testing.Loop;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import ui.LiveMenuItem;

/**
 * A camera chosen from the camera list opens its live view, which plays the camera's stream; over
 * the camera's P2P session when P2pService holds one, and its menu works the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * The camera id for the tests that do not set their own.
     */
    private static final String REG_ID = "010931K0AABBCCDDEE61";
    private CloudServer server;

    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        // P2P clients are held by P2pService outside the activity, so they are destroyed along
        // with the devices, the server and the cameras.
        P2pService.destroyP2pClients();
        Camera.clear();
    }

    @Test
    public void theChosenCameraIsShownLiveWithItsMenu() throws Exception {
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        Camera camera = Camera.add(REG_ID, "0931", "01.19.20");
        camera.settings.put("sd_card_free", "512");
        camera.startLocalHttp(); // on the phone's network: Storage is offered
        MainActivity activity = openLiveView(REG_ID, "keyLive");

        // The live view is found by its tag, the same lookup that later shows it gone.
        VideoViewFragment live = (VideoViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(VideoViewFragment.TAG);
        View view = live.getView();
        FFMpegMovieViewAndroid player = view.findViewById(R.id.imageVideo);
        Loop.until(() -> player.getDrawable() != null);
        // The status line hides once frames play.
        assertEquals(View.GONE, view.findViewById(R.id.tv_video_view_status).getVisibility());
        assertEquals("Nursery", ((TextView) view.findViewById(R.id.txtCamName)).getText().toString());
        GridView menu = view.findViewById(R.id.slide_content);
        press(menu, LiveMenuItem.ZOOM);
        assertEquals(View.VISIBLE, view.findViewById(R.id.zoomBarContainer).getVisibility());
        ((SeekBar) view.findViewById(R.id.zoomBar)).setProgress(100);
        assertEquals(4f, player.getScaleX(), 0.01f);
        press(menu, LiveMenuItem.MUTE);
        assertFalse(player.isAudioEnabled());
        server.stop(); // Storage asks the camera itself, at its own address
        press(menu, LiveMenuItem.STOARGE);
        // The toast text comes from the camera's own answer, as the server is already stopped.
        Loop.until(() -> "SD card: 512 MB free".equals(ShadowToast.getTextOfLatestToast()));

        view.findViewById(R.id.btn_video_view_cameras).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cameras button removes the live view, and its player must stop.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(VideoViewFragment.TAG));
        Loop.until(() -> !player.isPlaying());
        assertFalse(player.isPlaying());
    }

    /**
     * With the cloud gone once the P2P session is up, the stream still plays, and pan, HD and talk
     * reach the camera: all over the P2P session.
     */
    @Test
    public void overItsP2pSessionTheCameraStreamsAndTheMenuWorksIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String regId = "010877K0AABBCCDDEE63";
        server = CloudServer.start();
        ((HubbleApplication) app).configureBootStrapURL(server.url());
        Camera camera = Camera.add(regId, "0877", "02.10.00");
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", regId);
        DevicesEndpoints.addDevice(server, "keyLiveP2p", record);
        HubbleApplication.AppConfig.putString("string_PortalToken", "keyLiveP2p");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-slot array lets the lambda hand the found intent back.
        Intent[] p2pService = new Intent[1];
        Loop.until(() -> {
            // Every started-service intent is drained, keeping a P2pService one; the loop keeps
            // polling until the main screen has asked for it.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (P2pService.class.getName().equals(next.getComponent().getClassName())) p2pService[0] = next;
            }
            return p2pService[0] != null;
        });
        // Robolectric does not run started services, so the service is created and given that
        // intent by hand.
        Robolectric.buildService(P2pService.class, p2pService[0]).create().startCommand(0, 1);
        Loop.until(() -> P2pService.getP2pClient(regId) != null && P2pService.getP2pClient(regId).isP2pSuccess());
        ViewGroup content = activity.findViewById(R.id.main_content);
        Loop.until(() -> content.getChildCount() > 2);
        // The server is stopped only after the P2P session is up and the list is shown.
        server.stop();
        ListView list = (ListView) content.getChildAt(2);
        list.performItemClick(list, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        View view = activity.getVideoViewFragment().getView();
        FFMpegMovieViewAndroid player = view.findViewById(R.id.imageVideo);
        Loop.until(() -> player.getDrawable() != null);
        GridView menu = view.findViewById(R.id.slide_content);
        press(menu, LiveMenuItem.PAN);
        // The fourth item in the pan dialog is expected to set the camera's pan setting to "1".
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
        Loop.until(() -> "1".equals(camera.settings.get("pan")));
        press(menu, LiveMenuItem.HD);
        Loop.until(() -> "2".equals(camera.settings.get("video_quality")));
        talkFromTheMicrophone();
        press(menu, LiveMenuItem.MIC);
        // Bytes reaching the camera show that the talk audio flows.
        Loop.until(() -> camera.talkbackBytes.get() > 0);
        press(menu, LiveMenuItem.MIC);
        // The fake microphone source is cleared so it does not outlast this test.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Without a P2P session, talk opens a talkback session of the server, whose relay hands the
     * audio to the camera; pressed again, talk stops the session.
     */
    @Test
    public void withoutP2pTalkGoesThroughTheServersTalkbackSession() throws Exception {
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        Camera camera = Camera.add(REG_ID, "0931", "01.19.20");
        MainActivity activity = openLiveView(REG_ID, "keyTalk");
        GridView menu = activity.getVideoViewFragment().getView().findViewById(R.id.slide_content);
        Loop.until(() -> menu.getAdapter() != null); // the menu comes with the stream
        talkFromTheMicrophone();
        press(menu, LiveMenuItem.MIC);
        Loop.until(() -> camera.talkbackBytes.get() > 0);
        // The server's store holds the open talkback sessions; talk has opened exactly one.
        Map<?, ?> sessions = (Map<?, ?>) server.store.get("talkback_sessions");
        assertEquals(1, sessions.size());
        press(menu, LiveMenuItem.MIC);
        // The second press must close that session.
        Loop.until(sessions::isEmpty);
        ShadowAudioRecord.clearSource();
    }

    /** Adds the camera to the user of apiKey, signs in with it and opens its live view from the camera list. */
    private MainActivity openLiveView(String regId, String apiKey) throws InterruptedException {
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", regId);
        DevicesEndpoints.addDevice(server, apiKey, record);
        HubbleApplication.AppConfig.putString("string_PortalToken", apiKey);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(R.id.main_content);
        // The camera list is the third child of main_content.
        Loop.until(() -> content.getChildCount() > 2);
        ListView list = (ListView) content.getChildAt(2);
        list.performItemClick(list, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The microphone may be used and hears something every 40 ms. */
    private static void talkFromTheMicrophone() {
        // Record permission is granted first, or the app could not open the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Each read waits 40 ms and reports the whole request as read, giving a steady
                // flow of audio.
                SystemClock.sleep(40);
                return sizeInBytes;
            }
        });
    }

    /** Presses the menu's button for the item. */
    private static void press(GridView menu, LiveMenuItem item) {
        // The first adapter item equal to the given one is clicked and the looper idled; if none
        // matches, an AssertionError names the item.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i) == item) {
                menu.getAdapter().getView(i, null, menu).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " button");
    }
}
