/*
 * Checks the older device API that the P2P session uses, against a stub cloud server and a stub
 * camera. Each test starts its own server and points the application's bootstrap URL at it. The
 * tests cover the camera's online and offline status, a command that changes a setting on the
 * camera, the null returned for a missing key, and a rename that keeps accented characters.
 */
package base.hubble.meapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import base.hubble.meapi.device.SendCommandResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older device API that the P2P session asks: a camera's status and a command sent to it;
 * without a key nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private static final String REG_ID = "010086K0AABBCCDDEE71";
    private CloudServer server;

    @After
    public void tearDown() {
        // There is no @Before; both tests start the server themselves, and this stops whichever
        // one did.
        server.stop();
        Camera.clear();
    }

    @Test
    public void statusAndCommandThroughTheOldApi() throws Exception {
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        Camera camera = Camera.add(REG_ID, "0086", "01.19.20");
        JsonObject record = new JsonObject();
        record.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "keyOld", record);

        // The status reads online only while a stub camera is registered under this id.
        assertEquals("online", Device.getDeviceStatus("keyOld", REG_ID).getData()[0].getDevice().getStatus());
        // The command and its value travel together in one string; the camera must store "5" as
        // its brightness.
        SendCommandResponse reply = Device.sendCommand("keyOld", REG_ID, "set_brightness&value=5");
        assertEquals(200, reply.getStatus());
        assertEquals("set_brightness: 0", reply.getSendCommandResponseData().getDevice_response().getBody());
        assertEquals("5", camera.settings.get("brightness"));

        Camera.remove(REG_ID);
        // Removing the stub camera is enough for the same record to report offline.
        assertEquals("offline", Device.getDeviceStatus("keyOld", REG_ID).getData()[0].getDevice().getStatus());
        // An empty key and a null key both give null instead of a response.
        assertNull(Device.getDeviceStatus("", REG_ID));
        assertNull(Device.sendCommand(null, REG_ID, "get_brightness"));
    }

    @Test
    public void aCameraNameWithAccentsArrivesIntact() throws Exception {
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        JsonObject record = new JsonObject();
        record.addProperty("registration_id", REG_ID);
        // Keeps the record returned by addDevice, so the rename can be read from the server's
        // copy.
        record = DevicesEndpoints.addDevice(server, "keyOld", record);

        Device.changeCameraName("keyOld", REG_ID, "Chambre d'\u00c9lodie");
        assertEquals("Chambre d'\u00c9lodie", record.get("name").getAsString());
    }
}
