/*
 * Drives two hint activities through their ViewPager. The camera tour, selected with CAMERA_HINT,
 * has five pages, ignores back, and finishes when the got-it button on page index 4 is clicked.
 * The view finder variant shows the page count passed in its intent and stores shown flags keyed
 * with the portal user id as pages are reached. It labels the temperature hint, and its
 * sensitivity button finishes the screen and opens CameraSettingsActivity aimed at sensor
 * settings.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calrizo.syvalia.ui.CameraSettingsActivity;
import com.jalbebex.HubbleApplication;
import com.util.CommonUtil;
import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera hint tour pages through its hints and closes only from the last page's button; the
 * live view's hints lead to the camera's sensor settings and record that they were shown.
 */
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

        // With smoothScroll false the pager jumps straight to the last page; idling lets it create
        // that page's view before the lookup.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup searches the page views the pager has created, and the last page is one of
        // them now.
        View gotIt = pager.findViewById(R.id.button_got_it);
        assertEquals(View.VISIBLE, gotIt.getVisibility());
        gotIt.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveViewHintsLeadToSensorSettings() {
        // User id u7 becomes the suffix of the shown-flag keys checked below.
        HubbleApplication.AppConfig.putString("string_PortalUsrId", "u7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFinderHintScreenActivity.class)
                .putExtra(ViewFinderHintScreenActivity.SHOW_HINT, ViewFinderHintScreenActivity.ALL_HINT)
                .putExtra(ViewFinderHintScreenActivity.HINT_SCREEN_COUNT, 3);
        ViewFinderHintScreenActivity activity = Robolectric.buildActivity(ViewFinderHintScreenActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.hint_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 0 is shown during setup, so its flag is already saved.
        assertTrue(CommonUtil.getSettingInfo(activity, "smart_zone_hint_shown_u7"));

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The text is 32 followed by U+2103, the degree Celsius sign.
        assertEquals("32\u2103", ((TextView) pager.findViewById(R.id.temp_toggle_hint_view)).getText().toString());
        // Reaching index 2 records the second flag.
        assertTrue(CommonUtil.getSettingInfo(activity, "video_summary_hint_shown_u7"));

        // Back to page 0, whose view holds the sensitivity button.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The click finishes the screen and starts settings with go_to_sensor_settings set to
        // true.
        pager.findViewById(R.id.set_sensitivity_button).performClick();
        assertTrue(activity.isFinishing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("go_to_sensor_settings", false));
    }
}
