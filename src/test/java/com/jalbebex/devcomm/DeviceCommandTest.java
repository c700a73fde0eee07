/*
 * Sends commands through a Device that DeviceFactory built from a DeviceProfile with local HTTP
 * turned off. setUp starts a stub server, adds a stub camera and registers it as a device under
 * the API key. The tests set and read back a value, send a command outside the table, and remove
 * the camera to get an error and no snapshot URL. A DeviceDirectApi is also sent commands both
 * through the server and through a handler installed on the P2pCommunicationManager singleton.
 */
package com.jalbebex.devcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import base.hubble.Api;
import base.hubble.database.DeviceProfile;

import com.google.gson.JsonObject;
import com.jalbebex.devcomm.impl.cvision.DeviceDirectApi;
import com.jalbebex.devcomm.impl.hubble.IP2pCommunicationHandler;
import com.jalbebex.devcomm.impl.hubble.P2pCommunicationManager;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A device built by the device factory sends the commands of its table to the camera, here through the server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandTest {
    /**
     * The stub camera, the server's device record and the profile must all carry this id for
     * commands to reach the camera.
     */
    private static final String REG_ID = "010086K0AABBCCDDEE01";
    private static final String API_KEY = "keyK";
    private CloudServer server;
    private Device device;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
        // The model and firmware given to the stub camera match the ones set on the profile below.
        Camera.add(REG_ID, "0086", "01.19.20");
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, API_KEY, record);
        DeviceProfile profile = new DeviceProfile();
        profile.setName("Nursery");
        profile.setRegistrationId(REG_ID);
        profile.setModelId("0086");
        profile.setFirmwareVersion("01.19.20");
        // The camera is away from the phone's network: commands go through the server.
        profile.setLocalHttpSupported(false);
        // DeviceFactory gets the API key and application; the remaining arguments are null for
        // these tests.
        device = new DeviceFactory(API_KEY, RuntimeEnvironment.getApplication(), null, null, null).build(profile);
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    @Test
    public void aSettingChangedOnTheDeviceReadsBack() {
        // A set command returns the command name paired with status 0.
        Pair<String, Object> set = device.sendCommandGetValue("set_resolution", "1080p", null);
        assertEquals("set_resolution", set.first);
        assertEquals(0, set.second);
        // The get reads back the value the set stored on the stub camera.
        assertEquals("1080p", device.sendCommandGetValue("get_resolution", null, null).second);
    }

    @Test
    public void aCommandOutsideTheTableIsNotSentAndAnOfflineCameraGivesAnError() {
        // A command missing from the device's table returns null without a request.
        assertNull(device.sendCommandGetValue("set_brightness_unknown", "1", null));
        Camera.remove(REG_ID);
        // Once the camera is removed, a known command yields the pair ("error", -1).
        assertEquals(new Pair<String, Object>("error", -1), device.sendCommandGetValue("get_resolution", null, null));
    }

    @Test
    public void anOfflineCameraGivesNoSnapshotUrl() {
        Camera.remove(REG_ID);
        // With the camera removed, no snapshot URL is returned.
        assertNull(device.getImageUrl());
    }

    @Test
    public void aStatusCommandGoesThroughTheServerWithoutAP2pSessionAndOverItWithOne() {
        DeviceDirectApi api = new DeviceDirectApi(device.getProfile(), API_KEY);
        // With false as the last argument and no P2P handler installed, the command goes through
        // the server and returns status 200.
        assertEquals(200, api.sendCommandGetStatus("set_resolution", "1080p", null, false));
        assertEquals("1080p", device.sendCommandGetValue("get_resolution", null, null).second);

        List<String> sent = new ArrayList<>();
        // The manager is a process-wide singleton; this handler records each command and replies
        // in "name: value" form.
        P2pCommunicationManager.getInstance().updateP2pCommHandler(new IP2pCommunicationHandler() {
            @Override
            public String sendCommand(String command) {
                sent.add(command);
                return "get_resolution: 1080p";
            }

            @Override
            public void sendTalkbackData(byte[] data, int offset, int length) {
            }
        });
        try {
            assertEquals(200, api.sendCommandGetStatus("get_resolution", null, null, false));
            // The command reaches the handler as a query-style string built from the action and
            // command name.
            assertEquals("action=command&command=get_resolution", sent.get(0));
        } finally {
            // Cleared in finally, so the handler does not carry over into other tests through the
            // singleton.
            P2pCommunicationManager.getInstance().updateP2pCommHandler(null);
        }
    }

    @Test
    public void aStatusCommandOnTheDeviceGivesItsStatus() {
        // The device returns the status boxed, hence the comparison with Integer.valueOf(200).
        assertEquals(Integer.valueOf(200), device.sendCommandGetStatus("set_resolution", "1080p", null));
        assertEquals("1080p", device.sendCommandGetValue("get_resolution", null, null).second);
    }
}
