/*
 * Drives the night-light fragment against a stub cloud server and a stub camera under Robolectric.
 * setUp starts the server, points the app's API config at it, stores the portal token, registers a
 * camera with the stub and lists it for the same key, then loads the device list. tearDown stops
 * the server and clears the stub cameras, so each test starts empty. Each test attaches the
 * fragment to a bare activity, taps a control, and polls the main looper until the expected camera
 * setting or view state appears.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import base.hubble.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The night light switched on from its control, as the camera then holds it. */
@RunWith(RobolectricTestRunner.class)
public class NightLightColorPicketFragmentTest {

    private static final String REG_ID = "01006654AABBCCDDEEFF";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // Started for each test and stopped in tearDown; its URL feeds both the config and the
        // API, so the app's requests in this test reach the stub.
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
        // The token must equal the key the device is added under below, so the device list loaded
        // for key1 contains this camera.
        HubbleApplication.AppConfig.putString("string_PortalToken", "key1");
        Camera.add(REG_ID, "0066", "01.20.30");
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "key1", device);
        DeviceSingleton.getInstance().init("key1", RuntimeEnvironment.getApplication(), "", "", "");
        DeviceSingleton.getInstance().updateBlocked(false);
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    @Test
    public void nightLightSwitchedOn() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NightLightColorPicketFragment fragment = NightLightColorPicketFragment.newInstance(REG_ID);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.night_light_img).performClick();
        Camera camera = Camera.find(REG_ID);
        // Polls for up to about 5 seconds (200 passes of 25 ms), running queued main-thread work
        // on each pass, and stops early once the stub camera reports the setting as "1"; the sleep
        // gives work off the main thread time to finish.
        for (int i = 0; i < 200 && !"1".equals(camera.settings.get("soc_night_light_on")); i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(25);
        }
        assertEquals("1", camera.settings.get("soc_night_light_on"));
    }

    @Test
    public void colorStaysMarkedWhenTheCameraMissesTheOffCommand() throws Exception {
        // Stored state says the light is on with colour index 3, and the camera is then removed
        // from the stub, so commands sent to it get no answer.
        HubbleApplication.AppConfig.putBoolean("night_light_on_" + REG_ID, true);
        HubbleApplication.AppConfig.putInt("night_light_color_" + REG_ID, 3);
        Camera.remove(REG_ID);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NightLightColorPicketFragment fragment = NightLightColorPicketFragment.newInstance(REG_ID);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Lets the fragment's start-up work settle for about 1 second before the colour is tapped.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(25);
        }
        View cyanMark = fragment.getView().findViewById(R.id.nl_selected_cyan);
        fragment.getView().findViewById(R.id.nl_cyan).performClick();
        // Same bounded poll as above, this time waiting for the cyan selection mark to become
        // visible.
        for (int i = 0; i < 200 && cyanMark.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(25);
        }
        assertEquals(View.VISIBLE, cyanMark.getVisibility());
    }
}
