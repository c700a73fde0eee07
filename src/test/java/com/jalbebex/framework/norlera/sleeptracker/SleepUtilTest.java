/*
 * Checks the SleepUtil helpers behind the sleep history. Per-day UTC arrays for a date range come
 * back newest first, with missing days padded as awake. Stored rate strings and session JSON parse
 * back into values. Per-minute heart rates are recut from UTC days into a local day whose length
 * can differ from 24 hours.
 */
package com.jalbebex.framework.norlera.sleeptracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The rules the sleep history rests on: days padded as awake, stored rates and sessions read back. */
@RunWith(RobolectricTestRunner.class)
public class SleepUtilTest {
    private static final int DAY = SleepUtil.DAY_IN_SECONDS;

    @Test
    public void daysWithoutDataArePaddedAwakeNewestFirst() {
        SleepData third = new SleepData("baby1", 3 * DAY, new byte[]{3, 3});
        SleepData first = new SleepData("baby1", DAY, new byte[]{3, 1});
        // Range 0 to 3*DAY gives days 3, 2, 1, 0, so four entries; the 9*DAY record lies outside
        // and is dropped, and input order does not decide output order.
        List<byte[]> days = SleepUtil.getUTCByteForDateRange(Arrays.asList(new SleepData("baby1", 9 * DAY, new byte[]{1}), third, first),
                0, 3 * DAY, SleepUtil.SLEEP);

        assertEquals(4, days.size());
        // A stored day comes back as the same array instance, while day 2 and day 0 are new arrays
        // of SLEEP_ARRAY_SIZE filled with BABY_AWAKE.
        assertSame(third.getSleepData(), days.get(0));
        assertEquals(SleepUtil.SLEEP_ARRAY_SIZE, days.get(1).length);
        assertEquals(SleepUtil.BABY_AWAKE, days.get(1)[0]);
        assertSame(first.getSleepData(), days.get(2));
        assertEquals(SleepUtil.BABY_AWAKE, days.get(3)[SleepUtil.SLEEP_ARRAY_SIZE - 1]);
        // A date with no record gives null rather than a padded array.
        assertNull(SleepUtil.getSleepDataForDate(Arrays.asList(third, first), 2 * DAY));
    }

    @Test
    public void storedRatesAndSessionsAreReadBack() {
        // Non-integer parts still yield a value: "2.7" becomes 2 and "x" becomes 0.
        assertArrayEquals(new int[]{120, 2, 0}, SleepUtil.toIntArray("[120, 2.7, x]"));
        List<SleepMetaData> sessions = SleepUtil.getSleepMetaDataFromString(
                "[{\"startTime\":100,\"endTime\":3700,\"duration\":3600,\"sleepQuality\":4.5,\"notes\":\"nap\"}]");
        assertEquals(1, sessions.size());
        assertEquals(100, sessions.get(0).getStartEpochValue());
        // Null input gives null, not an empty list.
        assertNull(SleepUtil.getSleepMetaDataFromString(null));
    }

    @Test
    public void heartRatesAreRecutAtLocalMidnight() {
        int[] earlier = new int[SleepUtil.SLEEP_ARRAY_SIZE];
        int[] later = new int[SleepUtil.SLEEP_ARRAY_SIZE];
        Arrays.fill(earlier, 100);
        Arrays.fill(later, 120);
        // The local day starts at 04:00 UTC and, with daylight saving ended, closes at 04:59 UTC.
        List<int[]> days = SleepUtil.getLocalIntForDateRange(Arrays.asList(later, earlier), 0, DAY,
                240 * 60, DAY + 299 * 60 + 59, SleepUtil.HEART_RATE);
        assertEquals(1, days.size());
        assertEquals(100, days.get(0)[0]);
        assertEquals(120, days.get(0)[SleepUtil.SLEEP_ARRAY_SIZE - 1]);

        // A UTC day without heart rates leaves its local minutes empty.
        days = SleepUtil.getLocalIntForDateRange(Arrays.asList(later, null), 0, DAY, 240 * 60, DAY + 239 * 60 + 59, SleepUtil.HEART_RATE);
        assertEquals(0, days.get(0)[0]);
        assertEquals(120, days.get(0)[1200]);
    }
}
