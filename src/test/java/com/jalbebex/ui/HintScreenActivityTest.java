package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera hint tour pages through its hints and closes only from the last page's button. */
@RunWith(RobolectricTestRunner.class)
public class HintScreenActivityTest {

    @Test
    public void cameraTourClosesFromItsLastPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HintScreenActivity.class)
                .putExtra(HintScreenActivity.SHOW_HINT, HintScreenActivity.CAMERA_HINT);
        HintScreenActivity activity = Robolectric.buildActivity(HintScreenActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.hint_view_pager);
        assertEquals(5, pager.getAdapter().getCount());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        View gotIt = pager.findViewById(R.id.button_got_it);
        assertEquals(View.VISIBLE, gotIt.getVisibility());
        gotIt.performClick();
        assertTrue(activity.isFinishing());
    }
}
