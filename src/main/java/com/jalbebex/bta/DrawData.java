/*
 * Turns a period's activity readings into chart bars. The constructor first moves the period into
 * the camera's zone, then fills this object once through the day or the week builder. The getters
 * only hand out what that one pass built. In the day view, the entries, axis map and highlights
 * share bar indices, so index i in each one refers to the same 5-minute window.
 */
package com.jalbebex.bta;

import android.util.Pair;

import base.hubble.database.ActivityDayEventAggregate;
import base.hubble.database.ActivityWeekEventAggregate;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.jalbebex.ui.SleepInsightFragment;
import com.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The bars of the sleep insight chart for a period. Day: one bar per 5 minutes from the period's
 * start, its parts stacked (no data, calm, active) as high as the window's highest reading, with
 * its events. Week: one bar per day, the calm and the active minutes stacked.
 */
public class DrawData {
    /**
     * The bucket width for day bars and also the step the axis labels round down to, so changing
     * it moves both together.
     */
    private static final int SLOT_MINUTES = 5;
    private final List<BarEntry> mEntries = new ArrayList<>();
    private final HashMap<String, Integer> mAxisMap = new HashMap<>();
    private final List<Highlight> mHighLightEntries = new ArrayList<>();
    /**
     * Stays -1 when no bar got data.
     */
    private int mLastValidEntry = -1;
    /**
     * Only the day view sets it, and only when the period crosses midnight. If it crosses more
     * than one, the last crossing wins.
     */
    private Pair<Long, String> mDaySeparatorPair;
    /**
     * Only the week view sets it.
     */
    private Pair<Long, String> mWeekActiveAnalysis;

