package com.jalbebex.norlera.rulerpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler between a minimum and a maximum: dragging it moves the value under the
 * centre indicator, in the steps of its unit (a tenth of a cm, inch, kg or lb, a fluid ounce
 * tenth, 5 ml), and the listener hears each value.
 */
public class RulerValuePicker extends View {

    /** The unit the ruler shows; it sets the step of a tick. */
    public enum RulerType {
        CM(0.1f), INCH(0.1f), KG(0.1f), LB(0.1f), ML(5f), OZ(0.1f);

        final float step;

        RulerType(float step) {
            this.step = step;
        }
    }

    private static final float TICK_SPACING_DP = 8;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RulerType rulerType = RulerType.CM;
    private float min = 0;
    private float max = 100;
    private float value;
    private float dragStartX;
    private float dragStartValue;
    private RulerValuePickerListener listener;

    public RulerValuePicker(Context context) {
        this(context, null);
    }

    public RulerValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(2);
        indicatorPaint.setColor(Color.rgb(0, 150, 136));
        indicatorPaint.setStrokeWidth(6);
    }

    public void setRulerType(RulerType type) {
        rulerType = type;
        invalidate();
    }

    public void setMinMaxValue(float minValue, float maxValue) {
        min = minValue;
        max = maxValue;
        value = clamp(value);
        invalidate();
    }

    public void setValuePickerListener(RulerValuePickerListener valuePickerListener) {
        listener = valuePickerListener;
    }

    /**
     * Moves the ruler to the value (kept within min and max) and tells the listener once the ruler
     * is laid out, so a listener attached right after this call hears it.
     */
    public void selectValue(double selected) {
        value = clamp((float) selected);
        invalidate();
        post(() -> {
            if (listener != null) listener.onValueChange(value);
        });
    }

    public float getCurrentValue() {
        return value;
    }

    private float clamp(float v) {
        float snapped = Math.round(v / rulerType.step) * rulerType.step;
        return Math.round(Math.max(min, Math.min(max, snapped)) * 100) / 100f;
    }

    private float spacing() {
        return TICK_SPACING_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartX = event.getX();
                dragStartValue = value;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                value = clamp(dragStartValue + (dragStartX - event.getX()) / spacing() * rulerType.step);
                invalidate();
                if (listener != null) listener.onIntermediateValueChange(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onValueChange(value);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        float height = getHeight();
        int first = (int) Math.ceil(min / rulerType.step);
        int last = (int) Math.floor(max / rulerType.step);
        for (int i = first; i <= last; i++) {
            float x = centre + (i * rulerType.step - value) / rulerType.step * spacing();
            if (x < 0 || x > getWidth()) continue;
            float length = i % 10 == 0 ? height * 0.6f : i % 5 == 0 ? height * 0.4f : height * 0.25f;
            canvas.drawLine(x, 0, x, length, tickPaint);
        }
        canvas.drawLine(centre, 0, centre, height * 0.75f, indicatorPaint);
    }
}
