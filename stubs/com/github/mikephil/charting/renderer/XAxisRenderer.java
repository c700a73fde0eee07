// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the x axis: its line, grid lines, limit lines and the labels its formatter gives. */
public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The values between the left and right edge of the content that get a label. */
    protected float[] visibleLabelValues() {
        return mXAxis.getLabelValues(mTrans.valueX(mViewPortHandler.contentLeft()),
                mTrans.valueX(mViewPortHandler.contentRight()));
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        // TOP_INSIDE and BOTTOM_INSIDE both end up here as bottom labels outside the content,
        // while MPAndroidChart draws inside labels within the content area.
        boolean bottom = !top || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        for (float value : visibleLabelValues()) {
            String label = mXAxis.getFormattedLabel(value);
            float x = mTrans.pixelX(value);
            if (top) drawLabel(c, label, x, mViewPortHandler.contentTop() - mXAxis.getYOffset() - mAxisLabelPaint.descent());
            if (bottom) drawLabel(c, label, x, mViewPortHandler.contentBottom() + mXAxis.getYOffset() + mXAxis.getTextSize());
        }
    }

    protected void drawLabel(Canvas c, String label, float x, float y) {
        if (label == null) return;
        float angle = mXAxis.getLabelRotationAngle();
        if (angle != 0f) {
            c.save();
            c.rotate(angle, x, y);
            c.drawText(label, x, y, mAxisLabelPaint);
            c.restore();
        } else {
            c.drawText(label, x, y, mAxisLabelPaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) return;
        mLinePaint.setPathEffect(null);
        mLinePaint.setColor(mXAxis.getAxisLineColor());
        // One line is drawn, at the top for TOP and at the bottom otherwise, even for BOTH_SIDED,
        // where MPAndroidChart draws both; the axis's line width and dash effect are not read.
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mLinePaint);
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        mLinePaint.setColor(mXAxis.getGridColor());
        mLinePaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mLinePaint.setPathEffect(mXAxis.getGridDashPathEffect());
        for (float value : visibleLabelValues()) {
            float x = mTrans.pixelX(value);
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mLinePaint);
        }
    }

    public void renderLimitLines(Canvas c) {
        // Disabled limit lines are drawn too, while MPAndroidChart skips a limit line that is not
        // enabled.
        for (LimitLine line : mXAxis.getLimitLines()) {
            float x = mTrans.pixelX(line.getLimit());
            if (x < mViewPortHandler.contentLeft() || x > mViewPortHandler.contentRight()) continue;
            mLinePaint.setColor(line.getLineColor());
            mLinePaint.setStrokeWidth(line.getLineWidth());
            mLinePaint.setPathEffect(line.getDashPathEffect());
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mLinePaint);
            if (line.getLabel() == null || line.getLabel().isEmpty()) continue;
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setTextSize(line.getTextSize());
            text.setColor(line.getTextColor());
            boolean left = line.getLabelPosition().name().startsWith("LEFT");
            text.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            boolean bottom = line.getLabelPosition().name().endsWith("BOTTOM");
            float y = bottom ? mViewPortHandler.contentBottom() - line.getYOffset() : mViewPortHandler.contentTop() + line.getYOffset() + line.getTextSize();
            c.drawText(line.getLabel(), left ? x - line.getXOffset() : x + line.getXOffset(), y, text);
        }
    }
}
