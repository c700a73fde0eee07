/*
 * Runs the process-wide DeviceSingleton against a stub cloud server and stub cameras. Each test
 * registers cameras, adds device records under api keys and calls init with one key. It then
 * blocks on the future that update returns and queries the loaded devices. tearDown clears the
 * singleton's devices, stops the server and removes the stub cameras. It uses the server field,
 * which each test sets itself, so a test that fails before starting the server also fails in
 * tearDown.
 */
package com.jalbebex.devcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import base.hubble.Api;

import com.google.gson.JsonObject;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The device list holder loads the user's cameras from the server and talks to each one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSingletonTest {
    private CloudServer server;

    @After
    public void tearDown() {
        // The singleton outlives the test, so its device list is emptied here, otherwise the next
        // test would see these cameras.
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
    }

    @Test
    public void theUsersCamerasAreLoadedAndAnswerCommands() throws Exception {
        server = CloudServer.start();
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
        // Only the first camera gets a resolution setting, which the command at the end reads back
        // as "480p".
        Camera.add("010086K0AABBCCDDEE21", "0086", "01.19.20").settings.put("resolution", "480p");
        Camera.add("010086K0AABBCCDDEE22", "0086", "01.19.20");
        for (String regId : new String[] {"010086K0AABBCCDDEE21", "010086K0AABBCCDDEE22"}) {
            JsonObject record = new JsonObject();
            // substring(18) keeps the last two characters of the 20-character id, so "...EE21" is
            // named "Camera 21".
            record.addProperty("name", "Camera " + regId.substring(18));
            record.addProperty("registration_id", regId);
            DevicesEndpoints.addDevice(server, "keyList", record);
        }
        // Someone else's camera is not in the list.
        JsonObject other = new JsonObject();
        other.addProperty("name", "Elsewhere");
        other.addProperty("registration_id", "010086K0AABBCCDDEE23");
        // Added under another key, so it must not appear in the list loaded for "keyList".
        DevicesEndpoints.addDevice(server, "keyOther", other);

        DeviceSingleton singleton = DeviceSingleton.getInstance();
        // Model 0086 from firmware 01.19.20 on has no local HTTP interface: commands go through the server.
        singleton.init("keyList", RuntimeEnvironment.getApplication(), null, "0086:11920", null);
        // The future is waited on for up to 20 seconds; get then throws TimeoutException rather
        // than returning a partial list.
        List<?> devices = (List<?>) singleton.update(false).get(20, TimeUnit.SECONDS);

        assertEquals(2, devices.size());
        assertNull(singleton.getDeviceByRegId("010086K0AABBCCDDEE23"));
        // The id is written in lower case here but was registered in upper case, so the lookup
        // must not depend on letter case.
        Device camera = singleton.getDeviceByRegId("010086k0aabbccddee21");
        // The second element of the returned pair holds the value; it has to come from the stub
        // camera's settings through the server path.
        assertEquals("480p", camera.sendCommandGetValue("get_resolution", null, null).second);
    }

    @Test
    public void aCameraWithALocalTlsLinkGetsItsCredentialKeptByTheApp() throws Exception {
        server = CloudServer.start();
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
        String regId = "010068K0AABBCCDDEE31";
        Camera.add(regId, "0068", "02.10.00");
        JsonObject record = new JsonObject();
        record.addProperty("name", "Hall");
        record.addProperty("registration_id", regId);
        DevicesEndpoints.addDevice(server, "keyTls", record);

        DeviceSingleton singleton = DeviceSingleton.getInstance();
        singleton.init("keyTls", RuntimeEnvironment.getApplication(), null, "0068:21000", null);
        singleton.update(false).get(20, TimeUnit.SECONDS);

        // The application is cast to ISettings to read the cached identifier, a JSON object
        // expected to hold "p2pId" as "p2p-" plus the registration id and a 32-character "p2pKey".
        JSONObject kept = ((ISettings) RuntimeEnvironment.getApplication()).getCachedP2PIdentifier(regId);
        assertEquals("p2p-" + regId, kept.getString("p2pId"));
        assertEquals(32, kept.getString("p2pKey").length());
        // The camera must also be present among the singleton's local devices.
        assertNotNull(singleton.getLocalDeviceByRegId(regId));
    }
}
