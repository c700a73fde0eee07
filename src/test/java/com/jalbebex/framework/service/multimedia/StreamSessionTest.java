/*
 * Creates stream sessions with a camera through RTMPSessionManager and a local CloudServer. The
 * session result arrives as a job whose output holds the stream address, the device status or a
 * reason. setUp registers the camera with Camera and under API_KEY on the server. The helper waits
 * for the callback and unwraps the job output. An online camera yields an rtmps address on the
 * loopback host, and a camera missing from Camera yields a job with no address. A registration id
 * the server does not know ends in a 404 error.
 */
package com.jalbebex.framework.service.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.job.pojo.response.GetJobDetail;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** A stream session with a camera is created through the server, as a job that gives the stream's address. */
@RunWith(RobolectricTestRunner.class)
public class StreamSessionTest {
    private static final String REG_ID = "010086K0AABBCCDDEE09";
    private static final String API_KEY = "keyStream";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        Camera.add(REG_ID, "0086", "01.19.20");
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, API_KEY, device);
    }

    @After
    public void tearDown() {
        server.stop();
        Camera.clear();
    }

    /**
     * Starts the session and polls for either callback, idling the main looper each round, for up
     * to 200 rounds of 25 ms. Returns the job output, or null if the error callback fired or the
     * wait ran out.
     */
    private GetJobDetail.JobOutput createSession(String regId, AtomicReference<VolleyError> error) throws Exception {
        AtomicReference<GetJobDetail> detail = new AtomicReference<>();
        new RTMPSessionManager().createRTMPSession(new MediaSessionConfig(API_KEY, regId, "browser", true),
                new RTMPSessionManager.RTMPSessionCallback() {
                    @Override
                    public void onRTMPSessionSuccess(GetJobDetail updatedDetail) {
                        detail.set(updatedDetail);
                    }

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        error.set(e);
                    }
                });
        for (int i = 0; i < 200 && detail.get() == null && error.get() == null; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(25);
        }
        return detail.get() == null ? null : detail.get().getJobStatusResponse().getJobOutput();
    }

    @Test
    public void aSessionWithAnOnlineCameraGivesItsStreamAddress() throws Exception {
        GetJobDetail.JobOutput output = createSession(REG_ID, new AtomicReference<>());
        // The address must be rtmps on the loopback host; the message shows it on failure.
        assertTrue(output.getSessionURL(), output.getSessionURL().startsWith("rtmps://127.0.0.1:"));
        // The path carries the camera's registration id under /live/.
        assertTrue(output.getSessionURL().contains("/live/" + REG_ID + "/"));
        // Device status 1 is what the online camera reports here.
        assertEquals(1, output.getDeviceStatus());
    }

    @Test
    public void anOfflineCameraGivesNoStreamAndAnUnknownOneAnError() throws Exception {
        // Removed from Camera but still registered on the server, so the job succeeds without an
        // address.
        Camera.remove(REG_ID);
        GetJobDetail.JobOutput output = createSession(REG_ID, new AtomicReference<>());
        assertNull(output.getSessionURL());
        assertEquals("device offline", output.getReason());

        AtomicReference<VolleyError> error = new AtomicReference<>();
        // This id is not registered under API_KEY, so the server answers 404 and the helper
        // returns null.
        assertNull(createSession("010086K0NOTMINE00000", error));
        assertEquals(404, error.get().networkResponse.statusCode);
    }
}
