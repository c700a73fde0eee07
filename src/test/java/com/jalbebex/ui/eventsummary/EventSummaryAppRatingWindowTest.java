/*
 * Drives the post-event rating popup through both of its branches. Each test shows the window
 * through offer, sets a star rating, lets a second of main-looper time pass so the popup can
 * switch panels, and checks which panel is visible. The high-rating test then follows the store
 * button and asks for the window again.
 */
package com.jalbebex.ui.eventsummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EventSummaryAppRatingWindowTest {

    /**
     * Shows the popup for the activity and returns the newest popup window Robolectric has seen;
     * if showPopup shows nothing, this is the window shown before, which the second call in the
     * first test relies on.
     */
    private static PopupWindow offer(Activity activity) {
        new EventSummaryAppRatingWindow(new WeakReference<>(activity)).showPopup();
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    /** A high rating leads to the store; the offer is not made again within five days. */
    @Test
    public void highRatingOpensTheStoreAndTheOfferWaitsFiveDays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindow popup = offer(activity);
        assertTrue(popup.isShowing());
        View content = popup.getContentView();

        ((RatingBar) content.findViewById(R.id.promote_app_rating)).setRating(4);
        // The panel swap after rating is not immediate; one second of looper time lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, content.findViewById(R.id.promote_app_rating_window_positive).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.promote_app_rating_window).getVisibility());
        content.findViewById(R.id.promote_app_ok_sure).performClick();

        assertFalse(popup.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // A second offer must not open a new window, so the newest popup is still the first one.
        assertSame(popup, offer(activity));
    }

    /** A low rating asks what to improve instead. */
    @Test
    public void lowRatingAsksWhatToImprove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = offer(activity).getContentView();
        ((RatingBar) content.findViewById(R.id.promote_app_rating)).setRating(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, content.findViewById(R.id.promote_app_rating_window_negetive).getVisibility());
    }
}
