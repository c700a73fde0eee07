/*
 * Binds rows of the sleep-period adapter directly and reads their text and visibility. A
 * BTAHandler whose only active method is playEvent stores the date and minutes it receives in two
 * one-element arrays, so the test can check what the play button passes on. bind creates a fresh
 * holder under a throwaway parent for each position, and text reads a TextView's contents.
 */
package com.jalbebex.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syvalia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SleepDetailInsightAdapterTest {

    /**
     * One-element arrays that the handler's playEvent writes and the assertions read after a
     * click.
     */
    private final Date[] played = new Date[1];
    private final int[] playedMinutes = new int[1];

    private final BTAHandler handler = new BTAHandler() {
        @Override public void gotoTimelineView(DateTime fromDateTime) { }
        @Override public void gotoDetailView(DateTime fromDateTime, android.widget.ImageView eventPin) { }
        @Override public void gotoSummaryView(DateTime dateTimeUTC) { }
        @Override public void playEvent(Date playDate, int duration) {
            played[0] = playDate;
            playedMinutes[0] = duration;
        }
    };

    /**
     * Passes view type 0 and creates a new holder on each call, so rows never share views.
     */
    private View bind(SleepDetailInsightAdapter adapter, int position) {
        SleepDetailInsightAdapter.SleepInsightViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A sleep period shows its number, end time, duration and counts; its play button plays it. */
    @Test
    public void showsEachSleepPeriodAndPlaysItsEvents() {
        SleepDetailInsightAdapter adapter = new SleepDetailInsightAdapter(RuntimeEnvironment.getApplication(), handler);
        // Starts at 22:50, so a 75-minute period ends at 00:05 the next day, as the first row's
        // end time expects.
        Date start = new DateTime(2026, 12, 1, 22, 50).toDate();
        ArrayList<SleepInsightDetails> periods = new ArrayList<>();
        // Only this period has a non-null first argument, and only its play button is visible; 75
        // minutes reads as "1 hrs 15 mins".
        periods.add(new SleepInsightDetails(new ArrayList<>(Arrays.asList(1, 1, 2)), start, 75, 2, 1, 0.5));
        periods.add(new SleepInsightDetails(null, start, 120, 0, 0, 1.0));
        periods.add(new SleepInsightDetails(null, start, 45, 0, 3, 1.0));
        adapter.setData(periods);

        View first = bind(adapter, 0);
        // Row titles number the periods from 1, so position 0 reads "Sleep 1".
        assertEquals("Sleep 1", text(first, R.id.sleep_insight_title));
        assertEquals("22:50", text(first, R.id.start_time));
        assertEquals("00:05", text(first, R.id.end_time));
        assertEquals("1 hrs 15 mins", text(first, R.id.sleep_dur_text));
        assertEquals(View.VISIBLE, first.findViewById(R.id.play_image).getVisibility());
        first.findViewById(R.id.play_image).performClick();
        assertEquals(start, played[0]);
        // The handler receives the period's start date and 80 minutes for this 75-minute period.
        assertEquals(80, playedMinutes[0]);

        View second = bind(adapter, 1);
        // 120 minutes prints as whole hours, with no minutes part.
        assertEquals("2 hrs", text(second, R.id.sleep_dur_text));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.play_image).getVisibility());

        View last = bind(adapter, 2);
        assertEquals("45 mins", text(last, R.id.sleep_dur_text));
        // Position 2 is the last of the three rows, and its separator is hidden.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.separator).getVisibility());
    }
}
