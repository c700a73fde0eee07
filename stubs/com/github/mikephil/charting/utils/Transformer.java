// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.utils;

/** Maps chart values to pixels in the content area and back. */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float mXMin, mXRange = 1f, mYMin, mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepare(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        mXRange = xRange <= 0 ? 1f : xRange;
        mYMin = yMin;
        mYRange = yRange <= 0 ? 1f : yRange;
    }

    public float pixelX(float x) {
        // Zoom and pan are not applied, because unlike MPAndroidChart's mapping this one ignores
        // the viewport's touch matrix.
        return mViewPortHandler.contentLeft() + (x - mXMin) / mXRange * mViewPortHandler.contentWidth();
    }

    public float pixelY(float y) {
        return mViewPortHandler.contentBottom() - (y - mYMin) / mYRange * mViewPortHandler.contentHeight();
    }

    public float valueX(float pixelX) {
        return mXMin + (pixelX - mViewPortHandler.contentLeft()) / mViewPortHandler.contentWidth() * mXRange;
    }
}
