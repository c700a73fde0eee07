/*
 * Drives MediaListActivity and LullabyDeviceListFragment against the stub cloud, reusing
 * LullabyFragmentTest's registration id and API key. The activity takes a registration id, a
 * firmware version and an optional launch source from its intent, and hosts a LullabyFragment page
 * for that camera. The tests check four things: the two stub lullabies are listed after returning
 * to the screen, the title switches between playlist and store, back leads to ViewFinderActivity
 * when launched from the view finder, and a new intent rebuilds the page for another camera. The
 * device list fragment reads cameras from DeviceSingleton after an update and opens
 * MediaListActivity for the camera it lists.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import base.hubble.Api;

import com.garvinix.parser.ParserTest;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The playlist screen lists what the camera holds; the store icon swaps to the store, back returns. */
@RunWith(RobolectricTestRunner.class)
public class MediaListActivityTest {

    private CloudServer server;

    /**
     * The same stub setup as the lullaby tests: cloud server, camera, device under the API key,
     * and portal token; tearDown undoes it.
     */
    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        Camera.add(LullabyFragmentTest.REG_ID, "0066", "01.20.30");
        JsonObject device = new JsonObject();
        device.addProperty("registration_id", LullabyFragmentTest.REG_ID);
        DevicesEndpoints.addDevice(server, LullabyFragmentTest.API_KEY, device);
        HubbleApplication.AppConfig.putString("string_PortalToken", LullabyFragmentTest.API_KEY);
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    @Test
    public void listsTheCamerasLullabiesAndOpensTheStore() {
        // launch_source 1 selects the back path checked at the end of this test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaListActivity.class)
                .putExtra("registration_id", LullabyFragmentTest.REG_ID)
                .putExtra("fw_version", "01.20.30")
                .putExtra("launch_source", 1);
        ActivityController<MediaListActivity> controller = Robolectric.buildActivity(MediaListActivity.class, intent).setup();
        MediaListActivity activity = controller.get();
        // The tabs are laid out on the first frames; coming back to the screen fetches the lists again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Pause, stop, restart and resume run the return-to-screen path that the comment above
        // relies on.
        controller.pause().stop().restart().resume();
        // The page is found among the manager's fragments by class; if none exists, lullabies
        // stays null and getView fails.
        LullabyFragment lullabies = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof LullabyFragment) lullabies = (LullabyFragment) f;
        RecyclerView list = lullabies.getView().findViewById(R.id.media_list_rv);
        // The adapter can be null until the fragment sets it, so both conditions are checked.
        ParserTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        TextView title = activity.findViewById(R.id.media_title);
        // The store icon switches the title to audio_store_title, and the first back restores the
        // playlist title.
        activity.findViewById(R.id.cloud_img).performClick();
        assertEquals(activity.getString(R.string.audio_store_title), title.getText().toString());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.audio_playlist), title.getText().toString());
        // From the view finder (launch source 1), back reopens the camera's stream.
        activity.onBackPressed();
        // ViewFinderActivity gets the camera's id under reg_id, a different key from the
        // registration_id this activity received.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewFinderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LullabyFragmentTest.REG_ID, next.getStringExtra("reg_id"));
    }

    @Test
    public void aNewIntentForAnotherCameraShowsThatCamerasPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaListActivity.class)
                .putExtra("registration_id", LullabyFragmentTest.REG_ID)
                .putExtra("fw_version", "01.20.30");
        ActivityController<MediaListActivity> controller = Robolectric.buildActivity(MediaListActivity.class, intent).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The screen is brought back for another camera.
        String other = "010328K0AABBCCDDEE31";
        controller.pause().stop();
        // newIntent delivers a copy of the intent with the registration id replaced while the
        // activity is stopped; restart and resume then rebuild the pages.
        controller.newIntent(new Intent(intent).putExtra("registration_id", other)).restart().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Exactly one LullabyFragment must remain and its arguments must carry the new id, so the
        // first camera's page is not kept alongside it.
        int lullabyPages = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof LullabyFragment) {
                lullabyPages++;
                assertEquals(other, f.getArguments().getString("registration_id"));
            }
        }
        assertEquals(1, lullabyPages);
    }

    @Test
    public void theLullabyCameraListOpensTheCamerasMediaList() throws Exception {
        String regId = "010328K0AABBCCDDEE31";
        // Added alongside the setUp camera, with a named device record under the same API key.
        Camera.add(regId, "0328", "01.20.30");
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", regId);
        DevicesEndpoints.addDevice(server, LullabyFragmentTest.API_KEY, record);
        // Api.init is given the stub server's url before DeviceSingleton fetches devices.
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
        DeviceSingleton.getInstance().init(LullabyFragmentTest.API_KEY, RuntimeEnvironment.getApplication(), null, null, null);
        // Blocks for up to 20 seconds until the update completes and the device list is loaded.
        DeviceSingleton.getInstance().update(false).get(20, TimeUnit.SECONDS);
        // finally clears DeviceSingleton's devices, so this shared singleton does not carry the
        // camera into other tests.
        try {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LullabyDeviceListFragment()).commitNow();
            RecyclerView cameras = host.findViewById(R.id.camera_list_view);
            // Measuring and laying out creates the row views, so child 0 exists to be clicked.
            cameras.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            cameras.layout(0, 0, 1000, 2000);
            // Only the camera with a media library is listed (the 0066 one is not).
            assertEquals(1, cameras.getAdapter().getItemCount());
            // Child 0 is the one listed camera's row, and the click starts MediaListActivity with
            // its registration id.
            cameras.getChildAt(0).performClick();
            Intent next = Shadows.shadowOf(host).getNextStartedActivity();
            assertEquals(MediaListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(regId, next.getStringExtra("registration_id"));
        } finally {
            DeviceSingleton.getInstance().clearDevices();
        }
    }
}
