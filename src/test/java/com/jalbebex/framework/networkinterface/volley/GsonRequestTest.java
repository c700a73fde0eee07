/*
 * Tests the Volley request classes against a stub server with three routes: a JSON body that
 * echoes the api_key query value, an empty 202 reply carrying Location and Retry-After headers,
 * and a 404 error. Each test queues a request on the NetworkManager singleton's queue. The same
 * AtomicReference serves as both the success listener and the error listener, and send polls until
 * either one writes it. Casting the stored object to the response class or to VolleyError shows
 * which listener ran.
 */
package com.jalbebex.framework.networkinterface.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalbebex.framework.networkinterface.v1.pojo.HeaderHttpHubbleResponse;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.DeviceCredential;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The Volley base every manager uses: JSON replies parsed with Gson, HTTP status and headers kept. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // The password field echoes the api_key query parameter: token1 sent in the URL comes back
        // as password token1, which shows the query reached the server.
        server.route("GET", "/test/credentials", request -> CloudServer.Reply.ok(
                "{\"status\":200,\"data\":{\"user_name\":\"camera\",\"password\":\"" + request.query.get("api_key") + "\"}}"));
        server.route("POST", "/test/jobs", request -> {
            // The body is empty, so the header request has to build its response object from the
            // status and headers alone.
            CloudServer.Reply reply = new CloudServer.Reply(202, "");
            reply.headers.put("Location", "/v1/jobs/7");
            reply.headers.put("Retry-After", "3");
            return reply;
        });
        server.route("GET", "/test/missing", request -> CloudServer.Reply.error(404, "no such thing"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 500 rounds of 10 ms, about 5 seconds, idling the main looper, where Volley
     * delivers its callbacks. Returns null if nothing arrived.
     */
    private <T> Object send(Request<T> request, AtomicReference<Object> result) throws InterruptedException {
        NetworkManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().add(request);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void replyIsParsedIntoTheResponseClassWithItsStatusAndHeaders() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Both listeners write the same reference, so an error here would fail at this cast rather
        // than arrive as a null credential.
        DeviceCredential credential = (DeviceCredential) send(new GsonRequest<>(
                server.url() + "/test/credentials?api_key=token1", DeviceCredential.class, null,
                result::set, result::set), result);
        assertEquals("camera", credential.getUserName());
        assertEquals("token1", credential.getPassword());
        assertTrue(credential.isSucceed());
        // Response headers are copied onto the parsed object alongside the body fields.
        assertNotNull(credential.getHeaders().get("Content-Type"));
    }

    @Test
    public void headerRequestKeepsStatusLocationAndRetryAfterOfAnEmptyReply() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        HeaderHttpHubbleResponse job = (HeaderHttpHubbleResponse) send(new HeaderGsonRequest<>(Request.Method.POST,
                server.url() + "/test/jobs", "{}", HeaderHttpHubbleResponse.class, null,
                result::set, result::set), result);
        assertEquals(202, job.getHttpStatus());
        assertEquals("/v1/jobs/7", job.getHttpResponseHeader().getLocation());
        // Retry-After travels as the header text "3" and is read back as the int 3.
        assertEquals(3, job.getHttpResponseHeader().getRetryAfter());
    }

    @Test
    public void errorStatusGoesToTheErrorListener() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        Object reply = send(new GsonRequest<>(server.url() + "/test/missing", DeviceCredential.class, null,
                result::set, result::set), result);
        // The error listener gets a VolleyError whose networkResponse keeps the 404 status.
        assertEquals(404, ((VolleyError) reply).networkResponse.statusCode);
    }
}
