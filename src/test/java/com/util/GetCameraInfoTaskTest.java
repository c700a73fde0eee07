/*
 * Starts a local cloud server that holds one camera record and opens the main screen. It then taps
 * the first camera in the list and waits until the camera's temperature has been written to the
 * app_config preferences. Both stored forms are checked: the rounded Celsius number and the text
 * in the chosen unit.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calrizo.syvalia.ui.MainActivity;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;
import com.syvalia.testing.Loop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A camera chosen on the main screen has its temperature read and kept, rounded, in its unit. */
@RunWith(RobolectricTestRunner.class)
public class GetCameraInfoTaskTest {
    /**
     * The camera on the local side and the account's device record both use this registration id,
     * so they name the same camera; the preference keys checked at the end are built from it as
     * well.
     */
    private static final String REG_ID = "010066K0AABBCCDDEE61";
    private CloudServer server;

    /**
     * Clears the shared device list, the server and the cameras after each test, so nothing
     * carries over into the next one.
     */
    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
    }

    @Test
    public void temperatureIsReadAndKept() throws Exception {
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        // The camera reports 21.6 as its temperature setting, and that is the value the app reads
        // once the camera is chosen.
        Camera.add(REG_ID, "0066", "01.20.30").settings.put("temperature", "21.6");
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "keyInfo", record);
        HubbleApplication.AppConfig.putString("string_PortalToken", "keyInfo");
        HubbleApplication.AppConfig.putInt("int_tempUnit", 0); // Fahrenheit
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(R.id.main_content);
        // The camera list is taken as the third child of main_content, so the wait holds until at
        // least three children exist.
        Loop.until(() -> content.getChildCount() > 2);
        ListView list = (ListView) content.getChildAt(2);
        list.performItemClick(list, 0, 0);

        SharedPreferences prefs = activity.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        // The wait is on the text key. Idling the main looper once more afterwards runs any queued
        // main-thread work, so the integer key is read after it.
        Loop.until(() -> prefs.contains(REG_ID + "temp"));
        shadowOf(Looper.getMainLooper()).idle();
        // 21.6 rounds to 22 for camera_temperature. For the Fahrenheit text, 21.6 × 9 / 5 + 32 =
        // 70.88, which rounds to 71 before the ℉ sign (U+2109) is added. The defaults -100 and
        // null make a missing key fail the assert.
        assertEquals(22, prefs.getInt(REG_ID + "camera_temperature", -100));
        assertEquals("71\u2109", prefs.getString(REG_ID + "temp", null));
    }
}
