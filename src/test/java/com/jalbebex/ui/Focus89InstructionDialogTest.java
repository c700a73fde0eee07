/*
 * Shows the SD card instruction dialog over a plain activity and checks that back leaves it open,
 * while the got-it view dismisses it and runs the constructor's callback exactly once.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SD card instruction before a Focus 89 setup: only "Got it" closes it. */
@RunWith(RobolectricTestRunner.class)
public class Focus89InstructionDialogTest {

    @Test
    public void gotItClosesAndTellsTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The one-element array lets the lambda count calls, since captured locals must be
        // effectively final.
        int[] gotIt = {0};
        Focus89InstructionDialog dialog = new Focus89InstructionDialog(activity, () -> gotIt[0]++);
        dialog.show();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.focus89_got_it_tv).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, gotIt[0]);
    }
}
