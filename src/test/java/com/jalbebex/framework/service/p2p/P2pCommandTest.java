/*
 * Checks the two ways a command reaches a camera. A remote command is published through the stub
 * cloud server, and the camera's answer comes back as a string. A command can also be handed
 * straight to the P2pCommunicationManager singleton, which forwards it to whatever
 * IP2pCommunicationHandler is installed. The second test installs a recording handler so it can
 * see the exact strings sent, then removes it because the singleton outlives the test.
 */
package com.jalbebex.framework.service.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.hubble.Api;
import base.hubble.ServerDeviceCommand;
import base.hubble.command.PublishCommandRequestBody;
import base.hubble.command.RemoteCommandRequest;

import com.google.gson.JsonObject;
import com.jalbebex.devcomm.impl.hubble.IP2pCommunicationHandler;
import com.jalbebex.devcomm.impl.hubble.P2pCommunicationManager;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Commands of the P2P session: through the server, or over an open session. */
@RunWith(RobolectricTestRunner.class)
public class P2pCommandTest {

    @Test
    public void aRemoteCommandIsPublishedAndItsAnswerAwaited() throws Exception {
        // A fresh stub server for this test, stopped in the finally block together with the stub
        // camera registry.
        CloudServer server = CloudServer.start();
        try {
            // Api must point at the stub server before any request is built or sent.
            Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
            String regId = "010086K0AABBCCDDEE41";
            Camera.add(regId, "0086", "01.19.20");
            JsonObject record = new JsonObject();
            record.addProperty("name", "Nursery");
            record.addProperty("registration_id", regId);
            // The device is registered under the API key "keyP2p", which the request below
            // carries.
            DevicesEndpoints.addDevice(server, "keyP2p", record);
            RemoteCommandRequest request = new RemoteCommandRequest();
            request.setApiKey("keyP2p");
            request.setRegistrationId(regId);
            request.setPublishCommandRequestBody(new PublishCommandRequestBody.Builder().setCommand("get_resolution").create());

            // The stub camera's reply comes back whole, with the command name included.
            assertEquals("get_resolution: 720p", P2PCommandUtils.sendRemoteCommand(request));

            // With an empty API key the same request is expected to yield null rather than throw.
            request.setApiKey("");
            assertNull(P2PCommandUtils.sendRemoteCommand(request));
        } finally {
            server.stop();
            Camera.clear();
        }
    }

    @Test
    public void commandsGoOverTheOpenSessionWithTheirPrefix() {
        P2pCommunicationManager manager = P2pCommunicationManager.getInstance();
        // No handler is installed yet, so the manager reports no session and a command yields
        // null.
        assertFalse(manager.isP2pCommunicationAvailable());
        assertNull(manager.sendCommand("get_version"));

        List<String> sent = new ArrayList<>();
        // The handler records each string it is given and answers every one with the same fixed
        // reply.
        manager.updateP2pCommHandler(new IP2pCommunicationHandler() {
            @Override
            public String sendCommand(String command) {
                sent.add(command);
                return "get_version: 01.19.20";
            }

            @Override
            public void sendTalkbackData(byte[] data, int offset, int length) {
            }
        });
        try {
            assertTrue(manager.isP2pCommunicationAvailable());
            // A ServerDeviceCommand built from the bare name is expected to go out as
            // "action=command&command=get_version", as the first recorded string shows.
            assertEquals("get_version: 01.19.20", manager.sendCommand(new ServerDeviceCommand("get_version", null, null)));
            // A string that already carries the prefix is expected to go out unchanged, not
            // prefixed twice.
            manager.sendCommand("action=command&command=set_brightness&value=2");
            assertEquals("action=command&command=get_version", sent.get(0));
            assertEquals("action=command&command=set_brightness&value=2", sent.get(1));
        } finally {
            // Clearing the handler leaves the shared singleton with no session, which is the state
            // this test expects at its start.
            manager.updateP2pCommHandler(null);
        }
    }
}
