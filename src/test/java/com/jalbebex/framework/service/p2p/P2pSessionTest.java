/*
 * Drives P2pService end to end against the stub cloud server and a stub camera on localhost.
 * Robolectric only records started services, so each test takes the recorded start intent and
 * builds the service from it itself. It then polls with AppRun.waitFor until a P2pClient for the
 * registration id exists and reports success. Status changes are seen through a broadcast receiver
 * registered before the service starts. The tests cover a full session with a command and
 * teardown, talkback packets from the camera, a camera that never answers, and a device list
 * holding an entry with no registration id.
 */
package com.jalbebex.framework.service.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calrizo.jstun_android.P2pClient;
import com.calrizo.syvalia.ui.MainActivity;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
import com.google.gson.JsonObject;
import com.syvalia.AppRun;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The P2P session: the camera list starts the service for a P2P camera, the service opens a
 * session with the camera on localhost, and commands go over it.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pSessionTest {

    @Test
    public void theServiceOpensASessionWithTheCameraAndCommandsGoOverIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stopped in the finally block, together with the stub camera registry and the app's
        // device list.
        CloudServer server = AppRun.startServer();
        String regId = "010086K0AABBCCDDEE42";
        Camera camera = Camera.add(regId, "0086", "01.19.20");
        List<Intent> statuses = new ArrayList<>();
        // Registered before anything starts, so the new session's status broadcast cannot be sent
        // before anyone listens; the list is read only after waiting for it to be non-empty.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent);
            }
        }, new IntentFilter(P2pService.ACTION_P2P_CHANNEL_STATUS_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        try {
            JsonObject record = new JsonObject();
            record.addProperty("name", "Nursery");
            record.addProperty("registration_id", regId);
            JsonObject attributes = new JsonObject();
            // The test relies on these attributes to mark the device as a P2P camera, so that the
            // camera list starts the service for it.
            attributes.addProperty("p2p_protocol", "1_2");
            attributes.addProperty("streammode", "6");
            record.add("attributes", attributes);
            DevicesEndpoints.addDevice(server, "keyP2pSession", record);
            // Stored as the portal token so the app loads the account that owns the device.
            HubbleApplication.AppConfig.putString("string_PortalToken", "keyP2pSession");

            Robolectric.buildActivity(MainActivity.class).setup();
            List<Intent> services = new ArrayList<>();
            // Drains every recorded service start, since the activity may start other services
            // too, and keeps only those aimed at P2pService; the wait ends once one is found.
            AppRun.waitFor(() -> {
                for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                    if (P2pService.class.getName().equals(next.getComponent().getClassName())) services.add(next);
                }
                return !services.isEmpty();
            });
            Intent started = services.get(0);
            // Flags 0 and start id 1, as for a first start of the service.
            Robolectric.buildService(P2pService.class, started).create().startCommand(0, 1);

            // The client can exist before its session is up, so both its presence and isP2pSuccess
            // are polled.
            AppRun.waitFor(() -> P2pService.getP2pClient(regId) != null && P2pService.getP2pClient(regId).isP2pSuccess());
            P2pClient client = P2pService.getP2pClient(regId);
            // Exactly one session on the camera, and it holds the peer address that the talkback
            // test sends to.
            assertEquals(1, camera.p2p.sessions.size());
            assertNotNull(camera.p2p.sessions.get(client.getStreamName()).peer);
            AppRun.waitFor(() -> !statuses.isEmpty());
            // The first broadcast must name this camera and report the channel as up.
            assertEquals(regId, statuses.get(0).getStringExtra(P2pService.EXTRA_P2P_CHANNEL_REG_ID));
            assertTrue(statuses.get(0).getBooleanExtra(P2pService.EXTRA_P2P_CHANNEL_STATUS, false));

            // Changing the stub camera's setting and reading it back shows the answer came from
            // the camera over the session.
            camera.settings.put("brightness", "7");
            assertEquals("get_brightness: 7", client.sendCommand("get_brightness"));

            // Destroying the client must remove it from the service's lookup and close its
            // connection.
            P2pService.destroyP2pClientsDevice(regId);
            assertNull(P2pService.getP2pClient(regId));
            assertFalse(client.isConnected());
        } finally {
            // The camera list put this device into the process-wide DeviceSingleton; clearing it
            // keeps it out of later tests.
            DeviceSingleton.getInstance().clearDevices();
            server.stop();
            Camera.clear();
        }
    }

    /**
     * Talkback data the camera sends over the session must reach the handler set on the client.
     */
    @Test
    public void talkbackAudioTheCameraSendsReachesTheClientsTalkbackHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = AppRun.startServer();
        String regId = "010086K0AABBCCDDEE46";
        Camera camera = Camera.add(regId, "0086", "01.19.20");
        try {
            JsonObject record = new JsonObject();
            record.addProperty("registration_id", regId);
            DevicesEndpoints.addDevice(server, "keyP2pTalkback", record);
            // The service is started straight from a one-device list, skipping the camera list and
            // its attributes.
            P2pDevice device = new P2pDevice();
            device.setRegistrationId(regId);
            device.setAvailable(true);
            List<P2pDevice> devices = new ArrayList<>();
            devices.add(device);
            P2pUtils.startP2pService(app, "keyP2pTalkback", devices);
            // The next recorded start is the one that startP2pService just made.
            Robolectric.buildService(P2pService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            AppRun.waitFor(() -> P2pService.getP2pClient(regId) != null && P2pService.getP2pClient(regId).isP2pSuccess());
            P2pClient client = P2pService.getP2pClient(regId);

            // A copy-on-write list, because the handler may be called on a thread other than the
            // test thread that polls the list.
            List<String> heard = new CopyOnWriteArrayList<>();
            // Set only after the session is up, so the client already exists to take the handler.
            client.setP2pTalkbackHandler(new P2pTalkbackHandler() {
                @Override
                public void onP2pTalkbackReceived(byte[] data, int len) {
                    heard.add(new String(data, 0, len, StandardCharsets.US_ASCII));
                }

                @Override
                public void onTimeout(String registrationId) {
                }
            });
            // The test expects the client to pass the handler only what follows the leading
            // "TALK", so "hello" arrives.
            byte[] talk = "TALKhello".getBytes(StandardCharsets.US_ASCII);
            // A fresh socket sends to the address the stub camera recorded for this session, which
            // is the client's end.
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(talk, talk.length, camera.p2p.sessions.get(client.getStreamName()).peer));
            }
            AppRun.waitFor(() -> !heard.isEmpty());
            assertEquals("hello", heard.get(0));
        } finally {
            // Destroyed in finally so a failing assertion does not leave the client alive for
            // later tests.
            P2pService.destroyP2pClientsDevice(regId);
            server.stop();
            Camera.clear();
        }
    }

    @Test
    public void aCameraThatDoesNotAnswerIsReportedOfflineAndItsClientDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = AppRun.startServer();
        // No Camera.add is made for this id, so nothing answers the session attempts.
        String regId = "010086K0AABBCCDDEE44";
        List<Intent> statuses = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent);
            }
        }, new IntentFilter(P2pService.ACTION_P2P_CHANNEL_STATUS_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        try {
            JsonObject record = new JsonObject();
            record.addProperty("registration_id", regId);
            DevicesEndpoints.addDevice(server, "keyP2pOffline", record);
            P2pDevice device = new P2pDevice();
            device.setRegistrationId(regId);
            device.setAvailable(true);
            List<P2pDevice> devices = new ArrayList<>();
            devices.add(device);

            P2pUtils.startP2pService(app, "keyP2pOffline", devices);
            Robolectric.buildService(P2pService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

            // The first status broadcast must name this camera and report false, and by then the
            // service must hold no client for it.
            AppRun.waitFor(() -> !statuses.isEmpty());
            assertEquals(regId, statuses.get(0).getStringExtra(P2pService.EXTRA_P2P_CHANNEL_REG_ID));
            assertFalse(statuses.get(0).getBooleanExtra(P2pService.EXTRA_P2P_CHANNEL_STATUS, true));
            assertNull(P2pService.getP2pClient(regId));
        } finally {
            // No stub camera was added, so only the server needs stopping.
            server.stop();
        }
    }

    @Test
    public void aDeviceWithoutARegistrationIdDoesNotBreakTheLookupOfTheOthers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = AppRun.startServer();
        String regId = "010086K0AABBCCDDEE45";
        try {
            P2pDevice device = new P2pDevice();
            device.setRegistrationId(regId);
            List<P2pDevice> devices = new ArrayList<>();
            // A device with no registration id goes first, so any lookup meets it before the real
            // one.
            devices.add(new P2pDevice());
            devices.add(device);

            P2pUtils.startP2pService(app, "keyP2pNoRegId", devices);
            Robolectric.buildService(P2pService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

            // The second device must still be found by its id; the wait succeeds only once the
            // lookup returns it.
            AppRun.waitFor(() -> P2pService.getP2pDevice(regId) != null);
        } finally {
            server.stop();
        }
    }
}
