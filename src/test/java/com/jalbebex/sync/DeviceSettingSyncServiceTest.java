/*
 * Syncs device settings for a camera account that holds two stub cameras: one with model code 0080
 * and one with 0086. After the service runs, only the first has the stub's settings copied into
 * its profile, a last-sync time and a camera-list broadcast. The other keeps a last-sync time of
 * 0. The device singleton and the stub cameras are static, so tearDown clears them along with the
 * server.
 */
package com.jalbebex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import base.hubble.Api;
import base.hubble.database.DeviceSettings;

import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A stand-by camera's settings are read from it and kept; other cameras are left alone. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingSyncServiceTest {
    /**
     * Registration id of the camera that is synced.
     */
    private static final String STAND_BY = "010080K0AABBCCDDEE51";
    /**
     * Registration id of the camera that must be left alone.
     */
    private static final String OTHER = "010086K0AABBCCDDEE52";
    private CloudServer server;

    @After
    public void tearDown() {
        // DeviceSingleton keeps its devices across cases unless cleared.
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
    }

    @Test
    public void standByCameraSettingsAreSyncedAndAnnounced() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
        Camera standBy = Camera.add(STAND_BY, "0080", "01.20.00");
        // Values the stub camera reports, which are expected to end up in the stored settings.
        standBy.settings.put("battery_percent", "80");
        standBy.settings.put("motion_sensitivity", "2");
        Camera.add(OTHER, "0086", "01.19.20");
        for (String regId : new String[]{STAND_BY, OTHER}) {
            JsonObject record = new JsonObject();
            // substring(18) takes the last two characters of the 20-character id, so the names are
            // Camera 51 and Camera 52.
            record.addProperty("name", "Camera " + regId.substring(18));
            record.addProperty("registration_id", regId);
            DevicesEndpoints.addDevice(server, "keySync", record);
        }
        HubbleApplication.AppConfig.putString("string_PortalToken", "keySync");
        DeviceSingleton.getInstance().init("keySync", RuntimeEnvironment.getApplication(), null, "0086:11920", null);
        // Waits up to 20 seconds for the device list to load, so that both cameras exist before
        // the sync.
        DeviceSingleton.getInstance().update(false).get(20, TimeUnit.SECONDS);

        Robolectric.buildService(DeviceSettingSyncService.class).create().get().onHandleWork(new Intent());

        DeviceSettings settings = DeviceSingleton.getInstance().getDeviceByRegId(STAND_BY).getProfile().getDeviceSettings();
        assertEquals("80", settings.getBatteryValue());
        assertEquals("2", settings.getMotionSensitivity());
        assertTrue(settings.getLastSyncTime() > 0);
        List<String> refreshed = new ArrayList<>();
        // Scans every broadcast the app sent for camera-list refreshes and collects their regId
        // extras.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("broadcast_camera_list".equals(sent.getAction())) refreshed.add(sent.getStringExtra("regId"));
        }
        assertEquals(1, refreshed.size());
        // The regId is compared ignoring case.
        assertTrue(STAND_BY.equalsIgnoreCase(refreshed.get(0)));
        assertEquals(0, DeviceSingleton.getInstance().getDeviceByRegId(OTHER).getProfile().getDeviceSettings().getLastSyncTime());
    }
}
