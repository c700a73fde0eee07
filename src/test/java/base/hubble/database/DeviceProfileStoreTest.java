package base.hubble.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import base.hubble.devices.SerializableDeviceProfile;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The local store of the user's cameras: profiles as the server lists them, kept by registration id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceProfileStoreTest {

    private static final String REG_ID = "01006654AABBCCDDEEFF";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Camera.add(REG_ID, "0066", "01.20.30");
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    private SerializableDeviceProfile listedProfile() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v2/devices/?api_key=key1").openConnection();
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return new Gson().fromJson(reply.getAsJsonArray("data").get(0), SerializableDeviceProfile.class);
        }
    }

    @Test
    public void listedCameraIsStoredAndReplacedByRegistrationId() throws Exception {
        JsonObject register = new JsonObject();
        register.addProperty("name", "Nursery");
        register.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "key1", register);

        new DeviceProfile(listedProfile()).save();
        DeviceProfile stored = new Select().from(DeviceProfile.class).where("registrationId = ?", REG_ID).executeSingle();
        assertEquals("Nursery", stored.getName());
        assertEquals("0066", stored.getModelId());
        assertEquals("01.20.30", stored.getFirmwareVersion());
        assertTrue(stored.isAvailable());

        // The camera is renamed and goes offline: a fresh profile of the same id replaces the row.
        register.addProperty("name", "Hall");
        DevicesEndpoints.addDevice(server, "key1", register);
        Camera.remove(REG_ID);
        new DeviceProfile(listedProfile()).save();
        List<DeviceProfile> all = new Select().from(DeviceProfile.class).execute();
        assertEquals(1, all.size());
        assertEquals("Hall", all.get(0).getName());
        assertFalse(all.get(0).isAvailable());

        new Delete().from(DeviceProfile.class).where("registrationId NOT IN (?)", "other").execute();
        assertNull(new Select().from(DeviceProfile.class).where("registrationId = ?", REG_ID).executeSingle());
    }
}
