/*
 * Changes a camera's settings and reads them back through DeviceManagerService using a device
 * token of the form "device-" plus the registration id. setUp registers the camera with Camera and
 * with the cloud server under key1. Each call reports into result or error references that await
 * polls. A token matching no registered camera must end in an error.
 */
package com.jalbebex.framework.service.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** A camera's settings changed and read back with the device token through DeviceManagerService. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsByDeviceTokenTest {

    private static final String REG_ID = "01006654AABBCCDDEEFF";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        // The camera must be known to Camera as well as to the server for setting calls to be
        // answered.
        Camera.add(REG_ID, "0066", "01.20.30");
        JsonObject device = new JsonObject();
        device.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "key1", device);
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    /**
     * Same polling as elsewhere, up to 200 rounds of 25 ms with the main looper idled, but it
     * hands back the result, null on error or timeout.
     */
    private static String await(AtomicReference<String> result, AtomicReference<VolleyError> error) throws Exception {
        for (int i = 0; i < 200 && result.get() == null && error.get() == null; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(25);
        }
        return result.get();
    }

    @Test
    public void changedSettingsReadBack() throws Exception {
        DeviceManagerService service = DeviceManagerService.getInstance(RuntimeEnvironment.getApplication());
        HashMap<String, String> settings = new HashMap<>();
        settings.put("brightness", "6");
        settings.put("spk_volume", "20");
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        service.updateDeviceSetting("device-" + REG_ID, settings, reply::set, error::set);
        // A successful set answers with this exact text.
        assertEquals("set_camera_setting: 0", await(reply, error));

        // Cleared so the read's answer is not mistaken for the set's.
        reply.set(null);
        service.getDeviceSetting("device-" + REG_ID, reply::set, error::set);
        String read = await(reply, error);
        // The reply lists settings as key=value pairs each followed by a comma; the message shows
        // the full reply on failure.
        assertTrue(read, read.contains("brightness=6,") && read.contains("spk_volume=20,"));

        // A token of no registered camera is refused.
        reply.set(null);
        // Error is still null from the earlier calls, so a non-null error afterwards can only come
        // from this request.
        service.getDeviceSetting("device-0", reply::set, error::set);
        await(reply, error);
        assertNotNull(error.get());
    }
}
