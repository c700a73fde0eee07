/*
 * Opens the event full-screen activity with the event type and event object it reads from its
 * intent, then checks the controls it shows. For a video event, a clip written at the download
 * path from FileService is handed to the FFMpeg playback activity when play is clicked, and back
 * finishes with a canceled result that carries the event code. An intent without a type finishes
 * during setup. An image event with no local file hides both share and play.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalbebex.HubbleApplication;
import com.jalbebex.file.FileService;
import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import cz.havlena.ffmpeg.ui.FFMpegPlaybackActivity;

@RunWith(RobolectricTestRunner.class)
public class EventHistoryFullScreenTest {

    /**
     * setClass retargets any intent passed in, so callers only add extras; setup runs the activity
     * to resumed before the checks.
     */
    private static ActivityController<EventHistoryFullScreenActivity> open(Intent intent) {
        return Robolectric.buildActivity(EventHistoryFullScreenActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), EventHistoryFullScreenActivity.class)).setup();
    }

    /** A downloaded clip plays in the player; going back hands the clip's event code to the caller. */
    @Test
    public void clipEventPlaysItsDownloadAndReturnsItsCode() throws Exception {
        // The user id is set in the app config before the path is computed, so this path and the
        // one the activity derives come from the same config.
        HubbleApplication.AppConfig.putString("string_PortalUsrId", "parent");
        // Writing a file at this path for event code E42 is what makes the clip count as
        // downloaded.
        File clip = FileService.getDownloadVideoFilePath("Nursery", "E42", false, 0, true);
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        EventVideo video = new EventVideo();
        video.setEventCode("E42");
        EventHistoryFullScreenActivity activity = open(new Intent().putExtra("event_type", "video")
                .putExtra("event_video", video)).get();

        View play = activity.findViewById(R.id.event_play_image);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event_share).getVisibility());
        play.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(FFMpegPlaybackActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the absolute path of that same file through the extra it reads.
        assertEquals(clip.getAbsolutePath(), player.getStringExtra("extra.local.file"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back finishes with RESULT_CANCELED and still attaches the event code under
        // event_code_key.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("E42", shadowOf(activity).getResultIntent().getStringExtra("event_code_key"));
    }

    /** Without an event type there is nothing to show; a snapshot not on the phone has nothing to share. */
    @Test
    public void closesWithoutTypeAndHidesShareWithoutFile() {
        // An intent with no extras finishes during setup.
        assertTrue(open(new Intent()).get().isFinishing());
        EventImage image = new EventImage();
        // No file is written for this event code, so there is no local copy to share.
        image.setEventCode("missing");
        EventHistoryFullScreenActivity activity = open(new Intent().putExtra("event_type", "image")
                .putExtra("event_image", image)).get();
        assertEquals(View.GONE, activity.findViewById(R.id.event_share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.event_play_image).getVisibility());
    }
}
