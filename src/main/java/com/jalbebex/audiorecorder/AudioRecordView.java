/*
 * Draws a scrolling timeline for recording: a header row of time labels, a grid of rows labelled
 * by Y_AXIS, a white time marker with a shadow and end circles, and level bars drawn leftwards
 * from the marker. Each onDraw advances by the wall-clock milliseconds since the previous frame.
 * The marker first moves right up to two thirds of the width, and after that the grid scrolls left
 * instead. Callers begin with start() and trigger frames with notifyDataChanged(), which redraws
 * only while running; levels, their count and time callbacks go through OnViewDataListener. When
 * the grid reaches the end of timeLine seconds, running stops and the listener gets the final time
 * and onFinished.
 */
package com.jalbebex.audiorecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.syvalia.R;
import com.util.CommonUtil;

public class AudioRecordView extends View {

    /**
     * The labels run top to bottom and mirror each other, so the middle line (index 7 of 14) gets
     * a double-width stroke in drawRowLine.
     */
    public String[] Y_AXIS = new String[]{"0", "-1", "-2", "-3", "-5", "-7", "-10", "-10", "-7",
            "-5", "-3", "-2", "-1", "0"};
    private float paddingBottom = 15;
    private int rowHeaderHeight = 60;
    private float widthPerColumn = 40;
    private float heightPerRow = 40;
    private float circleRadius = 20;
    /**
     * timeLine is the number of one-second columns; 150 gives a timeLineMilis of 150000 ms, after
     * which the view stops advancing.
     */
    private int timeLine = 150;
    private int timeLineMilis = timeLine * 1000;
    private float nextTranslation = 0;

    private int width = 0;
    private int height = 0;

    private Paint columnHeaderTextPaint, rowHeaderTextPaint, columnSeparatePaint, rowHeaderBackgroundPaint, rowDividerPaint, rowSeparatePaint, barPaint, timeMakerPaint;
    private Drawable shadowDrawable;
    private Context mContext;

    private float lineWidth;
    private float rowHeaderTextHeight;
    private float columnHeaderTextHeight;
    private float columnHeaderTextWidth;

    private float barWidth;
    private float barGap;

    private float currentMovePosition; // draw current data position from x =0
    /**
     * The marker's x position grows from 0 until it reaches timeMarkerPosition.
     */
    private float currentMarkerPosition;

    /**
     * Pixels moved per millisecond: one column plus its divider spans 1000 ms.
     */
    private float unitMove;
    /**
     * This is the target x for the marker. A value of 0 means unset, and onDraw then places the
     * target at two thirds of the width.
     */
    private float timeMarkerPosition;

    private OnViewDataListener onViewDataListener;
    private long lastTime;
    private boolean isRunning;
    private long currentTime;

