/*
 * Sets up a camera that is on and listed in an account on a local cloud server, runs
 * TroubleshootingHelper's checks against it, and reads each verdict from the TextView the check
 * writes. One test checks the phone's connection and the camera's online state. Another removes
 * the camera so the cloud reports it offline. The third sends the restart path to a local HTTP
 * server that accepts every restart command while the camera stays unreachable, and counts the
 * restarts until the helper settles on Offline.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import base.hubble.database.DeviceZenviVio;

import com.calrizo.syvalia.ui.MainActivity;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.orbwebservices.NeoConnectionService;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;
import com.syvalia.testing.Loop;
import com.sun.net.httpserver.HttpServer;
import com.zenvivio.libm2m.manager.DeviceApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The troubleshooting checks of a camera: the phone's connection, and the camera as the cloud sees it. */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootingHelperTest {
    private static final String REG_ID = "010086K0AABBCCDDEE91";
    private CloudServer server;

    /**
     * Clears the shared device list, stops the server and removes the cameras, so the next test
     * starts from nothing.
     */
    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
    }

    /** A camera that is on and listed in the account, as the device list loads it. */
    private Device listedCamera() throws Exception {
        // Every test calls this method first, so server is set before tearDown stops it.
        server = CloudServer.start();
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        Camera.add(REG_ID, "0086", "01.19.20");
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "keyTrouble", record);
        HubbleApplication.AppConfig.putString("string_PortalToken", "keyTrouble");
        // Loads the account's devices under keyTrouble, the key the record was added under above;
        // the Device returned is the one this list holds for REG_ID.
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
        // checkMQTT writes its answer later, so the loop idles the main looper until some text
        // appears; startsWith allows more text after the online word.
        Loop.until(() -> cloud.getText().length() > 0);
        assertTrue(cloud.getText().toString(), cloud.getText().toString().startsWith(activity.getString(R.string.online)));
    }

    @Test
    public void aCameraThatWentOffSinceTheListWasLoadedIsShownOffline() throws Exception {
        Device device = listedCamera();
        // The camera is removed only after the list has loaded it, so the Device still describes
        // it while the cloud no longer finds it.
        Camera.remove(REG_ID);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView cloud = new TextView(activity);
        new TroubleshootingHelper(activity, device).checkMQTT(cloud);
        Loop.until(() -> cloud.getText().length() > 0);
        assertEquals("Offline", cloud.getText().toString());
    }

    @Test
    public void aCameraThatStaysOffThroughSuccessfulRestartsIsShownOfflineInTheEnd() throws Exception {
        Device device = listedCamera();
        Camera.remove(REG_ID);
        // The profile is marked unavailable and given a remote-connection record whose sid is
        // SIDTROUBLE, the same key the service's host map is given below.
        device.getProfile().setAvailable(false);
        DeviceZenviVio remote = new DeviceZenviVio();
        remote.sid = "SIDTROUBLE";
        device.getProfile().setDeviceZenviVio(remote);
        // The camera's end of its remote connection: every restart command succeeds.
        AtomicInteger restarts = new AtomicInteger();
        // Port 0 on loopback lets the system pick a free port. The handler counts only requests
        // whose query holds the restart command, but answers every request with error_code 200.
        HttpServer camera = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        camera.createContext("/", exchange -> {
            if (exchange.getRequestURI().getQuery().contains("command=neo-restartmqtts")) restarts.incrementAndGet();
            byte[] body = "{\"error_code\":\"200\"}".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        camera.start();
        NeoConnectionService neo = Robolectric.buildService(NeoConnectionService.class).get();
        // Every DeviceApi method on this proxy returns the local server's port, so whatever the
        // service asks of the SIDTROUBLE host leads to that server.
        neo.mHostMap.put("SIDTROUBLE", (DeviceApi) Proxy.newProxyInstance(DeviceApi.class.getClassLoader(),
                new Class<?>[]{DeviceApi.class}, (proxy, method, args) -> camera.getAddress().getPort()));
        // The helper is given the service through the static MainActivity.mService. The finally
        // block sets it back to null and stops the server, so later tests see neither.
        MainActivity.mService = neo;
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TextView cloud = new TextView(activity);
            new TroubleshootingHelper(activity, device).restartMQTTviaNEO(cloud);
            long end = System.currentTimeMillis() + 20000;
            // Each turn advances the main looper's clock by one second, so timed retries run
            // without real waiting. The loop ends on Offline, after more than ten restarts, or
            // after 20 seconds of real time.
            while (!"Offline".contentEquals(cloud.getText()) && restarts.get() <= 10 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertEquals("Offline", cloud.getText().toString());
            // Exactly four restart commands are sent, each one accepted, before the helper shows
            // the camera as offline.
            assertEquals(4, restarts.get());
        } finally {
            MainActivity.mService = null;
            camera.stop(0);
        }
    }
}
