/*
 * Checks the shower-head screen reached by choosing a device from the main screen's list. The
 * Camera's settings hold the device state; the app mirrors it in AppConfig flags keyed by the
 * registration id, and the fragment's views show it. The test reads the night-light state,
 * switches the light show on, then removes the camera and switches again. After that failed
 * switch, the failure toast shows and the projector flag stays on. tearDown clears the device
 * list, the server and the cameras.
 */
package com.syvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calrizo.syvalia.ui.MainActivity;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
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
import org.robolectric.shadows.ShadowToast;

/**
 * A shower head chosen on the main screen shows its state as the device holds it, and switches it;
 * a switch the device does not take is undone.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowerHeadControlFragmentTest {
    /**
     * Used for the Camera, the device record and the AppConfig flag keys.
     */
    private static final String REG_ID = "010945K0AABBCCDDEE51";
    private CloudServer server;

    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
    }

    @Test
    public void stateIsReadAndLightShowSwitchedOn() throws Exception {
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        Camera camera = Camera.add(REG_ID, "0945", "01.00.10");
        // The device reports its night light as on before the screen opens.
        camera.settings.put("soc_night_light_on", "1");
        JsonObject record = new JsonObject();
        record.addProperty("name", "Bath");
        record.addProperty("registration_id", REG_ID);
        // The record is stored under the same key set as the portal token just below, so the list
        // shows this device.
        DevicesEndpoints.addDevice(server, "keyShower", record);
        HubbleApplication.AppConfig.putString("string_PortalToken", "keyShower");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(R.id.main_content);
        // The device list is the third child of main_content.
        Loop.until(() -> content.getChildCount() > 2);
        ListView list = (ListView) content.getChildAt(2);
        list.performItemClick(list, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing this device puts a ShowerHeadControlFragment in the main fragment container.
        ShowerHeadControlFragment shower = (ShowerHeadControlFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // The flag is set once the app has read the device's state; only then is the status text
        // checked.
        Loop.until(() -> HubbleApplication.AppConfig.getBoolean("night_light_on_" + REG_ID, false));
        assertEquals(activity.getString(R.string.on),
                ((android.widget.TextView) shower.getView().findViewById(R.id.night_light_status)).getText().toString());

        shower.getView().findViewById(R.id.light_show_img).performClick();
        // The camera's projector setting turning "1" shows that the switch reached the device.
        Loop.until(() -> "1".equals(camera.settings.get("soc_projector_on")));
        // The app sets its own flag only after the switch has reached the device.
        Loop.until(() -> HubbleApplication.AppConfig.getBoolean("projector_on_" + REG_ID, false));
        assertTrue(HubbleApplication.AppConfig.getBoolean("projector_on_" + REG_ID, false));

        // Switching it off on a camera gone offline fails: it is shown as still on.
        Camera.remove(REG_ID);
        // The camera is gone, so this switch cannot reach it.
        shower.getView().findViewById(R.id.light_show_img).performClick();
        Loop.until(() -> activity.getString(R.string.set_projector_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The failed switch is undone: the flag keeps its earlier true value.
        assertTrue(HubbleApplication.AppConfig.getBoolean("projector_on_" + REG_ID, false));
    }
}
