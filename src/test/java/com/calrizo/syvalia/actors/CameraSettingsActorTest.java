/*
 * Drives CameraSettingsActor against a stub cloud and a stub camera, then checks the callbacks it
 * fires. setUp points both the cloud client config and Api at the server, stores "key1" as the
 * portal token and registers one reachable camera under that key. Each test takes the key's first
 * device from DeviceFactory, sends the actor messages and uses await to wait for the callbacks
 * recorded in events. The tests cover a set then a read-back of brightness, a failed set after the
 * camera is gone, and a night vision change.
 */
package com.calrizo.syvalia.actors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Pair;

import base.hubble.Api;

import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceFactory;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.util.ListChild;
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

import java.util.ArrayList;
import java.util.List;

/** A camera setting changed through the settings actor reads back from the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsActorTest {

    private static final String REG_ID = "01006654AABBCCDDEEFF";
    private CloudServer server;
    /**
     * JUnit creates a new instance for each test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
        // Saved as the portal token, so the actor's requests go out under the same key the device
        // is registered with.
        HubbleApplication.AppConfig.putString("string_PortalToken", "key1");
        Camera.add(REG_ID, "0066", "01.20.30");
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "key1", device);
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    /**
     * Polls up to 200 times, running pending main-looper work and sleeping 25 ms each round, so it
     * waits at most about 5 s. It returns early once count events have arrived, and it does not
     * fail on timeout, so a late callback shows up as a failed assertion or index error
     * afterwards.
     */
    private void await(int count) throws Exception {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void brightnessChangedAndReadBack() throws Exception {
        // Key1 has one device, so the first entry is the nursery camera.
        Device device = new DeviceFactory("key1", RuntimeEnvironment.getApplication(), "", "", "")
                .getDevices(false).get(0);
        CameraSettingsActor actor = new CameraSettingsActor(RuntimeEnvironment.getApplication(),
                device, new CameraSettingsActor.Interface() {
            public void onDataSetChanged(ListChild c) { events.add("data " + c.value); }
            public void onValueSet(ListChild c, boolean failed, String reason) { events.add("set " + failed + " " + reason); }
            public void onMotionNotificationChange(ListChild c, boolean s, String cause) { }
            public void onNotificationSettingsReceived() { }
            public void onScheduleDataReceived() { }
            public void onParkReceived(Pair<String, Object> p) { }
            public void onParkTimerReceived(Pair<String, Object> p) { }
        });
        ListChild row = new ListChild();
        // A successful set reports failed=false with the reason "Brightness changed".
        actor.receive(new ActorMessage.SetBrightness(row, 7));
        await(1);
        assertEquals("set false Brightness changed", events.get(0));
        // Reading back fills the same row, so both the reported value and row.intValue must be 7.
        actor.receive(new ActorMessage.GetBrightness(row));
        await(2);
        assertEquals("data 7", events.get(1));
        assertEquals(7, row.intValue);

        // Without the stub camera the next set must fail, reporting failed=true.
        Camera.remove(REG_ID);
        actor.receive(new ActorMessage.SetBrightness(row, 3));
        await(3);
        assertEquals("set true Brightness change failed", events.get(2));
        // The failure has to be the only callback; no data event may follow it.
        assertFalse(events.size() > 3);
    }

    @Test
    public void nightVisionChangedIsReportedAsChanged() throws Exception {
        Device device = new DeviceFactory("key1", RuntimeEnvironment.getApplication(), "", "", "")
                .getDevices(false).get(0);
        CameraSettingsActor actor = new CameraSettingsActor(RuntimeEnvironment.getApplication(),
                device, new CameraSettingsActor.Interface() {
            public void onDataSetChanged(ListChild c) { }
            public void onValueSet(ListChild c, boolean failed, String reason) { events.add("set " + failed + " " + reason); }
            public void onMotionNotificationChange(ListChild c, boolean s, String cause) { }
            public void onNotificationSettingsReceived() { }
            public void onScheduleDataReceived() { }
            public void onParkReceived(Pair<String, Object> p) { }
            public void onParkTimerReceived(Pair<String, Object> p) { }
        });
        // After the change, the stub camera must hold "1" for night_vision, checked below.
        actor.receive(new ActorMessage.SetNightVision(new ListChild(), 0, 1));
        await(1);
        assertEquals("set false Night vision changed", events.get(0));
        assertEquals("1", Camera.find(REG_ID).settings.get("night_vision"));
    }
}
