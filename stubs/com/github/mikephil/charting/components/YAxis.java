// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
    /**
     * OUTSIDE is not a value of MPAndroidChart's YAxisLabelPosition, which has only OUTSIDE_CHART
     * and INSIDE_CHART.
     */
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART, OUTSIDE }

    private final AxisDependency mDependency;
    private YAxisLabelPosition mLabelPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean mDrawZeroLine;
    private float mSpaceTop = 10f;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() { return mDependency; }
    public void setPosition(YAxisLabelPosition position) { mLabelPosition = position; }
    public YAxisLabelPosition getLabelPosition() { return mLabelPosition; }
    public void setDrawZeroLine(boolean draw) { mDrawZeroLine = draw; }
    public boolean isDrawZeroLineEnabled() { return mDrawZeroLine; }
    public float getSpaceTop() { return mSpaceTop; }
}
