/*
 * Covers the tracker feedback popup for the feeding and nappy trackers. Each test starts with a
 * tracker count of 1 stored, sets the tracker's enable flag, asks AppRatingFeedbackUtil for the
 * prompt and clicks through it. It checks the popup text and the preference flags the clicks leave
 * behind. popup reads the newest popup window the application has seen, and text reads a text view
 * inside a window.
 */
package com.jalbebex.ui.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalbebex.util.SharedPrefUtil;
import com.syvalia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

/** The tracker feedback prompt: asked once a tracker was used, answered with yes and a review. */
@RunWith(RobolectricTestRunner.class)
public class AppRatingFeedbackUtilTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stored before each test so the prompt has a used tracker to ask about; the nappy test
        // shows that even then no prompt appears without the enable flag.
        SharedPrefUtil.getInstance().putInt(AppRatingFeedbackUtil.APP_RATING_TRACKER_COUNT, 1);
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String text(PopupWindow window, int id) {
        return ((TextView) window.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void feedingPromptYesThenReview() {
        SharedPrefUtil.getInstance().putBoolean("enable_feeding_feedback", true);
        new AppRatingFeedbackUtil(new WeakReference<>(activity)).showFeedingTrackerFeedback();

        PopupWindow window = popup();
        assertTrue(window.isShowing());
        assertEquals("Do you like the feeding tracker?", text(window, R.id.positive_event_app_rating_more_star_desc));

        // The same yes button serves both stages: the first click records the feeding answer and
        // swaps the text to the rating request.
        window.getContentView().findViewById(R.id.positive_event_app_rating_more_star_ok_sure).performClick();
        assertTrue(SharedPrefUtil.getInstance().getBoolean("app_rating_feeding_feedback_done", false));
        assertEquals(activity.getString(R.string.take_minute_to_rate), text(window, R.id.positive_event_app_rating_more_star_desc));

        // The second click on that button closes the window, marks the store review as done and
        // starts the store page for this package.
        window.getContentView().findViewById(R.id.positive_event_app_rating_more_star_ok_sure).performClick();
        assertFalse(window.isShowing());
        assertTrue(SharedPrefUtil.getInstance().getBoolean(AppRatingFeedbackUtil.APP_RATING_PLAYSTORE_DONE, false));
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), review.getDataString());
    }

    @Test
    public void nappyPromptOnlyWhenAskedForAndNoLeadsToReasons() {
        new AppRatingFeedbackUtil(new WeakReference<>(activity)).showNappyTrackerFeedback();
        // With the enable flag unset no popup appears at all, so the application has no popup
        // window to return.
        assertNull(popup());

        SharedPrefUtil.getInstance().putBoolean("enable_diaper_feedback", true);
        new AppRatingFeedbackUtil(new WeakReference<>(activity)).showNappyTrackerFeedback();
        assertEquals("Do you like the nappy tracker?", text(popup(), R.id.positive_event_app_rating_more_star_desc));
        // One prompt per request: the flag is used up.
        assertFalse(SharedPrefUtil.getInstance().getBoolean("enable_diaper_feedback", true));

        popup().getContentView().findViewById(R.id.positive_event_app_rating_more_star_no_thanks).performClick();
        // The no-thanks choice leads to the improvement question, read from whichever popup is
        // newest after the click.
        assertEquals(activity.getString(R.string.what_can_be_improved), text(popup(), R.id.feedback_header));
    }
}
