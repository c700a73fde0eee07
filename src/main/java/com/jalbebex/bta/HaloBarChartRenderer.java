/*
 * Replaces the library's highlight shading with a round pin. The chart passes its highlights in;
 * for each one the entry is looked up and a filled circle is drawn above the bar's top in the data
 * set's highlight color. Highlights without a matching data set or entry are skipped.
 */
package com.jalbebex.bta;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the day bars; a highlighted bar (one with events) gets a pin above it instead of a shade. */
public class HaloBarChartRenderer extends BarChartRenderer {
    /**
     * One paint is reused, and its color is reset for every highlight.
     */
    private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HaloBarChartRenderer(Chart<?> chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getBarData();
        if (data == null || indices == null) {
            return;
        }
        for (Highlight h : indices) {
            IBarDataSet set = h == null ? null : data.getDataSetByIndex(h.getDataSetIndex());
            Entry e = set == null ? null : data.getEntryForHighlight(h);
            if (e == null) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mPinPaint.setColor(set.getHighLightColor());
            // The radius is one bar width converted to pixels (pixelX of the width minus pixelX of
            // 0), but never under 4 px.
            float radius = Math.max(4f, (trans.pixelX(data.getBarWidth()) - trans.pixelX(0)));
            // The y is scaled by the animation phase so the pin rises with its bar. The centre
            // sits two radii above the top so the circle clears it.
            c.drawCircle(trans.pixelX(e.getX()), trans.pixelY(e.getY() * mAnimator.getPhaseY()) - radius * 2, radius, mPinPaint);
        }
    }
}