    public DrawData(DateTime from, DateTime to, List<ActivityDayEventAggregate> dayAggregates,
                    List<ActivityWeekEventAggregate> weekAggregates, boolean isWeek,
                    double deviceTimeZone, boolean is12Hour) {
        // Both views work in the camera's zone, so day boundaries and labels follow the camera's
        // clock rather than the phone's.
        DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(CommonUtil.getCameraTimeZone(deviceTimeZone)));
        if (isWeek) {
            week(from.toDateTime(zone), to.toDateTime(zone), weekAggregates);
        } else {
            day(from.toDateTime(zone), to.toDateTime(zone), dayAggregates, is12Hour);
        }
    }

    private void day(DateTime from, DateTime to, List<ActivityDayEventAggregate> aggregates, boolean is12Hour) {
        // Drops seconds but not minutes, so slots are counted from the exact minute of from.
        // Labels are still rounded down to 5 minutes separately.
        DateTime start = from.withSecondOfMinute(0).withMillisOfSecond(0);
        // Ceiling division with at least one slot. For 22:00 to 06:02 that is 482 minutes, giving
        // 97 slots; a to at or before start still gives 1.
        int slots = (int) Math.max(1, (to.getMillis() - start.getMillis() + SLOT_MINUTES * 60000L - 1) / (SLOT_MINUTES * 60000L));
        ActivityDayEventAggregate[] bySlot = new ActivityDayEventAggregate[slots];
        if (aggregates != null) {
            for (ActivityDayEventAggregate a : aggregates) {
                // Aggregate times mark a window's end, so 1 ms is taken off first. With start
                // 22:00, a time of 22:05:00.000 gives 299999 / 300000 = 0, which is slot 0.
                int slot = (int) ((a.getTime().getTime() - 1 - start.getMillis()) / (SLOT_MINUTES * 60000L));
                if (slot >= 0 && slot < slots) {
                    // When two aggregates fall in one slot, the later one in the list replaces the
                    // earlier.
                    bySlot[slot] = a;
                }
            }
        }
        for (int i = 0; i < slots; i++) {
            DateTime slotStart = start.plusMinutes(i * SLOT_MINUTES);
            String label = getRoundToFiveStr(slotStart, is12Hour);
            mAxisMap.put(label, i);
            // Compares the slot's day of year with the day of the slot before it. At midnight it
            // records this index and "previous day:this day".
            if (i > 0 && slotStart.getDayOfYear() != slotStart.minusMinutes(SLOT_MINUTES).getDayOfYear()) {
                mDaySeparatorPair = new Pair<>((long) i, SleepInsightFragment.getDateMonth(slotStart.minusDays(1), false)
                        + ":" + SleepInsightFragment.getDateMonth(slotStart, false));
            }
            ActivityDayEventAggregate a = bySlot[i];
            float[] parts = new float[3];
            // An empty bar still carries its label so the x axis can name it. Its three parts stay
            // 0.
            HaloBarEntryData data = new HaloBarEntryData(label, null, null, null, null, null);
            if (a != null) {
                // A reading below 5 is raised to 5 so the bar stays visible; a reading of 2 draws
                // 5 high.
                float height = Math.max(a.getMaxValue(), 5);
                // Part 2 holds active readings and part 1 calm ones. Part 0 is never set here.
                parts[a.getMaxValue() >= BTATask.ACTIVE_READING ? 2 : 1] = height;
                data = new HaloBarEntryData(label, a.getTime(), a.getSnapURL(), a.getClipURL(), a.getEventCode(), a.getMaxEventCode());
                // Slots run in ascending order, so this ends up as the highest index with data.
                mLastValidEntry = i;
            }
            BarEntry entry = new BarEntry(i, parts, data);
            mEntries.add(entry);
            if (a != null && a.getClipURL() != null) {
                // A stacked bar's y is the sum of its parts, so the pin sits on the bar's top.
                // Data set index 0 ties every pin to the first data set.
                mHighLightEntries.add(new Highlight(i, entry.getY(), 0));
            }
        }
    }

    private void week(DateTime from, DateTime to, List<ActivityWeekEventAggregate> aggregates) {
        // mostActive starts at -1 and is only replaced by a day with high > 0.
        long activeTotal = 0, mostActive = -1;
        String mostActiveDay = null;
        DateTime day = from.withTimeAtStartOfDay();
        // Walks whole days from from's midnight, to's day included. Each day scans every
        // aggregate.
        for (int i = 0; !day.isAfter(to); i++, day = day.plusDays(1)) {
            long low = 0, high = 0;
            if (aggregates != null) {
                for (ActivityWeekEventAggregate a : aggregates) {
                    // An aggregate belongs to the day whose midnight, in the same zone, equals its
                    // own.
                    if (new DateTime(a.getDate(), day.getZone()).withTimeAtStartOfDay().isEqual(day)) {
                        low += a.getLowActiveDuration();
                        high += a.getHighActiveDuration();
                    }
                }
            }
            String label = SleepInsightFragment.getDateMonth(day, false);
            // Durations are divided by 60, so 5400 becomes 90 on the bar.
            mEntries.add(new BarEntry(i, new float[]{low / 60f, high / 60f},
                    new HaloBarEntryData(label, day.toDate(), null, null, null, null)));
            if (low + high > 0) {
                mLastValidEntry = i;
            }
            activeTotal += high;
            // Strict > keeps the earliest day on a tie.
            if (high > mostActive && high > 0) {
                mostActive = high;
                mostActiveDay = label;
            }
        }
        // Null when no day had active time, even if calm time exists.
        mWeekActiveAnalysis = mostActiveDay == null ? null : new Pair<>(activeTotal, mostActiveDay);
    }

    /** The time rounded down to 5 minutes, as the x axis labels it. */
    public static String getRoundToFiveStr(DateTime time, boolean is12Hour) {
        // Integer division rounds the minute down, so 10:37 becomes 10:35.
        DateTime rounded = time.withMinuteOfHour(time.getMinuteOfHour() / SLOT_MINUTES * SLOT_MINUTES);
        return rounded.toString(is12Hour ? "h:mm a" : "HH:mm");
    }

    public List<BarEntry> getEntries() {
        // The list this object keeps, not a copy.
        return mEntries;
    }

    /** Label to bar index (the later day's bar when two days share a time). */
    public HashMap<String, Integer> getAxisMap() {
        return mAxisMap;
    }

    /** The bars with events (the ones to pin). */
    public List<Highlight> getHighLightEntries() {
        return mHighLightEntries;
    }

    /** The last bar with data, or -1. */
    public int getLastValidEntry() {
        return mLastValidEntry;
    }

    /** Where a second day starts in a day view: its bar index and "first day:second day". */
    public Pair<Long, String> getDaySeparatorPair() {
        return mDaySeparatorPair;
    }

    /**
     * Returns the same pair as getDaySeparatorPair.
     */
    public Pair<Long, String> getDateTitleSeparatorPair() {
        return mDaySeparatorPair;
    }

    /** The week's active seconds and its most active day, or null without data. */
    public Pair<Long, String> getWeekActiveAnalysis() {
        return mWeekActiveAnalysis;
    }
}
