// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** Bar, line and scatter data drawn in one chart; its data sets are theirs, in that order. */
public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private BarData mBarData;
    private LineData mLineData;
    private ScatterData mScatterData;

    public void setData(BarData data) { mBarData = data; join(); }
    public void setData(LineData data) { mLineData = data; join(); }
    public void setData(ScatterData data) { mScatterData = data; join(); }
    public BarData getBarData() { return mBarData; }
    public LineData getLineData() { return mLineData; }
    public ScatterData getScatterData() { return mScatterData; }

    private void join() {
        mDataSets.clear();
        if (mBarData != null) mDataSets.addAll(mBarData.getDataSets());
        if (mLineData != null) mDataSets.addAll(mLineData.getDataSets());
        if (mScatterData != null) mDataSets.addAll(mScatterData.getDataSets());
        calcMinMax();
    }
}
