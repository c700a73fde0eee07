/*
 * Checks HaloBarChart, an MPAndroidChart bar chart. Four bars with heights 10 to 40 are set, and a
 * listener stores the selected entry. The chart is measured, laid out and drawn to a 400×300
 * bitmap. A tap on the third bar must select it, and a highlight at an x with no bar must clear
 * the selection.
 */
package com.jalbebex.bta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HaloBarChartTest {

    @Test
    public void drawsItsBarsAndSelectsTheTappedOne() {
        HaloBarChart chart = new HaloBarChart(RuntimeEnvironment.getApplication());
        List<BarEntry> entries = new ArrayList<>();
        // Entry i has height 10 × (i + 1), so the bar at x = 2 is 30.
        for (int i = 0; i < 4; i++) entries.add(new BarEntry(i, 10f * (i + 1)));
        chart.setData(new BarData(new BarDataSet(entries, "sleep")));
        // A one-element array lets the anonymous listener store into it.
        Entry[] selected = new Entry[1];
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                selected[0] = e;
            }

            @Override
            public void onNothingSelected() {
                selected[0] = null;
            }
        });
        // Measure and layout give the viewport and transformer real sizes before x values are
        // turned into pixels.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        // Draws once onto an off-screen bitmap, as the view would on screen.
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        assertEquals(4, chart.getData().getEntryCount());

        // Tap the third bar: HaloBarChart highlights it and hands its entry to the listener.
        float x = chart.getTransformer(chart.getData().getDataSetByIndex(0).getAxisDependency()).pixelX(2f);
        float y = chart.getViewPortHandler().getContentCenter().y;
        // Both events share the same down time, and the up event comes 50 ms later, which the
        // chart treats as a tap.
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertNotNull(selected[0]);
        assertEquals(30f, selected[0].getY(), 0f);
        // The stored highlight is at the tapped bar's x value, 2.
        assertEquals(2f, chart.getHighlighted()[0].getX(), 0f);

        // A highlight with no entry behind it clears the selection.
        chart.highlightValue(new Highlight(9f, 0f, 0), true);
        // No bar exists at x = 9, so no highlight is kept and the listener's onNothingSelected has
        // cleared the stored entry.
        assertNull(chart.getHighlighted());
        assertNull(selected[0]);
    }
}
