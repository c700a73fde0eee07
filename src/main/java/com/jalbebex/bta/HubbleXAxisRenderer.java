package com.jalbebex.bta;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** The x axis of the sleep insight chart: a label of several lines ("\n") is drawn line under line. */
public class HubbleXAxisRenderer extends XAxisRenderer {
    public HubbleXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabel(Canvas c, String label, float x, float y) {
        if (label == null) {
            return;
        }
        String[] lines = label.split("\n");
        for (int i = 0; i < lines.length; i++) {
            super.drawLabel(c, lines[i], x, y + i * mAxisLabelPaint.getTextSize());
        }
    }
}
