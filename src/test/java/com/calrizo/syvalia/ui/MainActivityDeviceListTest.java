/*
 * Checks the main screen's camera list against a local CloudServer and stub cameras. Each test
 * registers cameras to an account key, stores a token as the portal token and builds MainActivity.
 * The tests cover listing by name and the empty state, and a camera serving local HTTP being
 * reached directly with the cloud stopped. They also cover cameras of an account whose key and
 * login token come from CloudAccount. tearDown clears the device singleton and stub cameras, and
 * stops the server unless a test has already stopped it.
 */
package com.calrizo.syvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.norlera.CloudAccount;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;
import com.syvalia.testing.Loop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screen login opens lists the signed-in user's cameras by name. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDeviceListTest {
    private CloudServer server;

    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        // server is null when the local-command test has stopped it itself.
        if (server != null) server.stop();
        Camera.clear();
    }

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
    }

    /** A camera plugged in and registered to the account of apiKey under its name. */
    private Camera plugIn(String apiKey, String regId, String name) {
        Camera camera = Camera.add(regId, "0086", "01.19.20");
        JsonObject record = new JsonObject();
        record.addProperty("name", name);
        record.addProperty("registration_id", regId);
        DevicesEndpoints.addDevice(server, apiKey, record);
        return camera;
    }

    private MainActivity open(String token) {
        // The token must be stored before the activity is built, as the screen reads it during
        // setup.
        HubbleApplication.AppConfig.putString("string_PortalToken", token);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void listsTheUsersCamerasByName() throws Exception {
        plugIn("keyMain", "010086K0AABBCCDDEE41", "Nursery");

        MainActivity activity = open("keyMain");
        ViewGroup content = activity.findViewById(R.id.main_content);
        // The list is the third child of main_content, so the wait is for more than two children
        // before child 2 is read.
        Loop.until(() -> content.getChildCount() > 2);
        ListView list = (ListView) content.getChildAt(2);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Nursery", list.getAdapter().getItem(0));

        // Another user with no camera sees that none is there.
        DeviceSingleton.getInstance().clearDevices();
        // The singleton was cleared just above so the previous account's camera does not carry
        // into this screen.
        MainActivity other = open("keyNone");
        ViewGroup otherContent = other.findViewById(R.id.main_content);
        Loop.until(() -> otherContent.getChildCount() > 2);
        // An account with no cameras shows tv_main_no_camera.
        assertEquals(View.VISIBLE, other.findViewById(R.id.tv_main_no_camera).getVisibility());
    }

    @Test
    public void aCameraOnThePhonesNetworkTakesADirectCommandAtItsOwnAddress() throws Exception {
        Camera camera = plugIn("keyLocal", "012134O7JYCZWLALOD78", "Nursery");
        // startLocalHttp returns the address the camera serves on; the device profile is expected
        // to hold it as the local IP.
        String ip = camera.startLocalHttp();

        MainActivity activity = open("keyLocal");
        ViewGroup content = activity.findViewById(R.id.main_content);
        Loop.until(() -> content.getChildCount() > 2);
        Device device = DeviceSingleton.getInstance().getDevices().get(0);
        assertEquals(ip, device.getProfile().getDeviceLocation().getLocalIp());
        assertTrue(device.isAvailableLocally());

        // With the cloud gone, the command still reaches the camera at http://<its ip>:80.
        server.stop();
        // Nulled so tearDown does not stop it a second time.
        server = null;
        // The pair's second value is expected to be 0, and the camera then holds brightness 2.
        assertEquals(0, device.sendCommandGetValue("set_brightness", "2", null).second);
        assertEquals("2", camera.settings.get("brightness"));
    }

    @Test
    public void keepsTheUsersCamerasAtTheNextLogin() throws Exception {
        // The camera is registered under the key CloudAccount gives for the account, and the
        // screen opens with the token from logging that account in.
        plugIn(CloudAccount.apiKey(server, "ann"), "012134O7JYCZWLALOD78", "Hall");

        ViewGroup content = open(CloudAccount.login(server, "ann")).findViewById(R.id.main_content);
        Loop.until(() -> content.getChildCount() > 2);
        assertEquals("Hall", ((ListView) content.getChildAt(2)).getAdapter().getItem(0));
    }
}
