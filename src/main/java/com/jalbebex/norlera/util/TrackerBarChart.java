/*
 * Bar chart that adds a setter for the size of the no-data message text, given in dp.
 */
package com.jalbebex.norlera.util;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.utils.Utils;

public class TrackerBarChart extends BarChart {

   private static final String TAG = NappyBarChart.class.getSimpleName();

    public TrackerBarChart(Context context) {
        super(context);
    }

    public TrackerBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackerBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNoDataTextSize( float textSize ) {
        // mInfoPaint is the chart library's paint for info text. The size is converted from dp to
        // pixels, and nothing changes if that paint is null.
        if( mInfoPaint != null ) {
            mInfoPaint.setTextSize(Utils.convertDpToPixel(textSize));
        }
    }



}
