// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** Draws a combined chart's bar data (through a bar renderer), its lines and its scatter points. */
public class CombinedChartRenderer extends DataRenderer {
    private final CombinedChart mChart;
    private final BarChartRenderer mBarRenderer;
    private CombinedChart.DrawOrder[] mDrawOrder = {CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER};

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mBarRenderer = new BarChartRenderer(chart, animator, viewPortHandler);
    }

    public void setDrawOrder(CombinedChart.DrawOrder[] order) {
        mDrawOrder = order;
    }

    @Override
    public void drawData(Canvas c) {
        CombinedData data = mChart.getData();
        for (CombinedChart.DrawOrder order : mDrawOrder) {
            if (order == CombinedChart.DrawOrder.BAR) mBarRenderer.drawData(c);
            if (order == CombinedChart.DrawOrder.LINE && data.getLineData() != null) {
                for (ILineDataSet set : data.getLineData().getDataSets()) drawLine(c, set);
            }
            if (order == CombinedChart.DrawOrder.SCATTER && data.getScatterData() != null) {
                // Every scatter point is a circle of radius 6 here, whatever shape and size the
                // set asks for, unlike MPAndroidChart, which draws the set's shape at its shape
                // size.
                for (IScatterDataSet set : data.getScatterData().getDataSets()) drawPoints(c, set, 6f);
            }
        }
    }

    private void drawLine(Canvas c, ILineDataSet set) {
        List<Entry> entries = set.getValues();
        int count = (int) Math.ceil(entries.size() * mAnimator.getPhaseX());
        if (count == 0) return;
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float x = trans.pixelX(entries.get(i).getX()), y = trans.pixelY(entries.get(i).getY() * mAnimator.getPhaseY());
            // Points are always joined by straight segments, and the set's mode, such as stepped
            // or cubic, is not read, unlike MPAndroidChart.
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        LineDataSet line = set instanceof LineDataSet ? (LineDataSet) set : null;
        c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        if (line != null && line.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(trans.pixelX(entries.get(count - 1).getX()), mViewPortHandler.contentBottom());
            fill.lineTo(trans.pixelX(entries.get(0).getX()), mViewPortHandler.contentBottom());
            fill.close();
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getColor());
            // The fill runs to the content bottom at a fixed alpha of 85, where MPAndroidChart
            // fills to the position its fill formatter gives, using the set's fill alpha.
            mRenderPaint.setAlpha(85);
            c.drawPath(fill, mRenderPaint);
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(set.getColor());
        mRenderPaint.setStrokeWidth(line != null ? line.getLineWidth() : 1f);
        mRenderPaint.setPathEffect(line != null ? line.getDashPathEffect() : null);
        c.drawPath(path, mRenderPaint);
        mRenderPaint.setPathEffect(null);
        mRenderPaint.setStyle(Paint.Style.FILL);
        c.restore();
        if (line != null && line.isDrawCirclesEnabled()) {
            mRenderPaint.setColor(line.getCircleColor());
            drawPoints(c, set, line.getCircleRadius());
        }
    }

    private void drawPoints(Canvas c, IDataSet<Entry> set, float radius) {
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        if (!(set instanceof LineDataSet)) mRenderPaint.setColor(set.getColor());
        for (Entry e : set.getValues()) {
            float x = trans.pixelX(e.getX());
            if (x < mViewPortHandler.contentLeft() || x > mViewPortHandler.contentRight()) continue;
            c.drawCircle(x, trans.pixelY(e.getY() * mAnimator.getPhaseY()), radius, mRenderPaint);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        // Only bar values are drawn, while MPAndroidChart also draws line and scatter values.
        mBarRenderer.drawValues(c);
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        mBarRenderer.drawHighlighted(c, indices);
        for (Highlight h : indices) {
            IDataSet<? extends Entry> set = mChart.getData().getDataSetByIndex(h.getDataSetIndex());
            Entry e = mChart.getData().getEntryForHighlight(h);
            if (!(set instanceof LineDataSet) || e == null || !((LineDataSet) set).isDrawHighlightIndicatorsEnabled()) continue;
            mHighlightPaint.setColor(set.getHighLightColor());
            float x = mChart.getTransformer(set.getAxisDependency()).pixelX(e.getX());
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mHighlightPaint);
        }
    }
}
