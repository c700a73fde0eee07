package com.jalbebex.norlera.util;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the stacked bars of the feeding and pumping graphs (TrackerBarEntry days). */
public class TrackerBarChartRender extends BarChartRenderer {

    public TrackerBarChartRender(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
