/*
 * Hosts DoNotDisturbFragment in a bare FragmentActivity and checks the on and off cycle. Picking
 * one hour and switching on stores a duration of 60 minutes, marks do not disturb active and shows
 * the remaining time. Switching off ends it.
 */
package com.calrizo.syvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalbebex.HubbleApplication;
import com.syvalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Do not disturb: a chosen time with notifications off, kept in the app settings. */
@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbFragmentTest {

    @Test
    public void turningOnKeepsTheChosenTimeAndOffEndsIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DoNotDisturbFragment.newInstance()).commitNow();

        // The one-hour choice comes before the switch is turned on; the stored DURATION of 60
        // shows the switch took it.
        activity.findViewById(R.id.dnd_one_hour).performClick();
        activity.findViewById(R.id.dnd_switch).performClick();
        assertEquals(60, HubbleApplication.AppConfig.getInt(DoNotDisturbFragment.DURATION, 0));
        assertTrue(DoNotDisturbFragment.isActive(HubbleApplication.AppConfig));
        // The remaining-time text is read straight after switching on, so it shows the full 60
        // minutes.
        assertEquals("Notifications are off for 60 more minutes",
                ((TextView) activity.findViewById(R.id.dnd_remaining_tv)).getText().toString());

        activity.findViewById(R.id.dnd_switch).performClick();
        assertFalse(DoNotDisturbFragment.isActive(HubbleApplication.AppConfig));
    }
}
