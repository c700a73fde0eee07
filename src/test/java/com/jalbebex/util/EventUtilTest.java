/*
 * Exercises EventUtil's download step against a stub server whose clips route returns a short text
 * for any name but 404 for "gone". Sharing two URLs, one of them missing, must yield the dismiss
 * callback and one shared file holding the served bytes. Downloading one URL must yield the
 * dismiss callback and a save into media storage flagged as video.
 */
package com.jalbebex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalbebex.HubbleApplication;
import com.syvalia.AppRun;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An event's files are fetched, then shared or saved; a file the cloud no longer has is left out. */
@RunWith(RobolectricTestRunner.class)
public class EventUtilTest {

    @Test
    public void fetchedClipPartsAreSharedOrSaved() throws Exception {
        HubbleApplication.AppConfig.putString("string_PortalUsrId", "parent");
        CloudServer server = CloudServer.start();
        try {
            // The reply body is "clip " plus the name, which the byte comparison below checks
            // against the downloaded file.
            server.route("GET", "/clips/{name}", req -> "gone".equals(req.params.get("name"))
                    ? CloudServer.Reply.error(404, "gone") : new CloudServer.Reply(200, "clip " + req.params.get("name")));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            List<String> seen = new ArrayList<>();
            EventUtil util = new EventUtil(activity);
            util.setCallBack(new EventUtil.IEventUtilCallBack() {
                @Override public void onDismissDialog() { seen.add("dismissed"); }
                @Override public void onShareFile(String[] uris) { seen.addAll(Arrays.asList(uris)); }
                @Override public void onVideoPlay() { seen.add("play"); }
                @Override public void saveInMediaStorage(File file, boolean isVideo, boolean isJpeg) {
                    seen.add("saved " + file.getName() + " video=" + isVideo);
                }
            });

            util.downloadAndShareEventUtil(Arrays.asList(server.url() + "/clips/a", server.url() + "/clips/gone"),
                    "E7", 0, EventUtil.ACTION_SHARE, null);
            AppRun.waitFor(() -> !seen.isEmpty());
            // The size is checked right after the list stops being empty, so the dismiss and the
            // share have to reach it together; the 404 adds nothing.
            assertEquals(2, seen.size());
            assertEquals("dismissed", seen.get(0));
            // The shared file name carries the event id E7 and a 0, event_E7_0.mp4, while the
            // saved file below has no such suffix.
            assertTrue(seen.get(1).endsWith("event_E7_0.mp4"));
            assertArrayEquals("clip a".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(seen.get(1)).toPath()));

            seen.clear();
            util.downloadAndShareEventUtil(Arrays.asList(server.url() + "/clips/b"), "E8", 0, EventUtil.ACTION_DOWNLOAD, null);
            AppRun.waitFor(() -> !seen.isEmpty());
            assertEquals(Arrays.asList("dismissed", "saved event_E8.mp4 video=true"), seen);
        } finally {
            server.stop();
        }
    }
}
