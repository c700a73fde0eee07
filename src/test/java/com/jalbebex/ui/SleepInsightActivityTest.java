/*
 * Drives the sleep-insight screens end to end under Robolectric against a stub cloud server.
 * listNursery lists one camera for the key key1 and waits for the device list to load, cameraReads
 * uploads per-minute sleep readings for that camera, and dayRow lays out the summary list and
 * finds the row whose active time matches. The tests open SleepInsightActivity with the camera's
 * id and token in its bundle, then follow the day, week, summary, timeline, detail and event-list
 * screens, waiting on views and text with AppRun.waitFor and Loop.until. Each test's finally block
 * clears the shared device singleton and stops the server.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.hubble.Api;
import base.hubble.meapi.PublicDefines;

import com.calrizo.syvalia.ui.MainActivity;
import com.google.gson.JsonObject;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.norlera.CameraEvents;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.AppRun;
import com.syvalia.R;
import com.syvalia.stubs.camera.Camera;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.stubs.cloud.DevicesEndpoints;
import com.syvalia.testing.Loop;
import com.syvalia.testing.Views;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ui.LiveMenuItem;

/** Sleep insights for a camera: its day, week, summary, timeline and details, worked out of its sleep readings. */
@RunWith(RobolectricTestRunner.class)
public class SleepInsightActivityTest {

    private static final String REG_ID = "01006654AABBCCDDEE36";

    /** The camera REG_ID, listed in the account key1 and loaded into the device list. */
    private static void listNursery(CloudServer server) throws Exception {
        // The record needs a name and a registration_id; the same key1 is used for the listing and
        // for the stored token, so the app sees this camera.
        JsonObject device = new JsonObject();
        device.addProperty("name", "Nursery");
        device.addProperty("registration_id", REG_ID);
        DevicesEndpoints.addDevice(server, "key1", device);
        HubbleApplication.AppConfig.putString("string_PortalToken", "key1");
        DeviceSingleton.getInstance().init("key1", RuntimeEnvironment.getApplication(), null, null, null);
        // Blocks for up to 20 seconds on the device list refresh, so screens opened afterwards
        // find the camera.
        DeviceSingleton.getInstance().update(false).get(20, TimeUnit.SECONDS);
    }

    /** The camera's sleep reading (alert 36) of a minute, sent with its device token. */
    private static void cameraReads(CloudServer server, String time, int value) throws Exception {
        // The reading is sent as a JSON string built by concatenation; the value is quoted as a
        // string, and the time must already be an ISO UTC stamp.
        CameraEvents.upload(server, REG_ID, "{\"alert\":36,\"value\":\"" + value + "\",\"alert_name\":\"sleep\",\"time_stamp\":\"" + time + "\"}");
    }

