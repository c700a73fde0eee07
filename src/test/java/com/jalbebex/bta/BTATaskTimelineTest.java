/*
 * Checks BTATask's day timeline. getRawTimelineData turns one aggregate's readings into a
 * 1440-entry list of per-minute levels. calculateAndSyncTimelineData joins neighbouring equal
 * minutes into runs and stores them. queryTimeLineDataAsc reads the stored runs back for the day
 * in time order.
 */
package com.jalbebex.bta;

import static org.junit.Assert.assertEquals;

import base.hubble.database.ActivityDayEventAggregate;
import base.hubble.database.ActivityDayTimeLineData;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The day timeline: each minute's level from its reading, joined into runs and kept for the day. */
@RunWith(RobolectricTestRunner.class)
public class BTATaskTimelineTest {

    @Test
    public void minutesOfOneLevelJoinIntoRunsAndAreKept() {
        DateTime day = new DateTime(2026, 12, 1, 0, 0, DateTimeZone.UTC);
        // Only the first constructor argument is given; it is the key the task is built with.
        BTATask task = new BTATask("key1", null, null, null);
        // The window ending 00:10 read calm, active, active, none, calm.
        List<ActivityDayEventAggregate> aggregates = Arrays.asList(new ActivityDayEventAggregate("cam", 40, "day",
                day.plusMinutes(10).toDate(), null, null, 0, null, null, new String[]{"3", "40", "10", "-1", "9"}));

        // The five readings land on minutes 5 to 9, the window that ends at 00:10. Here 3 and 9
        // give 10, 40 and 10 give 100, -1 stays -1, and minutes without a reading are -1.
        ArrayList<Integer> levels = task.getRawTimelineData(aggregates, false, day.plusDays(1), DateTimeZone.UTC);
        // 1440 is the number of minutes in a day, one entry each.
        assertEquals(1440, levels.size());
        assertEquals(Arrays.asList(-1, 10, 100, 100, -1, 10, -1), levels.subList(4, 11));

        List<ActivityDayTimeLineData> runs = task.calculateAndSyncTimelineData(levels, day, "cam", DateTimeZone.UTC);
        // The range ends one millisecond before the next day, so the query covers exactly this
        // day.
        List<ActivityDayTimeLineData> kept = task.queryTimeLineDataAsc("cam", day, day.plusDays(1).minusMillis(1));
        assertEquals(runs.size(), kept.size());
        // Each row is {start minute, length, level}. Minutes 0 to 4 form a 5-minute run of -1, and
        // the last run starts at 10 and lasts 1440 - 10 = 1430.
        int[][] expected = {{0, 5, -1}, {5, 1, 10}, {6, 2, 100}, {8, 1, -1}, {9, 1, 10}, {10, 1430, -1}};
        assertEquals(expected.length, kept.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(day.plusMinutes(expected[i][0]).toDate(), kept.get(i).getTime());
            assertEquals(expected[i][1], kept.get(i).getDuration());
            assertEquals(expected[i][2], kept.get(i).getActivityType());
        }
    }
}
