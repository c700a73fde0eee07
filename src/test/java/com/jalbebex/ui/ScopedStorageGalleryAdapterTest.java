/*
 * Exercises the gallery grid adapter directly, without an activity. Three media items built by the
 * media helper are bound through getView, and a listener records each call as a string, capturing
 * what a tap on each cell triggers. The test checks the date label, which play or summary mark
 * each cell shows, and that clip taps go to playVideo while the snapshot tap goes to launchImage.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScopedStorageGalleryAdapterTest {

    /**
     * Builds a Media whose content URI ends in the id; the name is the file name, and every other
     * field is null or the fixed timestamp string.
     */
    private static Media media(long id, String name) {
        return new Media(id, Uri.parse("content://media/external/file/" + id), null, name, null, null, null, null,
                "1765000000000", null, null, null);
    }

    /**
     * Clips show a play mark (a daily summary clip its own mark instead) and play when tapped;
     * snapshots open when tapped; each shows the day from its file name.
     */
    @Test
    public void clipsPlayAndSnapshotsOpen() {
        List<String> launched = new ArrayList<>();
        ScopedStorageGalleryAdapter adapter = new ScopedStorageGalleryAdapter(RuntimeEnvironment.getApplication(),
                new ScopedStorageGalleryAdapter.IVideoImageLaunchListener() {
                    @Override public void launchImage(int position) { launched.add("image " + position); }
                    // Records both position and summary flag, so the final assertion can check the
                    // order and the kind of each launch.
                    @Override public void playVideo(Integer position, boolean summary) { launched.add("video " + position + " " + summary); }
                    @Override public void menuDisable(boolean enable) { }
                    @Override public void selectEnable(boolean selectEnable) { }
                    @Override public void onLongClick() { }
                    @Override public void onVideoDeleted() { }
                });
        // All three file names carry the millis 1765000000000 between @ signs: a _p clip, an SV
        // clip and a .png snapshot, at positions 0, 1 and 2.
        adapter.setVideoList(Arrays.asList(media(1, "cam@1765000000000@baby_p.mp4"),
                media(2, "cam@1765000000000@SV.mp4"), media(3, "cam@1765000000000@snap.png")));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A null convertView forces a fresh cell for each position.
        View clip = adapter.getView(0, null, parent);
        View summary = adapter.getView(1, null, parent);
        View snapshot = adapter.getView(2, null, parent);

        // The expected label formats the same millis as "dd MMM" in the default locale.
        assertEquals(new SimpleDateFormat("dd MMM", Locale.getDefault()).format(new Date(1765000000000L)),
                ((TextView) clip.findViewById(R.id.gallery_time_view)).getText().toString());
        assertEquals(View.VISIBLE, clip.findViewById(R.id.gallery_play_view).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.gallery_play_view).getVisibility());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.gallery_summary_view).getVisibility());
        // The snapshot's play mark is INVISIBLE, not GONE as on the summary clip.
        assertEquals(View.INVISIBLE, snapshot.findViewById(R.id.gallery_play_view).getVisibility());

        clip.findViewById(R.id.gallery_image_view).performClick();
        summary.findViewById(R.id.gallery_image_view).performClick();
        snapshot.findViewById(R.id.gallery_image_view).performClick();
        // The order follows the taps, and only the SV clip is played with the summary flag true.
        assertEquals(Arrays.asList("video 0 false", "video 1 true", "image 2"), launched);
    }
}
