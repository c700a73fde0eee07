/*
 * Shows the live-view rating window in single streaming mode and walks it through a low rating.
 * After a second of looper time the low-rating panel replaces the first one, and picking the
 * streaming option reveals the bandwidth note. A second request for the window then shows no new
 * popup.
 */
package com.jalbebex.ui.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.time.Duration;

/** The rating window after live view: at most once in 15 days; a low rating asks what to improve. */
@RunWith(RobolectricTestRunner.class)
public class StreamEventAppRatingManagerTest {

    @Test
    public void lowRatingLeadsToImprovementsAndTheWindowWaits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh manager for each request; the second one below must still decline, so the record
        // of the first showing outlives this object.
        new StreamEventAppRatingManager(new WeakReference<>(activity)).showPopup(StreamEventAppRatingManager.StreamingMode.SINGLE);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = window.getContentView();
        assertEquals(activity.getString(R.string.positive_event_app_rating_head),
                ((TextView) view.findViewById(R.id.positive_event_app_rating_stars_heading)).getText().toString());

        ((RatingBar) view.findViewById(R.id.positive_event_app_rating_stars_ratingbar)).setRating(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view.findViewById(R.id.positive_stream_event_app_rating_three).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.positive_stream_event_app_rating_one).getVisibility());

        // Choosing video streaming as the problem makes the bandwidth information visible in the
        // same view.
        view.findViewById(R.id.video_quality_rating_video_streaming).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.positive_stream_event_bandwidth_info).getVisibility());

        new StreamEventAppRatingManager(new WeakReference<>(activity)).showPopup(StreamEventAppRatingManager.StreamingMode.SINGLE);
        // The newest popup is still the first window, so the second showPopup opened nothing.
        assertSame(window, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
