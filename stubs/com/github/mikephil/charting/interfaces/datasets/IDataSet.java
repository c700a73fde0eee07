// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/** A labelled list of entries with the colours and options they are drawn with. */
public interface IDataSet<T extends Entry> {
    String getLabel();
    List<T> getValues();
    int getEntryCount();
    T getEntryForIndex(int index);
    T getEntryForXValue(float x);
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    int getColor();
    int getColor(int index);
    List<Integer> getColors();
    int getHighLightColor();
    boolean isHighlightEnabled();
    void setHighlightEnabled(boolean enabled);
    boolean isDrawValuesEnabled();
    void setDrawValues(boolean enabled);
    void setValueTextSize(float size);
    void setValueTextColor(int color);
    int getValueTextColor();
    float getValueTextSize();
    void setValueFormatter(IValueFormatter formatter);
    IValueFormatter getValueFormatter();
    YAxis.AxisDependency getAxisDependency();
    void calcMinMax();
}
