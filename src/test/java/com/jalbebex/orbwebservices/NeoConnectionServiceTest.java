/*
 * Tests start a stub CloudServer, point the app's bootstrap URL at it, and add a stub camera plus
 * a device record listed under the token "keyNeo", which is then stored as the portal token.
 * NeoConnectionService is created and its binder registered with the shadow application, so
 * MainActivity's bind returns this instance. Connection status then flows from a P2P status
 * broadcast into CameraFeatureUtils, the service's error codes, and a forwarded local broadcast.
 * tearDown clears DeviceSingleton's devices, stops the server, and clears the stub cameras.
 */
package com.jalbebex.orbwebservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrizo.syvalia.ui.MainActivity;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.util.CameraFeatureUtils;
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
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The remote-connection service: the main screen binds it and hands it the camera list; what the
 * connection SDK reports of a camera's connection is kept and passed on to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class NeoConnectionServiceTest {
    /**
     * The registration id shared by the stub camera and the cloud device record.
     */
    private static final String REG_ID = "010086K0AABBCCDDEE71";
    private CloudServer server;

    @After
    public void tearDown() {
        DeviceSingleton.getInstance().clearDevices();
        server.stop();
        Camera.clear();
    }

    @Test
    public void theMainScreenBindsTheServiceWhichReportsConnectionStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = CloudServer.start();
        ((HubbleApplication) app).configureBootStrapURL(server.url());
        Camera.add(REG_ID, "0086", "01.19.20");
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "keyNeo", record);
        HubbleApplication.AppConfig.putString("string_PortalToken", "keyNeo");
        ServiceController<NeoConnectionService> controller = Robolectric.buildService(NeoConnectionService.class).create();
        NeoConnectionService service = controller.get();
        // Binding to NeoConnectionService now yields this service's own binder, which is why
        // MainActivity.mService can be checked with assertSame.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NeoConnectionService.class),
                service.onBind(new Intent()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(R.id.main_content);
        // The screen is treated as loaded once main_content has more than two children; the second
        // test reads the camera list at index 2.
        Loop.until(() -> content.getChildCount() > 2);
        // Idling delivers the pending service connection before mService is checked, and the SID
        // has no P2P type (-1) before any status arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, MainActivity.mService);
        assertEquals(-1, CameraFeatureUtils.getP2PType("SIDNURSERY1"));

        List<Bundle> reported = new ArrayList<>();
        // Captures the bundle that the service forwards on the local "neo_status_change_action"
        // broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.add(intent.getBundleExtra("neo_connection_bundle_key"));
            }
        }, new IntentFilter("neo_status_change_action"));
        Bundle status = new Bundle();
        status.putString("KEY_SID", "SIDNURSERY1");
        status.putInt("KEY_TYPE", 2);
        status.putInt("KEY_ERROR_CODE", 0);
        // The status goes out as an app-wide broadcast limited to this package, with SID,
        // connection type 2 and error code 0.
        app.sendBroadcast(new Intent("BROADCAST_P2P_STATUS_CHANGE_ACTION").setPackage(app.getPackageName())
                .putExtra("P2P_STATUS_CHANGE", status));
        shadowOf(Looper.getMainLooper()).idle();

        // The type is stored per SID, the error code is kept by the service, and exactly one
        // report is forwarded, carrying the SID and type under the forwarded bundle's own keys.
        assertEquals(2, CameraFeatureUtils.getP2PType("SIDNURSERY1"));
        assertEquals(0, service.getErrorCode("SIDNURSERY1"));
        assertEquals(1, reported.size());
        assertEquals("SIDNURSERY1", reported.get(0).getString("neo_connection_sid_key"));
        assertEquals(2, reported.get(0).getInt("neo_p2p_type_key"));

        // Destroying the service clears the static MainActivity.mService.
        controller.destroy();
        assertEquals(null, MainActivity.mService);
    }

    @Test
    public void aRemoteConnectionCameraIsListedAndACommandGoesThroughTheTunnel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = CloudServer.start();
        ((HubbleApplication) app).configureBootStrapURL(server.url());
        Camera camera = Camera.add(REG_ID, "0086", "01.19.20");
        // The tunnel's SID and password match the "zenvivio" fields of the device record, which
        // the app uses to connect.
        camera.tunnel.start("SIDNURSERY2", "tunnelPass");
        JsonObject record = new JsonObject();
        record.addProperty("name", "Nursery");
        record.addProperty("registration_id", REG_ID);
        JsonObject zenvivio = new JsonObject();
        zenvivio.addProperty("zenvivio_sid", "SIDNURSERY2");
        zenvivio.addProperty("zenvivio_password", "tunnelPass");
        record.add("zenvivio", zenvivio);
        DevicesEndpoints.addDevice(server, "keyNeo", record);
        HubbleApplication.AppConfig.putString("string_PortalToken", "keyNeo");
        NeoConnectionService service = Robolectric.buildService(NeoConnectionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NeoConnectionService.class),
                service.onBind(new Intent()));
        // A connectivity change broadcast is sent and handled before MainActivity starts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(R.id.main_content);
        Loop.until(() -> content.getChildCount() > 2);
        // The list at index 2 shows the device record's name as its first item.
        assertEquals("Nursery", ((ListView) content.getChildAt(2)).getAdapter().getItem(0));
        // The SDK's connect is a delayed message on its own thread: the clock goes on as it waits.
        Loop.until(() -> {
            // Each poll advances the main looper clock by 200 ms, until the SID gets a positive
            // P2P type.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return CameraFeatureUtils.getP2PType("SIDNURSERY2") > 0;
        });
        assertEquals(0, camera.tunnel.host.m_ntunnelStatus); // the camera heard the client come in

        // The command goes to the first listed device; a reply code of 0 and the camera's stored
        // brightness of "2" show that it passed through the tunnel.
        Pair<String, Object> reply = CameraFeatureUtils.sendOrbitCommand(DeviceSingleton.getInstance().getDevices().get(0), "set_brightness", "2");
        assertEquals(0, reply.second);
        assertEquals("2", camera.settings.get("brightness"));

        // The camera goes offline: the app hears the connection is lost.
        Camera.remove(REG_ID);
        // Losing the camera must bring the SID's P2P type back to -1.
        Loop.until(() -> CameraFeatureUtils.getP2PType("SIDNURSERY2") == -1);
    }
}
