// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/** The chart's content area (the view less its offsets) and its scale limits. */
public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();
    protected final Matrix mMatrixTouch = new Matrix();
    private float mMinScaleY = 1f;
    private float mMaxScaleY = Float.MAX_VALUE;

    public void setChartDimens(float width, float height, float left, float top, float right, float bottom) {
        mContentRect.set(left, top, Math.max(left, width - right), Math.max(top, height - bottom));
    }

    public RectF getContentRect() { return mContentRect; }
    public float contentLeft() { return mContentRect.left; }
    public float contentRight() { return mContentRect.right; }
    public float contentTop() { return mContentRect.top; }
    public float contentBottom() { return mContentRect.bottom; }
    public float contentWidth() { return mContentRect.width(); }
    public float contentHeight() { return mContentRect.height(); }

    public PointF getContentCenter() {
        return new PointF(mContentRect.centerX(), mContentRect.centerY());
    }

    public Matrix getMatrixTouch() { return mMatrixTouch; }

    /**
     * Limits are only stored, not applied to the touch matrix as in MPAndroidChart; a zero
     * maximum, which there means no limit, stays zero.
     */
    public void setMinimumScaleY(float scale) { mMinScaleY = Math.max(1f, scale); }
    public void setMaximumScaleY(float scale) { mMaxScaleY = scale; }
}
