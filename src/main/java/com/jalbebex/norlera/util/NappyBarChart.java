/*
 * Bar chart that adds a setter for the size of the no-data message text, given in dp.
 */
package com.jalbebex.norlera.util;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.utils.Utils;

public class NappyBarChart extends BarChart {

   private static final String TAG = NappyBarChart.class.getSimpleName();

    public NappyBarChart(Context context) {
        super(context);
    }

    public NappyBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NappyBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNoDataTextSize( float textSize ) {
        // mInfoPaint is the chart library's paint for info text. The size is converted from dp to
        // pixels with the library's Utils, so 12 becomes 12 times the screen density.
        if( mInfoPaint != null ) {
            mInfoPaint.setTextSize(Utils.convertDpToPixel(textSize));
        }
    }



}
