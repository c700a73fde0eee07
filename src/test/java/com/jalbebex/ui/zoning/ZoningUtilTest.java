/*
 * Runs ZoningUtil against a stub cloud server that holds one device for the token key1. The
 * listener turns every callback into an entry of kind, status and zone, and await idles the main
 * looper until the wanted number of entries has arrived. The test saves a zone, reads it back for
 * the same camera, then asks for a camera id never added to the server and expects a null zone.
 */
package com.jalbebex.ui.zoning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Point;

import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A camera's motion zone saved on the server and read back. */
@RunWith(RobolectricTestRunner.class)
public class ZoningUtilTest {

    private static final String REG_ID = "01006654AABBCCDDEEFF";
    private CloudServer server;
    /**
     * Callback entries in arrival order; await(n) returns the n-th.
     */
    private final List<Object[]> events = new ArrayList<>();

    private final IZoneListener listener = new IZoneListener() {
        public void onZoneSave(int status, Zone zone) { events.add(new Object[]{"save", status, zone}); }
        // Retrieval has no status, so 0 fills that slot to keep every entry the same shape.
        public void onZoneRetrieve(Zone zone) { events.add(new Object[]{"retrieve", 0, zone}); }
        public void onZoneUpdate(int status, Zone zone) { events.add(new Object[]{"update", status, zone}); }
        public void onZoneDelete(int status) { events.add(new Object[]{"delete", status, null}); }
    };

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // The stub listens on its own URL, and the API base must point there before any ZoningUtil
        // call.
        Config.setApiServerUrl(server.url());
        HubbleApplication.AppConfig.putString("string_PortalToken", "key1");
        JsonObject device = new JsonObject();
        device.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "key1", device);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object[] await(int count) throws Exception {
        // At most 200 rounds of 25 ms, about five seconds; if the entry never comes, events.get
        // below throws instead of returning.
        for (int i = 0; i < 200 && events.size() < count; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(25);
        }
        return events.get(count - 1);
    }

    @Test
    public void zoneSavedAndRetrieved() throws Exception {
        // The same zone ZoneViewTest derives for a 1280 by 720 frame.
        Zone zone = new Zone(new Point(474, 300), 355, 200, 1280, 720);
        ZoningUtil.createSmartZone(RuntimeEnvironment.getApplication(), zone, REG_ID, listener);
        Object[] saved = await(1);
        assertEquals("save", saved[0]);
        assertEquals(1, saved[1]);
        assertNotNull(((Zone) saved[2]).getZoneId());

        ZoningUtil.getSmartZone(RuntimeEnvironment.getApplication(), REG_ID, listener);
        Object[] read = await(2);
        Zone back = (Zone) read[2];
        assertEquals(new Point(474, 300), back.getStartPoint());
        assertEquals(355, back.getZoneWidth());
        assertEquals(200, back.getZoneHeight());
        assertEquals(((Zone) saved[2]).getZoneId(), back.getZoneId());

        // Another camera of the user has no zone.
        ZoningUtil.getSmartZone(RuntimeEnvironment.getApplication(), "01006654AABBCCDDEE00", listener);
        assertEquals(null, await(3)[2]);
    }
}
