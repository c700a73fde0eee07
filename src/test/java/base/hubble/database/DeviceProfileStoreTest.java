/*
 * Checks that listing a user's cameras through Api also writes them into the local ActiveAndroid
 * store. The stub cloud holds two cameras for "key1" and one for "key2", but only the nursery
 * camera is added as a live stub camera. The test expects the list, the store, each camera's
 * availability and server-side renames and removals to follow what the server holds.
 */
package base.hubble.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import base.hubble.Api;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The signed-in user's cameras: listed by the cloud, kept in the local store by registration id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceProfileStoreTest {

    private static final String NURSERY = "01006654AABBCCDDEEFF";
    private static final String HALL = "01008654AABBCCDDEE00";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
        Camera.add(NURSERY, "0066", "01.20.30");
        register("key1", NURSERY, "Nursery");
        register("key1", HALL, "Hall");
        // Belongs to another key, so it must never appear in key1's list.
        register("key2", "01008654AABBCCDDEE11", "Not mine");
    }

    @After
    public void tearDown() {
        server.stop();
        // The stub camera registry is cleared after each test, so cameras added in one test do not
        // stay reachable in the next.
        Camera.clear();
    }

    private void register(String apiKey, String regId, String name) {
        JsonObject device = new JsonObject();
        device.addProperty("name", name);
        device.addProperty("registration_id", regId);
        device.addProperty("firmware_version", "01.20.30");
        DevicesEndpoints.addDevice(server, apiKey, device);
    }

    private static DeviceProfile stored(String regId) {
        // executeSingle gives the first row whose registrationId matches.
        return new Select().from(DeviceProfile.class).where("registrationId = ?", regId).executeSingle();
    }

    @Test
    public void userCamerasAreListedAndStored() {
        // Two cameras means key2's camera was left out.
        List<DeviceProfile> profiles = Api.getInstance().getDeviceProfiles("key1", false);
        assertEquals(2, profiles.size());
        DeviceProfile nursery = stored(NURSERY);
        assertEquals("Nursery", nursery.getName());
        // The model id "0066" comes from the stub camera added in setUp, not from the cloud
        // record, which sets no model.
        assertEquals("0066", nursery.getModelId());
        assertTrue(nursery.isAvailable());
        // The hall camera is registered in the cloud but has no stub camera, so it is listed as
        // unavailable.
        assertFalse(stored(HALL).isAvailable());

        // Renamed on the server and the other camera removed: the store follows on the next list.
        register("key1", NURSERY, "Bedroom");
        // Takes the server's device map, keyed by registration id, and removes the hall camera
        // from it.
        server.<java.util.Map<String, JsonObject>>keep("devices", java.util.LinkedHashMap::new).remove(HALL);
        profiles = Api.getInstance().getDeviceProfiles("key1", false);
        assertEquals(1, profiles.size());
        assertEquals("Bedroom", stored(NURSERY).getName());
        // The whole table has one row, so the removed camera's row was deleted rather than left
        // behind.
        assertEquals(1, new Select().from(DeviceProfile.class).execute().size());
        // Offline, the cached list is read without the server.
        assertEquals(1, Api.getInstance().getDeviceProfiles("key1", true).size());
    }
}
