/*
 * Renames a camera through DeviceManagerService and then removes it, checking the account's device
 * list from the server through Api after each step. The server is seeded with one device under
 * key1. Each call reports through a result or error reference, which the await helper polls. A
 * removal attempt with another user's key must fail and leave the camera in place.
 */
package com.jalbebex.framework.service.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import base.hubble.Api;
import base.hubble.database.DeviceProfile;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceID;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.UpdateDevice;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Renaming a camera and removing it from the account, as the list shows them afterwards. */
@RunWith(RobolectricTestRunner.class)
public class CameraRenameRemoveTest {

    private static final String REG_ID = "01006654AABBCCDDEEFF";
    private CloudServer server;
    private DeviceManagerService service;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        // Api reads device lists from the same server the service writes to, so the checks see the
        // service's changes.
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        // One camera, named Nursery, owned by key1.
        DevicesEndpoints.addDevice(server, "key1", device);
        service = DeviceManagerService.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s, idling the main looper so callbacks posted to it
     * run. It returns quietly on timeout, leaving the assertions to fail.
     */
    private static void await(AtomicReference<?> result, AtomicReference<VolleyError> error) throws Exception {
        for (int i = 0; i < 200 && result.get() == null && error.get() == null; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void renamedThenRemovedCamera() throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        service.updateDeviceDetail(new UpdateDevice("key1", REG_ID, "Hall"), done::set, error::set);
        await(done, error);
        assertNull(error.get());
        // Read back from the server with key1; the only camera must now carry the new name.
        List<DeviceProfile> cameras = Api.getInstance().getDeviceProfiles("key1", false);
        assertEquals("Hall", cameras.get(0).getName());

        // Another user's key can't remove it.
        done.set(null);
        service.deleteDevice(new DeviceID("key2", REG_ID), done::set, error::set);
        await(done, error);
        assertNotNull(error.get());
        // The failed removal leaves key1's list at one camera.
        assertEquals(1, Api.getInstance().getDeviceProfiles("key1", false).size());

        done.set(null);
        // Error was set by the refused removal, so it must be cleared too or await would return at
        // once.
        error.set(null);
        service.deleteDevice(new DeviceID("key1", REG_ID), done::set, error::set);
        await(done, error);
        assertNull(error.get());
        assertEquals(0, Api.getInstance().getDeviceProfiles("key1", false).size());
    }
}
