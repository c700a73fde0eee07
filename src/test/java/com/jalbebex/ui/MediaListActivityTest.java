package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.parser.ParserTest;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import java.time.Duration;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaListActivity.class)
                .putExtra("registration_id", LullabyFragmentTest.REG_ID)
                .putExtra("fw_version", "01.20.30")
                .putExtra("launch_source", 1);
        ActivityController<MediaListActivity> controller = Robolectric.buildActivity(MediaListActivity.class, intent).setup();
        MediaListActivity activity = controller.get();
        // The tabs are laid out on the first frames; coming back to the screen fetches the lists again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.pause().stop().restart().resume();
        LullabyFragment lullabies = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof LullabyFragment) lullabies = (LullabyFragment) f;
        RecyclerView list = lullabies.getView().findViewById(R.id.media_list_rv);
        ParserTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        TextView title = activity.findViewById(R.id.media_title);
        activity.findViewById(R.id.cloud_img).performClick();
        assertEquals(activity.getString(R.string.audio_store_title), title.getText().toString());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.audio_playlist), title.getText().toString());
        // From the view finder (launch source 1), back reopens the camera's stream.
        activity.onBackPressed();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewFinderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LullabyFragmentTest.REG_ID, next.getStringExtra("reg_id"));
    }
}
