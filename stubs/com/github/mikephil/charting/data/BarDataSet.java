// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Bars; a stacked entry's parts take the colours in turn. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private String[] mStackLabels;
    private int mBarShadowColor = Color.rgb(215, 215, 215);

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    @Override
    public void calcMinMax() {
        super.calcMinMax();
        for (BarEntry e : mValues) {
            if (e.getYVals() != null) for (float v : e.getYVals()) mYMin = Math.min(mYMin, Math.min(v, 0f));
        }
    }

    /** Names of a stacked bar's parts, shown in the legend with their colours. */
    public void setStackLabels(String[] labels) { mStackLabels = labels; }
    public String[] getStackLabels() { return mStackLabels; }

    public void setBarShadowColor(int color) { mBarShadowColor = color; }
    public int getBarShadowColor() { return mBarShadowColor; }
}
