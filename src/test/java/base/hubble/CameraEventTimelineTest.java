/*
 * Checks the camera event timeline against a stub cloud server. Each test starts a fresh server,
 * registers one camera under the key "key1" and points the app's REST client at that server. The
 * camera's uploads then read back through the client with paging, newest-first order and
 * owner-only access, and through the Kotlin timeline helpers for listing and deleting. A separate
 * test covers how an event's time is shifted by the camera's zone offset.
 */
package base.hubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import base.hubble.database.DeviceEvent;
import base.hubble.database.DeviceProfile;
import base.hubble.database.TimelineEvent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalbebex.framework.norlera.CameraEvents;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.EventResponse;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;
import com.syvalia.testing.Loop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import kotlin.Unit;

import retrofit.RetrofitError;

/** A camera's events, as the cloud keeps them, read back through the app's REST client. */
@RunWith(RobolectricTestRunner.class)
public class CameraEventTimelineTest {

    private static final String REG_ID = "01006654AABBCCDDEEFF";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "key1", device);
        // The client can only be pointed at the server after it has started, since it needs the
        // server's URL.
        Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
    }

    @After
    public void tearDown() {
        // Stopped after each test, so no events carry over into the next test.
        server.stop();
    }

    /** What the camera sends when it sees something, with the token its registration gave it. */
    private void cameraUploads(int alert, String value, String time) throws Exception {
        // Builds the event JSON by joining strings, so value and time must not contain quotes.
        CameraEvents.upload(server, REG_ID, "{\"alert\":" + alert + ",\"value\":\"" + value + "\",\"alert_name\":\"motion\",\"time_stamp\":\"" + time + "\"}");
    }

    @Test
    public void eventsComeBackNewestFirstOnlyToTheOwner() throws Exception {
        cameraUploads(1, "12", "2026-12-01T22:00:00Z");
        cameraUploads(36, "40", "2026-12-01T23:30:00Z");
        cameraUploads(1, "7", "2026-12-01T21:00:00Z");

        Models.ApiResponse<Models.TimelineEventList> page = Api.getInstance().getService()
                .getTimelineEventsForDevice(REG_ID, "key1", null, null, null, 1, 2, true);
        assertEquals(3, page.getData().getTotalEvents());
        assertEquals(2, page.getData().getTotalPages());
        List<DeviceEvent> timeline = new ArrayList<>();
        for (TimelineEvent e : page.getData().getEvents()) timeline.add(new DeviceEvent(e));
        assertEquals(36, timeline.get(0).getAlert());
        assertEquals("40", timeline.get(0).getValue());
        assertEquals(REG_ID, timeline.get(0).getDeviceRegistrationID());
        // The expected time is the first upload's 1796162400000 ms plus 90 minutes (5,400,000 ms),
        // matching the 90-minute gap between the first and second upload times.
        assertEquals(1796167800000L, timeline.get(0).getTimeStamp());
        assertEquals("12", timeline.get(1).getValue());

        try {
            Api.getInstance().getService().getTimelineEventsForDevice(REG_ID, "someone-else", null, null, null, 1, 2, true);
            fail("another user read the camera's events");
        } catch (RetrofitError e) {
            // A key that does not own the camera has to get a 404, not the events.
            assertEquals(404, e.getResponse().getStatus());
        }
    }

    @Test
    public void theTimelineCallsListACamerasEventsAndDeleteThem() throws Exception {
        cameraUploads(1, "12", "2026-12-01T22:00:00Z");
        cameraUploads(1, "7", "2026-12-01T21:00:00Z");
        DeviceProfile camera = new DeviceProfile();
        camera.setRegistrationId(REG_ID);
        List<List<? extends DeviceEvent>> pages = new ArrayList<>();
        HubblePackageKt.getTimelineForDevice("key1", camera, 1, 10, events -> {
            pages.add(events);
            return Unit.INSTANCE;
        });
        // The helper answers through its callback, so the test waits until at least one page has
        // arrived.
        Loop.until(() -> !pages.isEmpty());
        assertEquals("12", pages.get(0).get(0).getValue());

        // "12" is the newer of the two events, so deleting it must leave only "7".
        assertEquals(200, HubblePackageKt.deleteTimelineEvent(REG_ID, "key1", String.valueOf(pages.get(0).get(0).getEventID())).getStatus());
        Models.ApiResponse<Models.TimelineEventList> left = Api.getInstance().getService()
                .getTimelineEventsForDevice(REG_ID, "key1", null, null, null, 1, 10, true);
        assertEquals(1, left.getData().getTotalEvents());
        assertEquals("7", left.getData().getEvents().get(0).getValue());
    }

    @Test
    public void anEventsTimeIsShiftedByTheCamerasZone() {
        TimeZone deviceZone = TimeZone.getDefault();
        // Fixes the default zone so the expected value does not depend on the machine running the
        // test; the finally block restores it for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            EventResponse event = new Gson().fromJson("{\"alert\":1,\"time_stamp\":\"2026-12-01T22:00:00Z\"}", EventResponse.class);
            // An offset of 2.0 must add two hours: 1796162400000 + 7,200,000 ms.
            assertEquals(1796162400000L + 2 * 3600000L, event.getEventTime(2.0).getTime());
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }
}
