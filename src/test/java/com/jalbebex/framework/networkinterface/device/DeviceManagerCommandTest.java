/*
 * Tests DeviceManager sending camera commands through a local stub cloud server. A published
 * command becomes a job, and its output message is read back from the job status. A sent command
 * returns the camera's reply body directly. setUp starts the server, points Config at it, adds a
 * stub camera, registers a matching device under the api key and then takes the DeviceManager
 * singleton. Replies are delivered on the main looper, so every call is followed by await, which
 * idles that looper until a result or an error lands.
 */
package com.jalbebex.framework.networkinterface.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.SendCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SendCommandDetails;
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

import java.util.concurrent.atomic.AtomicReference;

/** Commands to a camera through the cloud: published as a job whose status is polled, or sent directly. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerCommandTest {

    /**
     * The same id names both the stub camera and the registered device, so commands addressed by
     * registration id reach that camera.
     */
    private static final String REG_ID = "01006654AABBCCDDEEFF";
    private static final String API_KEY = "key1";
    private CloudServer server;
    private DeviceManager manager;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // Runs before the manager is obtained or any request is built, so its calls go to this
        // server.
        Config.setApiServerUrl(server.url());
        Camera.add(REG_ID, "0066", "01.20.30");
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        // The device is registered under API_KEY, and every command below except the null-token
        // one uses the same key.
        DevicesEndpoints.addDevice(server, API_KEY, device);
        manager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    /**
     * Polls for at most 200 rounds of 25 ms, about 5 seconds, idling the main looper each round so
     * callbacks posted there run. The final idle delivers a callback that arrived during the last
     * sleep. If neither reference is set by then, callers see null.
     */
    private static <T> void await(AtomicReference<T> result, AtomicReference<VolleyError> error) throws Exception {
        for (int i = 0; i < 200 && result.get() == null && error.get() == null; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(25);
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    /**
     * Answers either "error: " plus the Volley message or the job output's response message, so
     * one string comparison covers both outcomes. A null value, as for get commands, is passed to
     * setValue unchanged.
     */
    private String publish(String command, String value) throws Exception {
        PublishCommand cmd = new PublishCommand(API_KEY, REG_ID, command, null);
        cmd.setValue(value);
        AtomicReference<JobStatusResponse> result = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        manager.publishCommandRequest(cmd, result::set, error::set);
        await(result, error);
        // Checked first because result stays null on failure, and reading its data would throw.
        if (error.get() != null) return "error: " + error.get().getMessage();
        return result.get().getData().getOutput().getResponseMessage();
    }

    @Test
    public void publishedSettingReadsBack() throws Exception {
        // The set reply carries its own text, and the following get answers 7, so the value
        // written by the first job was kept by the camera.
        assertEquals("set_brightness: 0", publish("set_brightness", "7"));
        assertEquals("get_brightness: 7", publish("get_brightness", null));

        SendCommand battery = new SendCommand(API_KEY, REG_ID, "get_battery_percent");
        AtomicReference<SendCommandDetails> sent = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // sendCommandRequest has no job to poll: the camera's answer comes back in
        // SendCommandDetails as the reply body.
        manager.sendCommandRequest(battery, sent::set, error::set);
        await(sent, error);
        assertNull(error.get());
        assertEquals("get_battery_percent: 100", sent.get().getDeviceCommandResponse().getBody());
    }

    @Test
    public void offlineCameraFailsTheJob() throws Exception {
        // With the camera removed from the stub, the job never finishes and its status poll fails,
        // which publish turns into an error string.
        Camera.remove(REG_ID);
        assertEquals("error: get job status failed", publish("get_brightness", null));
        // Without a token nothing is sent.
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // There is no await here: with a null api key the error must already be set when the call
        // returns, before anything is queued.
        manager.publishCommandRequest(new PublishCommand(null, REG_ID, "get_brightness", null), r -> { }, error::set);
        assertNotNull(error.get());
        assertEquals("auth_key_is_null", error.get().getMessage());
        // Checks that the test thread is the main looper's thread, so the error above was
        // delivered synchronously on the calling thread.
        assertEquals(Looper.getMainLooper(), Looper.myLooper());
    }
}