    public AudioRecordView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public AudioRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the parent's offer bounded by padding plus minimum width. The height asks
        // for that same width plus vertical padding, so the view prefers to be square.
        int desiredWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        desiredWidth = resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);
        //measure Height
        int desiredHeight = MeasureSpec.getSize(desiredWidth) + getPaddingBottom() + getPaddingTop();
        desiredHeight = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

        // Masking strips the state bits that resolveSizeAndState adds, leaving plain pixel sizes
        // for drawing.
        this.width = desiredWidth & MEASURED_SIZE_MASK;
        this.height = desiredHeight & MEASURED_SIZE_MASK;

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    private void init(Context context) {

        // These values are overwritten at the end of init by the time-based bar sizing.
        barWidth = CommonUtil.getPixel(1, mContext);
        barGap = CommonUtil.getPixel(1.5f, mContext);

        int sizePixel = CommonUtil.convertSpToPixels(12, context);
        columnHeaderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnHeaderTextPaint.setColor(Color.parseColor("#bab8cb"));
        columnHeaderTextPaint.setTextAlign(Paint.Align.CENTER);
        columnHeaderTextPaint.setTextSize(sizePixel);

        Rect bounds = new Rect();
        // Height of a sample time label, used to centre the header labels vertically.
        columnHeaderTextPaint.getTextBounds("00:01", 0, 5, bounds);
        rowHeaderTextHeight = bounds.height();
        sizePixel = CommonUtil.convertSpToPixels(12, context);
        circleRadius = CommonUtil.getPixel(5, context);
        paddingBottom = circleRadius + 10;
        rowHeaderHeight = (int) CommonUtil.getPixel(26, context);
        lineWidth = CommonUtil.getPixel(1, context);

        rowHeaderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rowHeaderTextPaint.setColor(Color.parseColor("#bab8cb"));
        rowHeaderTextPaint.setTextAlign(Paint.Align.RIGHT);
        rowHeaderTextPaint.setTextSize(sizePixel);

        // Measures a three-character label so the right-aligned row labels can be placed inside
        // the last column.
        rowHeaderTextPaint.getTextBounds("-10", 0, 3, bounds);
        columnHeaderTextHeight = bounds.height();
        columnHeaderTextWidth = bounds.width();
        widthPerColumn = CommonUtil.getPixel(55, context);

        rowHeaderBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rowHeaderBackgroundPaint.setColor(getResources().getColor(R.color.viewfinder_marine_bg, mContext.getTheme()));
        } else {
            rowHeaderBackgroundPaint.setColor(getResources().getColor(R.color.viewfinder_marine_bg));
        }

        rowDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rowDividerPaint.setColor(getResources().getColor(R.color.white, mContext.getTheme()));
        } else {
            rowDividerPaint.setColor(getResources().getColor(R.color.white));
        }
        rowDividerPaint.setStrokeWidth(lineWidth);

        columnSeparatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnSeparatePaint.setColor(context.getResources().getColor(R.color.viewfinder_primary_bg));

        rowSeparatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rowSeparatePaint.setColor(context.getResources().getColor(R.color.viewfinder_primary_bg));

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.parseColor("#eeeeee"));
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(barWidth);

        timeMakerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeMakerPaint.setColor(Color.WHITE);
        timeMakerPaint.setStyle(Paint.Style.FILL);
        timeMakerPaint.setStrokeWidth(3);

        shadowDrawable = context.getResources().getDrawable(R.drawable.audio_recored_shadow);
        shadowDrawable.setAlpha(99);

        // If a column plus its divider is 56 px, one second of recording moves the grid by 56 px.
        unitMove = (widthPerColumn + lineWidth) / 1000f;
        // Bar width and gap
        barWidth = (float) ((double) ((widthPerColumn + lineWidth) * timeLine) / timeLineMilis * 40);
        barGap = barWidth / 2f;
        barWidth -= barGap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The time callback runs before this frame's move, so it reports the time as of the
        // previous frame, capped at timeLineMilis.
        if (isRunning) {
            if (onViewDataListener != null) {
                if (currentTime > timeLineMilis) {
                    currentTime = timeLineMilis;
                }

                onViewDataListener.onTimeChanged(currentTime);
            }
        }

        // Scroll distance at which the last column's right edge meets the view's right edge. For
        // example, 56 px columns over 151 slots on a 1080 px view give 8456 - 1080 = 7376 px.
        float maxTranslation = (widthPerColumn + lineWidth) * (timeLine + 1) - width;
        if (timeMarkerPosition == 0) {
            // This is integer division, so a width of 1080 gives 720.
            timeMarkerPosition = width * 2 / 3;
        }

        // nextTranslation is negative, so subtracting it moves the marker right. Once the marker
        // is at or past the target, the else branch pins it there and scrolls the grid left
        // instead.
        if (currentMarkerPosition < timeMarkerPosition) {
            currentMarkerPosition -= (isRunning ? nextTranslation : 0);
        } else {
            currentMarkerPosition = timeMarkerPosition;
            if (Math.abs(currentMovePosition) < Math.abs(maxTranslation)) {
                currentMovePosition += (isRunning ? nextTranslation : 0);
            } else {
                // At the end the grid is pinned at its last position and the marker target moves
                // to one column from the right edge, so the marker resumes moving right on the
                // next frames.
                currentMovePosition = -maxTranslation;
                timeMarkerPosition = width - widthPerColumn;
            }
        }

        drawTimeTable(canvas);
        drawTimeMaker(canvas);
        drawBars(canvas);

        // The step for the next frame is computed after drawing, so each frame draws the movement
        // from the previous interval.
        nextTranslation = isRunning ? getTranslation() : 0;

        // Finishing needs exact equality, which holds once the else branch has snapped both the
        // marker and the grid to their final values.
        if (timeMarkerPosition == currentMarkerPosition &&
                Math.abs(maxTranslation) == Math.abs(currentMovePosition)
                && isRunning) {
            isRunning = false;

            if (onViewDataListener != null) {
                onViewDataListener.onTimeChanged(timeLineMilis);
                onViewDataListener.onFinished();
            }
        }
    }

    private void drawTimeTable(Canvas canvas) {
        drawRowHeader(canvas);
        drawColumnLine(canvas);
        drawColumnHeader(canvas);
        drawRowLine(canvas);

        float y = rowHeaderHeight;
        canvas.drawLine(0, y, width, y, rowDividerPaint);
        // heightPerRow here is the value drawColumnLine set earlier in this same call, so the
        // order of the draw calls matters.
        y = rowHeaderHeight + heightPerRow * Y_AXIS.length;
        canvas.drawLine(0, y, width, y, rowDividerPaint);
    }

    private void drawRowHeader(Canvas canvas) {
        canvas.drawRect(0, 0, width, rowHeaderHeight, rowHeaderBackgroundPaint);
        float y = rowHeaderHeight / 2 + rowHeaderTextHeight / 2;
        float x;
        for (int i = 0; i < timeLine; i++) {
            // Labels sit mid-column and move with the scroll offset; any more than one column
            // outside the view are skipped. Column i shows label i+1.
            x = (widthPerColumn + lineWidth) * i + widthPerColumn / 2 + currentMovePosition + circleRadius / 2;
            if (x < -widthPerColumn || x > width + widthPerColumn) {
                continue;
            }
            canvas.drawText(CommonUtil.getTime(i + 1), x, y, columnHeaderTextPaint);
        }
    }

    private void drawColumnHeader(Canvas canvas) {
        // Row labels are right-aligned inside the last column at the right edge and do not scroll.
        float x = width - widthPerColumn / 2 + columnHeaderTextWidth / 2;
        float y = rowHeaderHeight + heightPerRow / 2 + columnHeaderTextHeight / 2;
        for (int i = 0; i < Y_AXIS.length; i++) {
            canvas.drawText(Y_AXIS[i], x, heightPerRow * i + y, rowHeaderTextPaint);
        }
    }

    private void drawRowLine(Canvas canvas) {
        for (int i = 0; i <= Y_AXIS.length; i++) {
            float y = rowHeaderHeight + heightPerRow * i;
            if (i == Y_AXIS.length / 2) {
                rowSeparatePaint.setStrokeWidth(lineWidth * 2);
            } else {
                rowSeparatePaint.setStrokeWidth(lineWidth);
            }

            canvas.drawLine(0, y, width, y, rowSeparatePaint);
        }
    }

    private void drawColumnLine(Canvas canvas) {
        float x;
        float startYLine = rowHeaderHeight;
        // Row height is recomputed on each draw from the measured height, minus the header and
        // bottom padding. Every later draw step in the frame uses it.
        heightPerRow = (height - rowHeaderHeight - paddingBottom) / Y_AXIS.length;
        columnSeparatePaint.setStrokeWidth(lineWidth);
        float endYLine = rowHeaderHeight + heightPerRow * Y_AXIS.length;
        for (int i = 0; i <= timeLine; i++) {
            x = (widthPerColumn + lineWidth) * i + currentMovePosition + circleRadius / 2;
            if (x < -widthPerColumn || x > width + widthPerColumn) {
                continue;
            }
            canvas.drawLine(x, startYLine, x, endYLine, columnSeparatePaint);
        }
    }

    private void drawBars(Canvas canvas) {
        // Vertical centre of the grid area, midway between the header bottom and height minus
        // paddingBottom.
        float centerY = (height + rowHeaderHeight - paddingBottom) / 2f;
        float stopX = currentMarkerPosition;
        if (onViewDataListener != null) {
            // Walks the data from newest to oldest, placing each bar one bar-plus-gap step further
            // left. The loop stops on x, not on i, so getData can receive negative indexes when
            // fewer items exist than fit.
            for (int i = onViewDataListener.getSize() - 1; stopX >= 0; i--) {
                double rand = addBar(onViewDataListener.getData(i));
                canvas.drawLine(stopX, (float) (centerY + rand), stopX, (float) (centerY - rand), barPaint);
                stopX -= barWidth + barGap;
            }
        }
    }

    private void drawTimeMaker(Canvas canvas) {
        float x = currentMarkerPosition + circleRadius / 2;
        float startY = rowHeaderHeight;
        float stopY = (float) height - paddingBottom;
        // The shadow covers everything left of the marker, and a centre line in barPaint runs from
        // x 0 to the marker.
        shadowDrawable.setBounds(0, (int) startY, (int) x, (int) stopY);
        shadowDrawable.draw(canvas);
        canvas.drawLine(x, startY, x, stopY, timeMakerPaint);
        canvas.drawLine(0, (height - rowHeaderHeight - paddingBottom) / 2f + rowHeaderHeight, x,
                (height - rowHeaderHeight - paddingBottom) / 2f + rowHeaderHeight, barPaint);
        canvas.drawCircle(x, startY, circleRadius, timeMakerPaint);
        canvas.drawCircle(x, stopY, circleRadius, timeMakerPaint);
    }

    /**
     * onDraw never invalidates itself, so these calls are what drive time and scrolling forward
     * while running.
     */
    public void notifyDataChanged() {
        if (isRunning) {
            postInvalidate();
        }
    }

    /**
     * Adds the wall-clock gap since the last call to currentTime and returns the matching negative
     * pixel step; 40 ms gives -40 * unitMove.
     */
    private float getTranslation() {
        long nextTime = System.currentTimeMillis();
        long unitTime = nextTime - lastTime;
        lastTime = nextTime;
        currentTime += unitTime;
        return -unitMove * unitTime;
    }

    /**
     * Scales |data|/10 by 30% of the half-grid height; with a half-height of 300, a data value of
     * -20 gives 2*90 = 180. Results above the half-height drop to 2% of it, and anything below 1%
     * is raised to 1%.
     */
    private double addBar(double data) {
        double height = (this.height - rowHeaderHeight - paddingBottom) / 2f;
        double rand = Math.abs(data) / 10;
        rand *= height * 0.3;
        if (rand > height) {
            rand = height * 0.02;
        }
        if (rand < height * 0.01) {
            rand = height * 0.01;
        }
        return rand;
    }

    /**
     * Clears positions and time, reports 0 to the listener, then starts the clock; no redraw is
     * requested here.
     */
    public void start() {
        reset();

        if (onViewDataListener != null) {
            if (currentTime > timeLineMilis) {
                currentTime = timeLineMilis;
            }

            onViewDataListener.onTimeChanged(currentTime);
        }

        resume();
    }

    /**
     * Resetting lastTime keeps the paused interval from counting as elapsed time.
     */
    public void resume() {
        lastTime = System.currentTimeMillis();
        isRunning = true;
    }

    public void pause() {
        isRunning = false;
    }

    /**
     * onTimeChanged receives milliseconds from 0 to timeLineMilis, and getData supplies levels
     * with the newest at getSize()-1.
     */
    public interface OnViewDataListener {
        void onTimeChanged(long currentTimeSpan);

        int getSize();

        double getData(int pos);

        void onFinished();
    }

    public void setOnViewDataListener(OnViewDataListener onDataChanged) {
        this.onViewDataListener = onDataChanged;
    }

    /**
     * A timeMarkerPosition of 0 makes the next onDraw recompute the two-thirds target.
     */
    private void reset() {
        currentMovePosition = 0;
        timeMarkerPosition = 0;
        currentMarkerPosition = 0;
        nextTranslation = 0;
        currentTime = 0;
    }

    /**
     * Unlike start, this leaves isRunning as it is and forces a redraw even while paused.
     */
    public void clear() {
        reset();
        postInvalidate();
    }
}
