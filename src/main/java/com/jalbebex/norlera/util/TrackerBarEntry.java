package com.jalbebex.norlera.util;

import com.github.mikephil.charting.data.BarEntry;

/**
 * A stacked bar of a tracker graph (one day): its parts, the day's label on the x axis and the
 * day's details, which the value labels read back.
 */
public class TrackerBarEntry extends BarEntry {
    private final String mLabel;
    private final Object mDetails;

    public TrackerBarEntry(float x, float[] vals, String label, Object details) {
        super(x, vals, details);
        mLabel = label;
        mDetails = details;
    }

    public String getLabel() {
        return mLabel;
    }

    public Object getDetails() {
        return mDetails;
    }
}
