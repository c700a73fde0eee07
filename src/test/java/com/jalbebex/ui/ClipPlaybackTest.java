/*
 * Runs the playback activity under Robolectric with a file path passed in its launch intent, once
 * for a small temporary clip and once for a path that does not exist. A shadow SurfaceView gives
 * the player a holder whose surface is backed by a SurfaceTexture, because the player waits for a
 * valid surface before it plays. await sleeps and drains the main looper in turns, so results that
 * the player's threads post back are delivered. find walks the view tree to reach the clip view
 * and its controls.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import cz.havlena.ffmpeg.ui.FFMpegPlaybackActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Registering the shadow here makes each SurfaceView in these tests return the holder defined
 * below instead of Robolectric's default one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClipPlaybackTest.ShadowSurfaceViewWithSurface.class)
public class ClipPlaybackTest {

    /** Robolectric's surface holder has no surface; the player waits for a valid one. */
    @Implements(SurfaceView.class)
    public static class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {
        /**
         * Each shadowed view gets one holder, created with the shadow; getSurface returns the same
         * Surface on every call.
         */
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * The action and extra are the ones the player reads. setup runs the activity up to resumed,
     * and visible attaches its window before any view lookup.
     */
    private static FFMpegPlaybackActivity play(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFMpegPlaybackActivity.class)
                .setAction("intent.action.play.file").putExtra("extra.local.file", path);
        return Robolectric.buildActivity(FFMpegPlaybackActivity.class, intent).setup().visible().get();
    }

    /** The player's threads hand back to the main thread: run it until the condition holds. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds. The condition is checked before each
        // round, so a condition that already holds returns at once without idling.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop so the result reflects the last idle; false means the
        // wait ran out.
        return condition.getAsBoolean();
    }

    /**
     * Depth-first, pre-order search that returns the first view, root included, that is an
     * instance of type, or null when none matches.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void playsASavedClipAndPausesFromItsControls() throws Exception {
        // Its bytes are written before the activity starts, so the path exists when the player
        // opens it.
        File clip = File.createTempFile("cam@1765000000000@", ".mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        FFMpegPlaybackActivity activity = play(clip.getPath());
        View content = activity.findViewById(android.R.id.content);
        // Located by class rather than by id, so the first ClipMovieViewAndroid in the content
        // tree is used.
        ClipMovieViewAndroid clipView = (ClipMovieViewAndroid) find(content, ClipMovieViewAndroid.class);

        assertTrue(await(clipView::isPlaying));
        // a tap on the clip shows its controls
        assertTrue(await(() -> {
            // The tap is sent only while no Button exists, so later rounds stop tapping once the
            // controls are shown.
            if (find(content, Button.class) == null) {
                // Down event at (1, 1), with down time and event time 0 and no meta state.
                clipView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            }
            return find(content, Button.class) != null;
        }));
        Button playPause = (Button) find(content, Button.class);
        playPause.performClick();
        // No idling follows the click, so the pause and the label change are expected to happen
        // synchronously.
        assertFalse(clipView.isPlaying());
        assertEquals("Play", playPause.getText().toString());
    }

    @Test
    public void closesWhenTheClipIsMissing() throws Exception {
        // The absolute form gives the player a full path, resolved against the working directory.
        FFMpegPlaybackActivity activity = play(new File("no-such-clip.mp4").getAbsolutePath());
        // isFinishing turns true once finish has been called, so this waits for the player to
        // close itself.
        assertTrue(await(activity::isFinishing));
    }
}
