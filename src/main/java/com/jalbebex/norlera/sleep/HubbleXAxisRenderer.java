package com.jalbebex.norlera.sleep;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** X axis of the sleep history charts: its hour labels drawn at the given text size (pixels). */
public class HubbleXAxisRenderer extends XAxisRenderer {
    private final float mLabelTextSize;

    public HubbleXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, float labelTextSize) {
        super(viewPortHandler, xAxis, trans);
        mLabelTextSize = labelTextSize;
    }

    @Override
    protected void drawLabel(Canvas c, String label, float x, float y) {
        mAxisLabelPaint.setTextSize(mLabelTextSize);
        super.drawLabel(c, label, x, y);
    }
}
