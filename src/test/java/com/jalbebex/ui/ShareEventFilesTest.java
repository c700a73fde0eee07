/*
 * Runs the share flow of BaseFFMpegFragment through a minimal subclass, ShareHost, added headless
 * to a bare activity. Test files are written into the activity's cache directory with names of the
 * form cam@millis@name, and shareFile is given their paths. The first test waits for the started
 * intent, then checks its action, its stream URIs, the watermarked copies on disk and the removal
 * of the camera clip's original. The second shares a path that was never written and checks the
 * keep-screen-on window flag afterwards.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareEventFilesTest {

    /** The share screens' base with no progress view of its own. */
    public static class ShareHost extends BaseFFMpegFragment {
        /**
         * Left empty, so sharing runs with no progress UI to show or hide.
         */
        @Override
        public void showProgressView(boolean show) {
        }
    }

    /**
     * A camera clip (_p) and a snapshot are shared as watermarked copies (_w) in one intent; the
     * camera clip's original is removed once shared.
     */
    @Test
    public void sharesWatermarkedCopiesOfClipsAndSnapshots() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareHost host = new ShareHost();
        // Added by tag with no container; only its hosting activity is needed to start the share.
        activity.getSupportFragmentManager().beginTransaction().add(host, "share").commitNow();
        File dir = activity.getCacheDir();
        File clip = new File(dir, "cam@1765000000000@clip_p.mp4");
        File snap = new File(dir, "cam@1765000000000@snap.jpg");
        // Tiny byte contents are enough, because the assertions look only at names, existence and
        // the intent.
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        Files.write(snap.toPath(), new byte[]{4, 5});

        host.shareFile(new ArrayList<>(Arrays.asList(clip.getPath(), snap.getPath())));
        Intent share = null;
        // Polls for up to about 5 seconds, idling the main looper on each pass, until an activity
        // start is recorded.
        for (int i = 0; i < 200 && share == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Stream order follows the order of the paths passed in.
        assertTrue(streams.get(0).toString().endsWith("clip_w.mp4"));
        assertTrue(streams.get(1).toString().endsWith("snap_w.jpg"));
        assertTrue(new File(dir, "cam@1765000000000@clip_w.mp4").exists());
        // The original is removed after the share, so its disappearance is polled for up to about
        // 1 second.
        for (int i = 0; i < 40 && clip.exists(); i++) Thread.sleep(25);
        assertFalse(clip.exists());
    }

    /** A clip that is gone by the time it is shared: nothing goes out and the screen may turn off again. */
    @Test
    public void screenMayTurnOffAgainWhenNothingCouldBeShared() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareHost host = new ShareHost();
        activity.getSupportFragmentManager().beginTransaction().add(host, "share").commitNow();

        // This path is never written, so there is nothing to share.
        host.shareFile(new ArrayList<>(Arrays.asList(new File(activity.getCacheDir(), "cam@1765000000000@gone_p.mp4").getPath())));
        shadowOf(Looper.getMainLooper()).idle();

        // FLAG_KEEP_SCREEN_ON must be clear once the main looper has run the queued work.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
