/*
 * Drives Verifier against a stub cloud server holding one stub camera under "key1". Each verify
 * call fetches the key's first device profile, sends a DoFlow to a new Verifier and waits for its
 * Boolean result. Asker is the actor the verifier talks back to: it answers the free trial
 * question and records Notify messages. Each test then reads the camera's recording parameter and
 * the server's kept tables of free trials and user plans to see what the flow changed.
 */
package com.jalbebex.devcomm.base.hubble.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import base.hubble.Api;
import base.hubble.Models;
import base.hubble.database.DeviceProfile;
import base.hubble.devices.SerializableDeviceProfile;
import base.hubble.subscriptions.DoFlow;

import com.google.gson.JsonObject;
import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.base.hubble.subscriptions.subscriptionmessages.AskForConfirmationToApplyFreeTrial;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The verifier turns a camera's motion video recording on from its plan or its free trial. */
@RunWith(RobolectricTestRunner.class)
public class VerifierTest {

    private static final String REG_ID = "01006654AABBCCDDEEFF";
    private CloudServer server;
    private Camera camera;

    /** The screen that asked: answers the free trial question and keeps what it is told. */
    private static class Asker extends Actor {
        /**
         * The reply given to AskForConfirmationToApplyFreeTrial.
         */
        final boolean wantsTrial;
        /**
         * Simple class names of the Notify messages received, in arrival order.
         */
        final List<String> told = new ArrayList<>();

        Asker(boolean wantsTrial) {
            this.wantsTrial = wantsTrial;
        }

        @Override
        public Object receive(Object message) {
            // A question is answered by returning wantsTrial as the reply; every other message
            // gets null.
            if (message instanceof AskForConfirmationToApplyFreeTrial) return wantsTrial;
            // Only messages whose simple class name starts with "Notify" are recorded.
            if (message.getClass().getSimpleName().startsWith("Notify")) told.add(message.getClass().getSimpleName());
            return null;
        }

        /**
         * Returns the live list itself, so entries added after the call would show up in it.
         */
        List<String> told() throws Exception {
            send(new Object()).get(); // what was sent before has been handled
            return told;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        camera = Camera.add(REG_ID, "0066", "01.19.30");
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "key1", device);
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
    }

    @After
    public void tearDown() {
        Camera.clear();
        server.stop();
    }

    private boolean verify(Asker asker) throws Exception {
        // The server holds one device for "key1", so the first profile is the camera under test.
        SerializableDeviceProfile profile = Api.getInstance().getService().getDeviceProfiles2("key1").getData().get(0);
        Verifier verifier = new Verifier("key1", null, RuntimeEnvironment.getApplication());
        // get() blocks until the flow has finished, and the result is cast to Boolean.
        return (Boolean) verifier.send(new DoFlow(asker, new DeviceProfile(profile), false)).get();
    }

    @Test
    public void aFreeTrialTurnsRecordingOnUntilItExpires() throws Exception {
        Asker asker = new Asker(true);
        assertTrue(verify(asker));
        // After an accepted trial the camera reports 11; the other tests read -1 when recording
        // stays off.
        assertEquals("get_recording_parameter: 11", camera.command("get_recording_parameter"));
        assertEquals(Arrays.asList("NotifyFreeTrialApplied"), asker.told());

        // keep returns the server's shared table, creating it with HashMap::new if it is absent.
        // Moving the trial's created_at back makes the next verify treat it as expired.
        Map<String, JsonObject> trials = server.keep("device_free_trials", HashMap::new);
        trials.get(REG_ID).addProperty("created_at", "2020-01-01T00:00:00Z");
        // A fresh Asker, so told() holds only the notices of the second run.
        Asker later = new Asker(true);
        assertFalse(verify(later));
        assertEquals(Arrays.asList("NotifyNoSubscriptionOrFreeTrial"), later.told());
    }

    @Test
    public void aPlanOnTheCameraTurnsRecordingOnWithoutATrial() throws Exception {
        // The plan list of "key1" in the server's user_plans table, created empty if absent.
        List<JsonObject> plans = server.keep("user_plans", HashMap<String, List<JsonObject>>::new)
                .computeIfAbsent("key1", k -> new ArrayList<>());
        JsonObject plan = new JsonObject();
        plan.addProperty("plan_id", "essentials_monthly");
        plan.addProperty("state", "active");
        plans.add(plan);
        // held by the user but not yet on the camera: no trial is offered, recording stays off
        Asker asker = new Asker(true);
        assertFalse(verify(asker));
        assertEquals("get_recording_parameter: -1", camera.command("get_recording_parameter"));

        // Applies the plan to the camera through the server's subscription endpoint, so the next
        // verify finds it on the device.
        Api.getInstance().getService().applySubscriptionv2("key1",
                new Models.ListDevice(new ArrayList<>(Arrays.asList(REG_ID)), "essentials_monthly"));
        assertTrue(verify(asker));
        assertEquals("get_recording_parameter: 11", camera.command("get_recording_parameter"));
        assertEquals(Arrays.asList("NotifySubscriptionApplied"), asker.told());
        // A plan already on the camera must not leave a free trial record behind.
        assertTrue(server.keep("device_free_trials", HashMap::new).isEmpty());
    }

    @Test
    public void aDeclinedTrialIsNotStarted() throws Exception {
        Asker asker = new Asker(false);
        // A declined trial gives false, no notice, no trial record and no change to the camera's
        // recording parameter.
        assertFalse(verify(asker));
        assertTrue(asker.told().isEmpty());
        assertTrue(server.keep("device_free_trials", HashMap::new).isEmpty());
        assertEquals("get_recording_parameter: -1", camera.command("get_recording_parameter"));
    }
}
