/*
 * Turns a stock horizontal SeekBar upright. It swaps width and height when measuring and sizing,
 * rotates the canvas before the parent draws, and maps touches itself from the vertical position,
 * with the top as the maximum. Because touches never reach the parent's handler, the listener is
 * kept here so the stop callback can still be sent on release.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A seek bar that stands upright: the zoom bar of the live view, its low end at the bottom. */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent lays out its track with the sizes swapped, so the bar's length runs along the
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with swapped specs, then the result is swapped back, so the view reports the
        // bar's thickness as its width.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating about the origin puts the drawing above the view; shifting by the height brings
        // it back in, with the low end at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Y grows downward, so the top gives max. With max 100 and height 400, y 100 gives
                // 100 - 25 = 75; a touch at y -20 gives 105, which the next line clamps to 100.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                // Only the stop callback is sent, and only on release; start is never sent from
                // here.
                if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }
}
