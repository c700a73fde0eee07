/*
 * Checks the hint screen fragment inside a host activity that counts hide requests. The pager must
 * hold three pages, with the first page's text mentioning sleep, and the done button on the last
 * page must ask the host to hide the hints exactly once.
 */
package com.jalbebex.norlera.hintscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The three tracker hint pages, paged through, and the last page's done button. */
@RunWith(RobolectricTestRunner.class)
public class NorleRaHintScreenTest {

    /** A host like the tracker's launch activity: it hides the hints when told. */
    public static class Host extends FragmentActivity implements ShowHideTrackerHintScreenListener {
        /**
         * Number of hideTrackerHint calls; after one click on done the test expects 1.
         */
        int hidden;

        @Override public void showTrackerHint() { }

        @Override public void hideTrackerHint() { hidden++; }
    }

    @Test
    public void pagesLeadToDoneWhichHidesTheHints() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment synchronously. The main looper is then idled so that
        // pending layout and pager work run before any view is looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, NorleRaHintScreen.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = host.findViewById(R.id.hint_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(((TextView) pager.getChildAt(0)).getText().toString().contains("sleep"));

        // Jumps straight to the third page without smooth scrolling. The idle that follows lets
        // the pager build that page, so the done button exists when it is clicked.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.feeding_hint_done).performClick();
        assertEquals(1, host.hidden);
    }
}