    /** The summary list's row whose active time reads active, once it is shown. */
    private static View dayRow(SleepInsightActivity activity, String active) throws InterruptedException {
        // A one-element array lets the lambda hand the found row out.
        View[] row = new View[1];
        AppRun.waitFor(() -> {
            RecyclerView rows = activity.findViewById(R.id.sleep_summary_list);
            // A RecyclerView creates its child rows only during layout, so on each check it is
            // measured and laid out at a fixed 1000 by 4000 pixels.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1000, 4000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView text = rows.getChildAt(i).findViewById(R.id.active_dur_text);
                // If more than one row matches, the last one found is kept.
                if (active.equals(text.getText().toString())) row[0] = rows.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void showsTheActivityWorkedOutOfTheCamerasReadings() throws Exception {
        CloudServer server = CloudServer.start();
        // Half past midnight today, UTC (the camera's zone); the week shown is the calendar's this week.
        DateTime today = new DateTime(DateTimeZone.UTC).withTimeAtStartOfDay();
        // Freezes Joda's clock at 00:30 UTC today, so the day and week ranges are fixed; the
        // finally block resets it.
        DateTimeUtils.setCurrentMillisFixed(today.plusMinutes(30).getMillis());
        try {
            Config.setApiServerUrl(server.url());
            // Both base URLs get a trailing slash, because paths are appended to them.
            PublicDefines.setServerURL(server.url() + "/");
            PublicDefines.setUploadURL(server.url() + "/");
            Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
            listNursery(server);
            // Three active minutes (from 10 up) peaking at 00:01, then two calm ones.
            int[] values = {40, 50, 12, 3, 2};
            // Readings land at 00:00 through 00:04 UTC, one per minute, with the values 40, 50,
            // 12, 3 and 2.
            for (int i = 0; i < values.length; i++) cameraReads(server, today.plusMinutes(i).toString("yyyy-MM-dd'T'HH:mm:ss'Z'"), values[i]);

            Bundle data = new Bundle();
            data.putString("DEVICE_REG_ID", REG_ID);
            data.putString("string_PortalToken", "key1");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SleepInsightActivity.class)
                    .putExtra(SleepInsightActivity.BUNDLE_DATA, data);
            SleepInsightActivity activity = Robolectric.buildActivity(SleepInsightActivity.class, intent).setup().get();

            TextView total = activity.findViewById(R.id.sleep_insight_activity_summary_total_2_tv);
            TextView peak = activity.findViewById(R.id.sleep_insight_activity_summary_peak_2_tv);
            // The expected day total is 0 hours and 3 minutes, from the three readings of 10 or
            // more.
            String dayTotal = activity.getString(R.string.no_of_hour_minute, "0", "3");
            AppRun.waitFor(() -> dayTotal.equals(total.getText().toString()));
            // The 50 at 00:01 is the highest reading, shown here in 12-hour form.
            assertEquals("12:01 AM", peak.getText().toString());

            // The week: its active minutes and its most active day.
            AppRun.waitFor(() -> activity.findViewById(R.id.sleep_insight_loading_progress_bar).getVisibility() != View.VISIBLE);
            // Tapped only once the loading bar is no longer visible.
            activity.findViewById(R.id.sleep_insight_week_tv).performClick();
            // Every reading falls on today, so today is the week's most active day and the week
            // total equals the day total.
            String mostActiveDay = SleepInsightFragment.getDateMonth(today, false);
            AppRun.waitFor(() -> mostActiveDay.equals(peak.getText().toString()));
            assertEquals(dayTotal, total.getText().toString());

            // More insights: the day's row sums the timeline's active minutes.
            activity.findViewById(R.id.new_insight_info_layout).performClick();
            AppRun.waitFor(() -> activity.findViewById(R.id.sleep_summary_list) != null);
            // The day's row is the one whose active time reads 3 minutes.
            String active = activity.getString(R.string.no_of_mins, "3");
            View day = dayRow(activity, active);

            // Its timeline: one active stretch, one calm one, then no readings (out of bed).
            day.findViewById(R.id.timeline_button).performClick();
            AppRun.waitFor(() -> activity.findViewById(R.id.activity_list) != null);
            TextView activeCount = activity.findViewById(R.id.active_text);
            // Readings at 00:00 to 00:02 make the one active stretch and 00:03 to 00:04 the calm
            // one; the time after that, up to 00:30, has no readings.
            String oneActive = activity.getString(R.string.baby_active_count, "1");
            AppRun.waitFor(() -> oneActive.equals(activeCount.getText().toString()));
            assertEquals(activity.getString(R.string.baby_sleep_count, "1"),
                    ((TextView) activity.findViewById(R.id.sleep_text)).getText().toString());
            assertEquals(activity.getString(R.string.baby_out_of_bed_count, "1"),
                    ((TextView) activity.findViewById(R.id.out_of_bed_text)).getText().toString());

            // Back on the summary, the day's details: its active minutes.
            activity.onBackPressed();
            // The summary is shown again after going back, so the row is looked up afresh instead
            // of reusing the earlier view.
            dayRow(activity, active).findViewById(R.id.expand_image).performClick();
            AppRun.waitFor(() -> activity.findViewById(R.id.active_count_text) != null);
            TextView activeTime = activity.findViewById(R.id.active_count_text);
            AppRun.waitFor(() -> active.equals(activeTime.getText().toString()));
        } finally {
            // Cleanup runs even when an assertion fails, because the Joda clock and the device
            // singleton are static and outlive a single test.
            DateTimeUtils.setCurrentMillisSystem();
            DeviceSingleton.getInstance().clearDevices();
            server.stop();
        }
    }

    /** A past day whose readings could not be fetched once (no network) shows them when its details open again. */
    @Test
    public void aDayThatFailedToLoadOnceShowsItsReadingsWhenOpenedAgain() throws Exception {
        CloudServer server = CloudServer.start();
        // Yesterday at 00:00 UTC; its readings fall at 10:00, 10:01 and 10:02, all 10 or more, so
        // "3 mins" is expected later.
        DateTime yesterday = new DateTime(DateTimeZone.UTC).withTimeAtStartOfDay().minusDays(1);
        try {
            Config.setApiServerUrl(server.url());
            PublicDefines.setServerURL(server.url() + "/");
            Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
            listNursery(server);
            int[] values = {40, 50, 12};
            for (int i = 0; i < values.length; i++) cameraReads(server, yesterday.plusHours(10).plusMinutes(i).toString("yyyy-MM-dd'T'HH:mm:ss'Z'"), values[i]);
            Bundle data = new Bundle();
            data.putString("DEVICE_REG_ID", REG_ID);
            data.putString("string_PortalToken", "key1");
            SleepInsightActivity activity = Robolectric.buildActivity(SleepInsightActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SleepInsightActivity.class).putExtra(SleepInsightActivity.BUNDLE_DATA, data)).setup().get();
            // The first load must finish before the API is pointed elsewhere.
            AppRun.waitFor(() -> activity.findViewById(R.id.sleep_insight_loading_progress_bar).getVisibility() != View.VISIBLE);

            // No network: the day's details find nothing.
            Api.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1", "test");
            // Port 1 on loopback accepts no connection, so the detail fetch started here fails;
            // gotoDetailView is called directly, with no event pin.
            activity.gotoDetailView(yesterday, null);
            shadowOf(Looper.getMainLooper()).idle();
            // The progress image hides once the failed fetch is over.
            AppRun.waitFor(() -> activity.findViewById(R.id.progress_image).getVisibility() != View.VISIBLE);

            // The stub is restored before the details open a second time; the wait below passes
            // only if the readings are shown then.
            Api.init(RuntimeEnvironment.getApplication(), server.url(), "test");
            activity.onBackPressed();
            activity.gotoDetailView(yesterday, null);
            String active = activity.getString(R.string.no_of_mins, "3");
            // Checks that the view exists first, because the details view is absent until that
            // screen opens.
            AppRun.waitFor(() -> activity.findViewById(R.id.active_count_text) != null
                    && active.equals(((TextView) activity.findViewById(R.id.active_count_text)).getText().toString()));
        } finally {
            DeviceSingleton.getInstance().clearDevices();
            server.stop();
        }
    }

    @Test
    public void theLiveViewsActivityButtonOpensTheCamerasInsights() throws Exception {
        // A second camera id, added to the stub cameras and listed for keyLive.
        String regId = "010877K0AABBCCDDEE77";
        CloudServer server = CloudServer.start();
        try {
            ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
            // The bootstrap URL set just above points MainActivity's requests at the stub.
            Camera.add(regId, "0877", "01.19.20");
            JsonObject record = new JsonObject();
            record.addProperty("name", "Crib");
            record.addProperty("registration_id", regId);
            DevicesEndpoints.addDevice(server, "keyLive", record);
            HubbleApplication.AppConfig.putString("string_PortalToken", "keyLive");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewGroup content = main.findViewById(R.id.main_content);
            // Waits until the main content holds more than two children; the third child is taken
            // as the camera list.
            Loop.until(() -> content.getChildCount() > 2);
            ListView cameras = (ListView) content.getChildAt(2);
            // Taps the first camera, whose live view fragment is then looked up by its tag.
            cameras.performItemClick(cameras, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();

            GridView menu = main.getSupportFragmentManager().findFragmentByTag(VideoViewFragment.TAG)
                    .getView().findViewById(R.id.slide_content);
            Loop.until(() -> menu.getAdapter() != null);
            // Builds and clicks the view of each menu entry of type BTA and skips every other
            // entry.
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                if (menu.getAdapter().getItem(i) == LiveMenuItem.BTA) menu.getAdapter().getView(i, null, menu).performClick();
            }
            // The started intent carries the camera id and the token in the BUNDLE_DATA bundle,
            // the same shape the other tests build by hand.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(SleepInsightActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(regId, next.getBundleExtra(SleepInsightActivity.BUNDLE_DATA).getString("DEVICE_REG_ID"));
            assertEquals("keyLive", next.getBundleExtra(SleepInsightActivity.BUNDLE_DATA).getString("string_PortalToken"));
        } finally {
            DeviceSingleton.getInstance().clearDevices();
            server.stop();
            // Empties the stub cameras added for this test.
            Camera.clear();
        }
    }

    /**
     * Kept as a field, so the snapshot test can pause and resume the insights activity after the
     * full screen closes.
     */
    private ActivityController<SleepInsightActivity> insights;

    /** The insights' event list of the camera, once it shows its one event (one with a file at the server's /files/). */
    private ListView eventList(CloudServer server, String file) throws Exception {
        ((HubbleApplication) RuntimeEnvironment.getApplication()).configureBootStrapURL(server.url());
        // Lists the camera, then uploads one motion event whose data array holds a single file URL
        // on the stub server.
        listNursery(server);
        JsonObject clip = new JsonObject();
        // Each caller routes GET /files/{name} on the server so that this URL gets an answer.
        clip.addProperty("file", server.url() + "/files/" + file);
        com.google.gson.JsonArray data = new com.google.gson.JsonArray();
        data.add(clip);
        JsonObject event = new JsonObject();
        event.addProperty("alert", 1);
        event.addProperty("alert_name", "motion");
        event.addProperty("time_stamp", "2026-12-01T22:10:00Z");
        event.add("data", data);
        CameraEvents.upload(server, REG_ID, event.toString());

        Bundle extras = new Bundle();
        extras.putString("DEVICE_REG_ID", REG_ID);
        extras.putString("string_PortalToken", "key1");
        // The controller is kept, not only the activity, for the later pause and resume.
        insights = Robolectric.buildActivity(SleepInsightActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SleepInsightActivity.class)
                        .putExtra(SleepInsightActivity.BUNDLE_DATA, extras)).setup();
        SleepInsightActivity activity = insights.get();
        activity.findViewById(R.id.bed_time_event_list_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment in main_content has the ListView itself as its root view.
        ListView events = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        // Waits until the uploaded event is the list's one row.
        Loop.until(() -> events.getAdapter().getCount() == 1);
        return events;
    }

    /** The event of the list tapped: its file is fetched, then the full screen that shows it opens. */
    private static EventHistoryFullScreenActivity openFirst(ListView events) throws InterruptedException {
        events.performItemClick(events, 0, 0);
        // The list's context is the insights activity, whose started intents are read back.
        SleepInsightActivity activity = (SleepInsightActivity) events.getContext();
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first intent that shows up.
        Loop.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(EventHistoryFullScreenActivity.class.getName(), next[0].getComponent().getClassName());
        // Robolectric does not launch started activities, so the full screen is built from the
        // recorded intent.
        return Robolectric.buildActivity(EventHistoryFullScreenActivity.class, next[0]).setup().get();
    }

    /** The insights' event list: a tapped clip event is fetched to the phone and shown full screen. */
    @Test
    public void aClipEventFromTheInsightsEventListOpensFullScreen() throws Exception {
        CloudServer server = CloudServer.start();
        try {
            // Answers any file name with a short text body naming that file.
            server.route("GET", "/files/{name}", req -> new CloudServer.Reply(200, "clip " + req.params.get("name")));
            EventHistoryFullScreenActivity full = openFirst(eventList(server, "stir.mp4"));
            // A clip shows the play mark in full screen.
            assertEquals(View.VISIBLE, full.findViewById(R.id.event_play_image).getVisibility());
        } finally {
            DeviceSingleton.getInstance().clearDevices();
            server.stop();
        }
    }

    /** A snapshot event opens as an image; full screen it is saved to the phone, then deleted and gone from the list. */
    @Test
    public void aSnapshotEventOpensAsAnImageIsSavedAndDeleted() throws Exception {
        CloudServer server = CloudServer.start();
        try {
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            // Encodes a 4 by 4 JPEG in the JVM, so the fetched file is a decodable image.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            server.route("GET", "/files/{name}", req -> {
                CloudServer.Reply reply = new CloudServer.Reply(200, "");
                // Raw bytes and an image/jpeg content type replace the empty text body.
                reply.data = jpeg.toByteArray();
                reply.contentType = "image/jpeg";
                return reply;
            });
            ListView events = eventList(server, "snap.jpg");
            EventHistoryFullScreenActivity full = openFirst(events);
            // As an image, the event has no play mark, and its share button is visible.
            assertEquals(View.GONE, full.findViewById(R.id.event_play_image).getVisibility());
            assertEquals(View.VISIBLE, full.findViewById(R.id.event_share).getVisibility());

            Views.tap(full.findViewById(R.id.event_download));
            Loop.until(() -> full.getString(R.string.saved_photo).equals(ShadowToast.getTextOfLatestToast()));
            // The save must reach MediaStore as an insert whose display name ends in .jpg.
            Loop.until(() -> shadowOf(full.getContentResolver()).getInsertStatements().stream().anyMatch(insert ->
                    insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpg")));

            Views.tap(full.findViewById(R.id.event_delete));
            // Deleting the event finishes the full screen.
            Loop.until(full::isFinishing);
            assertEquals(full.getString(R.string.gallery_photo_deleted), ShadowToast.getTextOfLatestToast());
            // Back on the list.
            insights.pause().resume();
            Loop.until(() -> events.getAdapter().getCount() == 0);
        } finally {
            DeviceSingleton.getInstance().clearDevices();
            server.stop();
        }
    }
}
