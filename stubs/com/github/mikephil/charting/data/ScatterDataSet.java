// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

/** Points drawn as shapes at their entries. */
public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {
    public ScatterDataSet(List<Entry> values, String label) {
        super(values, label);
    }
}
