package com.jalbebex.bta;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.utils.Utils;

/** The combined (line, bar and scatter) chart of the growth graph, whose no-data text size can be set in dp. */
public class HubbleCombinedChart extends CombinedChart {

    public HubbleCombinedChart(Context context) {
        super(context);
    }

    public HubbleCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HubbleCombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** textSize is in dp and converted to pixels. */
    public void setNoDataTextSize(float textSize) {
        if (mInfoPaint != null) {
            mInfoPaint.setTextSize(Utils.convertDpToPixel(textSize));
        }
    }
}
