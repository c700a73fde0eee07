package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;
import com.syvalia.testing.Loop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The troubleshooting checks of a camera: the phone's connection, and the camera as the cloud sees it. */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootingHelperTest {
    private static final String REG_ID = "010086K0AABBCCDDEE91";
    private CloudServer server;

    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
    }

    /** A camera that is on and listed in the account, as the device list loads it. */
    private Device listedCamera() throws Exception {
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        Camera.add(REG_ID, "0086", "01.19.20");
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "keyTrouble", record);
        HubbleApplication.AppConfig.putString("string_PortalToken", "keyTrouble");
        DeviceSingleton.getInstance().init("keyTrouble", RuntimeEnvironment.getApplication(), "", "", "");
        DeviceSingleton.getInstance().updateBlocked(false);
        return DeviceSingleton.getInstance().getDeviceByRegId(REG_ID);
    }

    @Test
    public void connectionAndCameraChecked() throws Exception {
        Device device = listedCamera();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TroubleshootingHelper helper = new TroubleshootingHelper(activity, device);
        TextView internet = new TextView(activity);
        helper.checkInternetConnection(internet);
        assertEquals(activity.getString(R.string.connected), internet.getText().toString());

        TextView cloud = new TextView(activity);
        helper.checkMQTT(cloud);
        Loop.until(() -> cloud.getText().length() > 0);
        assertTrue(cloud.getText().toString(), cloud.getText().toString().startsWith(activity.getString(R.string.online)));
    }

    @Test
    public void aCameraThatWentOffSinceTheListWasLoadedIsShownOffline() throws Exception {
        Device device = listedCamera();
        Camera.remove(REG_ID);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView cloud = new TextView(activity);
        new TroubleshootingHelper(activity, device).checkMQTT(cloud);
        Loop.until(() -> cloud.getText().length() > 0);
        assertEquals("Offline", cloud.getText().toString());
    }
}
