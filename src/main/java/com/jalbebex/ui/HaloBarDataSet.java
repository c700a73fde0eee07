package com.jalbebex.ui;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** The bars of the sleep insight chart (each entry's parts stacked: no data, calm, active). */
public class HaloBarDataSet extends BarDataSet {
    public HaloBarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
