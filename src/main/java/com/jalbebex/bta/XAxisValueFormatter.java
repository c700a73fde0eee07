package com.jalbebex.bta;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/** Labels the x axis with the label of the bar at each value (its time or its day). */
public class XAxisValueFormatter implements IAxisValueFormatter {
    private final List<BarEntry> mEntries;

    public XAxisValueFormatter(List<BarEntry> entries) {
        mEntries = entries;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        if (mEntries == null || index < 0 || index >= mEntries.size()
                || !(mEntries.get(index).getData() instanceof HaloBarEntryData)) {
            return "";
        }
        return ((HaloBarEntryData) mEntries.get(index).getData()).getLabel();
    }
}
