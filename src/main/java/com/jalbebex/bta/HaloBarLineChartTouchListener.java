package com.jalbebex.bta;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;

/**
 * The day chart's touch handling: a tap that selects a bar also brings that bar to middle
 * entries from the left edge of the view.
 */
public class HaloBarLineChartTouchListener extends ChartTouchListener {
    private final float mMiddle;

    public HaloBarLineChartTouchListener(Chart<?> chart, Matrix touchMatrix, float middle) {
        super(chart);
        mMiddle = middle;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = super.onTouch(v, event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mLastGesture == ChartGesture.SINGLE_TAP) {
            Highlight[] selected = mChart.getHighlighted();
            if (selected != null && selected.length == 1) {
                mChart.moveViewToX(Math.max(0f, selected[0].getX() - mMiddle));
            }
        }
        return handled;
    }
}
