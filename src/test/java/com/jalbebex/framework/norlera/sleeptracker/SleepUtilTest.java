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
        List<byte[]> days = SleepUtil.getUTCByteForDateRange(Arrays.asList(new SleepData("baby1", 9 * DAY, new byte[]{1}), third, first),
                0, 3 * DAY, SleepUtil.SLEEP);

        assertEquals(4, days.size());
        assertSame(third.getSleepData(), days.get(0));
        assertEquals(SleepUtil.SLEEP_ARRAY_SIZE, days.get(1).length);
        assertEquals(SleepUtil.BABY_AWAKE, days.get(1)[0]);
        assertSame(first.getSleepData(), days.get(2));
        assertEquals(SleepUtil.BABY_AWAKE, days.get(3)[SleepUtil.SLEEP_ARRAY_SIZE - 1]);
        assertNull(SleepUtil.getSleepDataForDate(Arrays.asList(third, first), 2 * DAY));
    }

    @Test
    public void storedRatesAndSessionsAreReadBack() {
        assertArrayEquals(new int[]{120, 2, 0}, SleepUtil.toIntArray("[120, 2.7, x]"));
        List<SleepMetaData> sessions = SleepUtil.getSleepMetaDataFromString(
                "[{\"startTime\":100,\"endTime\":3700,\"duration\":3600,\"sleepQuality\":4.5,\"notes\":\"nap\"}]");
        assertEquals(1, sessions.size());
        assertEquals(100, sessions.get(0).getStartEpochValue());
        assertNull(SleepUtil.getSleepMetaDataFromString(null));
    }
}
