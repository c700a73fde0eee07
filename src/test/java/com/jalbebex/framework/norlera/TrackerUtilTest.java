/*
 * Tests TrackerUtil's unit conversions, whose output depends on the "unit_pref" preference, and
 * its growth reminder time. With the preference unset, values pass through unchanged. With
 * "metric", 4 becomes 118.28, 20.0 becomes 50.8 and 160.0 becomes 4.54.
 */
package com.jalbebex.framework.norlera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Server values (ounces, inches) shown in the unit the user picked, and the growth reminder day. */
@RunWith(RobolectricTestRunner.class)
public class TrackerUtilTest {

    @Test
    public void serverUnitsFollowTheUnitPreference() {
        assertEquals(4f, TrackerUtil.unitConversionVolume("4"), 0);
        assertEquals(20.0, TrackerUtil.unitConversionLength(20.0), 0);
        // The asserts above rely on the preference being unset; setting it here switches every
        // later call to the metric results.
        SDKSharedPreferenceHelper.getInstance().putString("unit_pref", "metric");
        assertEquals(118.28f, TrackerUtil.unitConversionVolume("4"), 0.001);
        assertEquals(50.8, TrackerUtil.unitConversionLength(20.0), 0.001);
        assertEquals(4.54, TrackerUtil.unitConversionWeight(160.0), 0.001);
        // A null weight gives 0.0 instead of throwing.
        assertEquals(0.0, TrackerUtil.unitConversionWeight(null), 0);
    }

    @Test
    public void growthReminderIsTheNextMonthlyBirthday() {
        // For a date on the 31st, the reminder falls on the next monthly day after now, within 32
        // days, moved to the month's last day when the month is shorter.
        long at = TrackerUtil.getGrowthReminderTime("31-01-2025");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at);
        assertTrue(at > System.currentTimeMillis());
        assertTrue(at - System.currentTimeMillis() <= 32L * 24 * 3600 * 1000);
        assertEquals(Math.min(31, c.getActualMaximum(Calendar.DAY_OF_MONTH)), c.get(Calendar.DAY_OF_MONTH));
        // An unparseable date answers 0.
        assertEquals(0, TrackerUtil.getGrowthReminderTime("not a date"));
    }
}
