/*
 * Rounds each y axis value to the nearest whole number for its label, so 2.5 becomes 3.
 */
package com.jalbebex.bta;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Labels the y axis with whole values. */
public class YValueFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.valueOf(Math.round(value));
    }
}
