/*
 * Runs TutorialActivity with the show-tutorial flag set and pages its six-page ViewPager to check
 * that the skip button reads OK on the last page and Skip on the one before. It then taps the
 * button, which finishes the activity and stores the flag as false.
 */
package com.calrizo.syvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.jalbebex.HubbleApplication;
import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tutorial pages: the last page's button reads OK, and leaving clears the tutorial flag. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void pagesThroughAndFinishes() {
        HubbleApplication.AppConfig.putBoolean("com.jalbebex_should_show_tutorial", true);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        Button skip = tutorial.findViewById(R.id.tutorial_btn_skip);
        assertEquals(6, pager.getAdapter().getCount());

        // Jumps without animation; the looper idle lets the page-change handling relabel the
        // button.
        pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tutorial.getString(R.string.ok), skip.getText().toString());
        // Stepping back one page restores the Skip label.
        pager.setCurrentItem(4, false);
        assertEquals(tutorial.getString(R.string.skip), skip.getText().toString());

        skip.performClick();
        assertTrue(tutorial.isFinishing());
        // The default passed is true, so reading false shows the activity wrote the flag.
        assertFalse(HubbleApplication.AppConfig.getBoolean("com.jalbebex_should_show_tutorial", true));
    }
}
