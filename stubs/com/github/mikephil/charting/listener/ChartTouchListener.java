// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A chart's touch handling: a tap highlights the value under it (a second tap on it clears the
 * highlight), a drag moves the visible window; the gesture listener hears both.
 */
public class ChartTouchListener implements View.OnTouchListener {
    /**
     * Only NONE, DRAG and SINGLE_TAP are ever set here. MPAndroidChart's touch listeners also
     * detect zoom, fling, double tap and long press.
     */
    public enum ChartGesture { NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }

    protected final Chart<?> mChart;
    protected ChartGesture mLastGesture = ChartGesture.NONE;
    private float mDownX, mDownY, mLastX;

    public ChartTouchListener(Chart<?> chart) {
        mChart = chart;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = event.getY();
                if (listener != null) listener.onChartGestureStart(event, mLastGesture);
                mLastGesture = ChartGesture.NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (mLastGesture == ChartGesture.NONE && Math.abs(event.getX() - mDownX) > slop) {
                    mLastGesture = ChartGesture.DRAG;
                }
                if (mLastGesture == ChartGesture.DRAG && mChart.isDragEnabled()) {
                    float dx = event.getX() - mLastX;
                    mLastX = event.getX();
                    // Moves only along x, and the listener always gets 0 for y. MPAndroidChart's
                    // drag moves the view in both directions.
                    mChart.translateByPixels(dx);
                    if (listener != null) listener.onChartTranslate(event, dx, 0f);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mLastGesture == ChartGesture.NONE) {
                    mLastGesture = ChartGesture.SINGLE_TAP;
                    if (listener != null) listener.onChartSingleTapped(event);
                    if (mChart.isHighlightPerTapEnabled()) {
                        Highlight h = mChart.getHighlightByTouchPoint(mDownX, mDownY);
                        Highlight[] last = mChart.getLastHighlighted();
                        boolean again = h != null && last != null && last.length > 0 && h.equalTo(last[0]);
                        mChart.highlightValue(again ? null : h, true);
                    }
                }
                if (listener != null) listener.onChartGestureEnd(event, mLastGesture);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onChartGestureEnd(event, mLastGesture);
                return true;
            default:
                return true;
        }
    }
}
