// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** Draws the chart's bar data: one rectangle per entry, a stacked entry's parts on top of each other. */
public class BarChartRenderer extends DataRenderer {
    protected final Chart<?> mChart;
    private final RectF mBarRect = new RectF();

    public BarChartRenderer(Chart<?> chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** Where the bar of an entry stands, between its values from and to. */
    protected RectF barRect(IBarDataSet set, float x, float from, float to) {
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        float half = mChart.getBarData().getBarWidth() / 2f;
        float phase = mAnimator.getPhaseY();
        mBarRect.set(trans.pixelX(x - half), trans.pixelY(to * phase), trans.pixelX(x + half), trans.pixelY(from * phase));
        mBarRect.sort();
        return mBarRect;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        for (IBarDataSet set : data.getDataSets()) {
            List<BarEntry> entries = set.getValues();
            int count = (int) Math.ceil(entries.size() * mAnimator.getPhaseX());
            for (int j = 0; j < count; j++) {
                BarEntry e = entries.get(j);
                if (mChart.isDrawBarShadowEnabled() && set instanceof BarDataSet) {
                    RectF r = barRect(set, e.getX(), 0, 0);
                    mRenderPaint.setColor(((BarDataSet) set).getBarShadowColor());
                    c.drawRect(r.left, mViewPortHandler.contentTop(), r.right, mViewPortHandler.contentBottom(), mRenderPaint);
                }
                float[] parts = e.getYVals();
                if (parts == null) {
                    mRenderPaint.setColor(set.getColor(j));
                    c.drawRect(barRect(set, e.getX(), 0, e.getY()), mRenderPaint);
                    continue;
                }
                float base = 0f;
                for (int k = 0; k < parts.length; k++) {
                    mRenderPaint.setColor(set.getColor(k));
                    // Parts stack on one running base whatever their sign, so a negative part goes
                    // down from the top of the parts before it; MPAndroidChart stacks negative
                    // parts below zero, apart from the positive ones.
                    c.drawRect(barRect(set, e.getX(), base, base + parts[k]), mRenderPaint);
                    base += parts[k];
                }
            }
        }
        c.restore();
    }

    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        List<IBarDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IBarDataSet set = sets.get(i);
            if (!set.isDrawValuesEnabled()) continue;
            mValuePaint.setTextSize(set.getValueTextSize());
            mValuePaint.setColor(set.getValueTextColor());
            IValueFormatter formatter = set.getValueFormatter();
            for (BarEntry e : set.getValues()) {
                RectF r = barRect(set, e.getX(), 0, e.getY());
                if (r.centerX() < mViewPortHandler.contentLeft() || r.centerX() > mViewPortHandler.contentRight()) continue;
                String text = formatter != null ? formatter.getFormattedValue(e.getY(), e, i, mViewPortHandler)
                        : String.valueOf(e.getY());
                float y = mChart.isDrawValueAboveBarEnabled() ? r.top - mValuePaint.descent() : r.top + set.getValueTextSize();
                c.drawText(text, r.centerX(), y, mValuePaint);
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        for (Highlight h : indices) {
            if (h == null) continue;
            IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = data.getEntryForHighlight(h);
            if (e == null) continue;
            mHighlightPaint.setColor(set.getHighLightColor());
            // Alpha is fixed at 120 here, while MPAndroidChart takes the set's highlight alpha.
            mHighlightPaint.setAlpha(120);
            // The whole bar is shaded even for a stacked entry, where MPAndroidChart shades only
            // the highlighted part.
            c.drawRect(barRect(set, e.getX(), 0, e.getY()), mHighlightPaint);
        }
    }
}
