/*
 * Checks SleepInsightVideoActivity's clip slots. A stub cloud server holds a device and three
 * camera events at 22:10, 22:20 and 23:30 UTC, and an hour aggregate carrying the peak code is
 * saved. The activity opens with the peak clip and a 22:00 to 23:00 window. It must show the other
 * clip of that window, date it, and store it on the aggregate. A second open with a window that
 * has no events must still show that clip, from the stored aggregate.
 */
package com.jalbebex.bta;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.hubble.Api;
import base.hubble.database.ActivityDayEventAggregate;

import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.norlera.CameraEvents;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvalia.AppRun;
import com.syvalia.R;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The clips of a sleep period: the ones given, then the camera's events of that period, fetched once and kept. */
@RunWith(RobolectricTestRunner.class)
public class SleepInsightVideoActivityTest {

    /**
     * The same registration id names the device record, the uploaded events and the saved
     * aggregate.
     */
    private static final String REG_ID = "01006654AABBCCDDEEFF";

    /**
     * Uploads one camera event with alert 1, the given timestamp, and one data entry whose image
     * is the clip URL with .mp4 replaced by .jpg.
     */
    private static void cameraUploads(CloudServer server, String time, String file) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("file", file);
        data.addProperty("image", file.replace(".mp4", ".jpg"));
        JsonArray list = new JsonArray();
        list.add(data);
        JsonObject event = new JsonObject();
        event.addProperty("alert", 1);
        event.addProperty("time_stamp", time);
        event.add("data", list);
        CameraEvents.upload(server, REG_ID, event.toString());
    }

    @Test
    public void periodClipsAreFetchedShownAndKeptOnTheDaysAggregate() throws Exception {
        CloudServer server = CloudServer.start();
        try {
            // Sends the app's API requests to the stub server.
            Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
            JsonObject device = new JsonObject();
            device.addProperty("name", "Nursery");
            device.addProperty("registration_id", REG_ID);
            DevicesEndpoints.addDevice(server, "key1", device);
            // ImageLoader is one shared instance per process, so it is initialised only when an
            // earlier test has not done so.
            if (!ImageLoader.getInstance().isInited())
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(HubbleApplication.AppContext));
            cameraUploads(server, "2026-12-01T22:10:00Z", server.url() + "/clips/stir.mp4");
            cameraUploads(server, "2026-12-01T22:20:00Z", server.url() + "/clips/PEAK.mp4");
            // This event lies outside the 22:00 to 23:00 window, so it must not fill a slot.
            cameraUploads(server, "2026-12-01T23:30:00Z", server.url() + "/clips/later.mp4");
            // The aggregate's peak code is "PEAK" and its sleep event timeline is null; the
            // activity is expected to fill the timeline.
            new ActivityDayEventAggregate(REG_ID, 40, "hour", new Date(1796162400000L), null, null, 0, null, "PEAK", null).save();

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SleepInsightVideoActivity.class)
                    .putExtra(SleepInsightVideoActivity.SNAP_URL_ARRAY, new String[]{server.url() + "/clips/PEAK.jpg"})
                    .putExtra(SleepInsightVideoActivity.CLIP_URL_ARRAY, new String[]{server.url() + "/clips/PEAK.mp4"})
                    .putExtra(SleepInsightVideoActivity.EVENT_CODE_ARRAY, new String[]{"stir", "other"})
                    .putExtra(SleepInsightVideoActivity.CLIP_TIME, "01 Dec 2026, 22:20")
                    .putExtra(SleepInsightVideoActivity.CAMERA_TIME_ZONE, "UTC")
                    .putExtra("DEVICE_REG_ID", REG_ID)
                    .putExtra("string_PortalToken", "key1")
                    .putExtra(SleepInsightVideoActivity.START_TIME, "2026-12-01T22:00:00+0000")
                    .putExtra(SleepInsightVideoActivity.END_TIME, "2026-12-01T23:00:00+0000")
                    .putExtra(SleepInsightVideoActivity.PEAK_EVENT_CODE, "PEAK");
            // The activity starts fetching the window's events as it is set up; results show up
            // asynchronously.
            SleepInsightVideoActivity activity = Robolectric.buildActivity(SleepInsightVideoActivity.class, intent).setup().get();
            LinearLayout clips = activity.findViewById(R.id.sleep_insight_video_title_ll);
            // The layout is expected to hold four children; slots at indices 1 to 3 are checked
            // below.
            assertEquals(1 + 3, clips.getChildCount());
            // Waits until the fetched clip's slot becomes visible.
            AppRun.waitFor(() -> clips.getChildAt(2).getVisibility() == View.VISIBLE);

            // Only the period's clip other than the peak one fills a slot; the date is that clip's.
            assertEquals(View.VISIBLE, clips.getChildAt(1).getVisibility());
            assertEquals(View.GONE, clips.getChildAt(3).getVisibility());
            // The date is that of the 22:10 stir event, shown in UTC in a 12-hour format.
            assertEquals("01 Dec 2026, 10:10 PM",
                    ((TextView) activity.findViewById(R.id.sleep_insight_video_date)).getText().toString());
            // Reads the single aggregate row for this device to see what the activity stored.
            ActivityDayEventAggregate kept = new Select().from(ActivityDayEventAggregate.class)
                    .where("udid = ?", REG_ID).executeSingle();
            // Only the 22:10 event is stored: the 22:20 one is the peak, and the 23:30 one lies
            // outside the window.
            assertEquals(1, kept.getSleepEventTimeLine().length);
            assertEquals(server.url() + "/clips/stir.mp4", kept.getSleepEventTimeLine()[0].getVideoURL());

            // Opened again, the kept clip is shown without asking the cloud (whose period has no events now).
            intent.putExtra(SleepInsightVideoActivity.START_TIME, "2026-12-02T22:00:00+0000")
                    .putExtra(SleepInsightVideoActivity.END_TIME, "2026-12-02T23:00:00+0000");
            // The same intent is reused with the next day's window, which has no uploaded events.
            LinearLayout again = Robolectric.buildActivity(SleepInsightVideoActivity.class, intent).setup().get()
                    .findViewById(R.id.sleep_insight_video_title_ll);
            AppRun.waitFor(() -> again.getChildAt(2).getVisibility() == View.VISIBLE);
        } finally {
            // Stopped in finally, so a failed assertion still releases the server.
            server.stop();
        }
    }
}
