/*
 * Draws a 24-hour dial with two draggable handles that pick a start and an end instant, in epoch
 * seconds, and reports them to listeners. Each instant is kept both as seconds and as a date plus
 * an angle, where zero is the top of the circle and one full clockwise turn stands for 86400
 * seconds. Callers seed the values with setParameterForNew or setParameterForEdit, and later shift
 * them with setChangeDate. Touch drags then move one handle at a time, and each accepted move
 * triggers a redraw. Every onDraw pushes the current start or end text and the span to the
 * OnTimeChangedListener, and saved state keeps angles and dates so the times can be rebuilt.
 */
package com.jalbebex.norlera.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.syvalia.R;
import com.jalbebex.framework.common.BaseContext;

import java.util.concurrent.TimeUnit;

/**
 * The edit, date-change, drag and restore paths keep each time equal to its date plus its angle
 * times ANGLE_TO_SECOND_CONVERTER, truncated to whole seconds.
 */
public class CircularProgressTimerView extends View {
    private static final String TAG = "CircleTimerView";
    private float mCx;
    private float mCy;
    private float mNumberSize;
    private float mDefaultCircleWidth;
    /**
     * Ring radius in pixels, set in onMeasure.
     */
    private float mRadius;
    /**
     * Half-size of a handle in pixels; the hit tests add 20 pixels of slack to it.
     */
    private float mCircleButtonRadius;
    private Paint mProgressCirclePaint;
    private Paint mBaseCirclePaint;
    private Paint mStartButtonPaint;
    private Paint mEndButtonPaint;
    private int mProgressCircleColor;
    private int mBaseCircleColor;
    private int mStartButtonColor;
    private int mEndButtonColor;
    // default value of mEndButtonRadian and mStartButtonRadian is 0
    // mEndButtonRadian will change when user set
    private float mEndButtonRadian = 0;
    private float mStartButtonRadian = 0;
    /**
     * This flag and the next are true only between a DOWN on that handle and the following UP or
     * CANCEL, and a MOVE drags only the handle whose flag is set.
     */
    private boolean isEndCirclerButton;
    private boolean isStartCircleButton;
    private OnTimeChangedListener mListener;
    private OnTimeChangeProgress mProgressStartListener;
    /**
     * Finger angle at the previous touch event; a MOVE adds the change from this value to the
     * handle's angle, so the handle follows the finger's motion instead of jumping under it.
     */
    private float mPreRadian;
    private static final float DEFAULT_NUMBER_SIZE = 10;
    private static final float DEFAULT_CIRCLE_WIDTH = 4;
    private static final float DEFAULT_CIRCLE_BUTTON_RADIUS = 12;
    /**
     * Dates and times are epoch seconds, compared against System.currentTimeMillis() / 1000; a
     * date is the instant that angle zero stands for on its handle.
     */
    private int mStartDate;
    private int mEndDate;
    private int mStartTime;
    private int mEndTime;
    private Drawable mStartVectorDrawable;
    private Drawable mEndVectorDrawable;
    /**
     * True when the start handle was grabbed last; onDraw then draws the start icon on top and
     * reports the start time instead of the end time.
     */
    private boolean isStartCircleButtonTouched;
    private static final int DAY_TO_SECOND = 86400;
    /**
     * Equals DAY_TO_SECOND / 2π, that is 86400 / 6.2831853 ≈ 13750.99 seconds per radian, so an
     * angle of π maps to 43200 seconds after the date.
     */
    private static final double ANGLE_TO_SECOND_CONVERTER = 13750.987083139758;
    private static final String STATUS_START_RADIAN = "status_start_radian";
    private static final String STATUS_END_RADIAN = "status_end_radian";
    private static final String STATUS_START_DATE = "status_start_date";
    private static final String STATUS_END_DATE = "status_end_date";
    private static final String INSTANCE_STATUS = "instance_status";
    public CircularProgressTimerView(Context context) {
        this(context, null);
    }

    public CircularProgressTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Loads an existing interval, deriving each angle from the time's offset to its date: a start
     * 79200 s after mStartDate gives 79200 / 13750.99 ≈ 5.76 rad, the 22:00 position. mListener is
     * used without a null check, so setOnTimeChangedListener must be called first.
     */
    public void setParameterForEdit(int startDate, int endDate, int startTime, int endTime) {
        mStartDate = startDate;
        mEndDate = endDate;
        mStartTime = startTime;
        mEndTime = endTime;
        mStartButtonRadian = (float) (((mStartTime - mStartDate)/ANGLE_TO_SECOND_CONVERTER));
        mEndButtonRadian = (float) (((mEndTime - mEndDate)/ANGLE_TO_SECOND_CONVERTER));
        isStartCircleButtonTouched = true;
        invalidate();
        // Formats the end offset as zero-padded HH:MM: 23400 s gives 6 hours and (23400 − 21600) /
        // 60 = 30 minutes, "06:30"; leftover seconds are dropped.
        int diff=mEndTime - mEndDate;
        int hours=diff/3600;
        int minutes=(diff - hours*3600)/60;
        String timeText = ((hours < 10) ? ("0"+hours) : hours) + ":" + ((minutes < 10) ? ("0"+minutes) : minutes);
        mListener.end(timeText, mEndTime);
    }


    /**
     * Makes all four values the same instant, so both offsets are zero. The angles are not
     * recomputed and no redraw is requested; on a freshly built view they are still 0, which puts
     * both handles at the top.
     */
    public void setParameterForNew(int currentDate) {
        mStartDate = currentDate;
        mEndDate = currentDate;
        mStartTime = currentDate;
        mEndTime = currentDate;
    }

    /**
     * Moves the whole interval to a new date while keeping each time's offset from its date, then
     * recomputes angles, redraws and reports the end text. Like setParameterForEdit, it needs
     * mListener to be set.
     */
    public void setChangeDate(int changeDate) {
        int diff;
        long dateStartSeconds;
        dateStartSeconds = changeDate;
        Log.d("timechange", "dateStartSeconds " + dateStartSeconds);
        // diff is the start's offset from its date; sleepDuration is the end's offset from the end
        // date, not the start-to-end span.
        diff =  (mStartTime - mStartDate);
        int sleepDuration =  (mEndTime - mEndDate);

        // When start and end share a date, both dates move to the new one; otherwise the end date
        // is placed exactly one day after the new start date, keeping the interval across
        // midnight.
        if (mStartDate == mEndDate) {
            //same day
            mStartDate = (int) dateStartSeconds;
            mEndDate = (int) dateStartSeconds;

            // A start that would lie after the current time collapses both times onto their dates,
            // so both handles end up at angle zero.
            if ((dateStartSeconds + diff) > (System.currentTimeMillis() / 1000)) { // check for future date for startTime
                mStartTime = mStartDate; // make startTime same as startDate
                mEndTime = mEndDate; // make endTime same as endDate
            }
            else {
                mStartTime= (int) (dateStartSeconds + diff);
                if ((mEndDate + sleepDuration) > (System.currentTimeMillis() / 1000)) { // check for future date for endTime
                    mEndTime = (int) (System.currentTimeMillis() / 1000); // make endTime as current time
                }
                else {
                    mEndTime=mEndDate + sleepDuration;
                }
            }
            Log.d("timechange", "mStartDate " + mStartDate + " mStartTime " + mStartTime + " mEndTime " + mEndTime);
        } else {
            //multiple days
            mStartDate = (int) dateStartSeconds;
            mEndDate = (int) (dateStartSeconds + DAY_TO_SECOND);

            // Example: new date D, start offset 79200 (22:00), end offset 21600. The start becomes
            // D + 79200 and the end becomes D + 86400 + 21600, unless that is later than now, in
            // which case the end becomes now and the start keeps its offset.
            if ((dateStartSeconds + diff) > (System.currentTimeMillis() / 1000)) { // check for future date for startTime
                mStartTime = mStartDate; // make startTime same as startDate
                mEndTime = mEndDate; // make endTime same as endDate
            } else {
                mStartTime= (int) (dateStartSeconds + diff);
                if ((mEndDate + sleepDuration) > (System.currentTimeMillis() / 1000)) { // check for future date for endTime
                    mEndTime = (int) (System.currentTimeMillis() / 1000); // make endTime as current time
                }
                else {
                    mEndTime= mEndDate + sleepDuration;
                }
            }
            Log.d("timechange", "mStartDate " + mStartDate + " mEndDate " + mEndDate + " mStartTime " + mStartTime + " mEndTime " + mEndTime);
        }

        mListener.onDateChange(mStartDate, mEndDate);
        // Angles are rebuilt from the shifted times so the handles match the new values on the
        // redraw.
        mStartButtonRadian = (float) (((mStartTime - mStartDate)/ANGLE_TO_SECOND_CONVERTER));
        mEndButtonRadian = (float) (((mEndTime - mEndDate)/ANGLE_TO_SECOND_CONVERTER));
        isStartCircleButtonTouched = true;
        invalidate();
        int diffen=mEndTime - mEndDate;
        int hours=diffen/3600;
        int minutes=(diffen - hours*3600)/60;
        String timeText = ((hours < 10) ? ("0"+hours) : hours) + ":" + ((minutes < 10) ? ("0"+minutes) : minutes);
        mListener.end(timeText, mEndTime);
    }

    /**
     * Converts the dp defaults into pixels for the current display and prepares one paint per
     * drawn part. The two ring paints stroke at the same width, and the two button paints fill.
     */
    private void initialize() {
        Log.d(TAG, "initialize");
        mNumberSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_NUMBER_SIZE, getContext().getResources()
                        .getDisplayMetrics());

        mDefaultCircleWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CIRCLE_WIDTH,
                getContext().getResources().getDisplayMetrics());

        mCircleButtonRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CIRCLE_BUTTON_RADIUS,
                getContext().getResources().getDisplayMetrics());

        // Colours are read through BaseContext's resources, not the view's own context.
        mStartButtonColor = BaseContext.getBaseContext().getResources().getColor(R.color.colorBluePrimaryDark);
        mEndButtonColor = BaseContext.getBaseContext().getResources().getColor(R.color.colorBluePrimaryDark);
        mProgressCircleColor = BaseContext.getBaseContext().getResources().getColor(R.color.colorBluePrimaryDark);
        mBaseCircleColor = BaseContext.getBaseContext().getResources().getColor(R.color.color_timer_grey);
        mProgressCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBaseCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStartButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEndButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mBaseCirclePaint.setColor(mBaseCircleColor);
        mBaseCirclePaint.setTextSize(mNumberSize);
        mBaseCirclePaint.setTextAlign(Paint.Align.CENTER);
        mBaseCirclePaint.setStyle(Paint.Style.STROKE);
        mBaseCirclePaint.setStrokeWidth(mDefaultCircleWidth);

        mProgressCirclePaint.setColor(mProgressCircleColor);
        mProgressCirclePaint.setStrokeWidth(mDefaultCircleWidth);
        mProgressCirclePaint.setStyle(Paint.Style.STROKE);

        mStartButtonPaint.setColor(mStartButtonColor);
        mStartButtonPaint.setAntiAlias(true);
        mStartButtonPaint.setStyle(Paint.Style.FILL);

        mEndButtonPaint.setColor(mEndButtonColor);
        mEndButtonPaint.setAntiAlias(true);
        mEndButtonPaint.setStyle(Paint.Style.FILL);

        // Bounds sit at the origin with the icon's intrinsic size, so onDraw places each icon
        // purely by rotating and translating the canvas.
        mStartVectorDrawable = getResources().getDrawable(R.drawable.sleep_start);
        mStartVectorDrawable.setBounds(0, 0, mStartVectorDrawable.getIntrinsicWidth(), mStartVectorDrawable.getIntrinsicHeight());

        mEndVectorDrawable = getResources().getDrawable(R.drawable.sleep_end);
        mEndVectorDrawable.setBounds(0, 0, mEndVectorDrawable.getIntrinsicWidth(), mEndVectorDrawable.getIntrinsicHeight());

        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.drawCircle(mCx, mCy, mRadius, mBaseCirclePaint);

        canvas.save();
        // Rotating by −90° moves drawArc's zero angle from 3 o'clock to 12 o'clock, matching the
        // convention of getRadian and the hit tests.
        canvas.rotate(-90, mCx, mCy);
        RectF rect = new RectF(mCx - mRadius, mCy - mRadius, mCx + mRadius,
                mCy + mRadius);
        // A start angle above the end angle means the interval crosses the top of the dial, so the
        // sweep wraps. Start 5.76 rad (330°) and end 1.571 rad (90°) give 360 − 330 + 90 = 120°,
        // eight hours.
        if(mStartButtonRadian>mEndButtonRadian) {
            canvas.drawArc(rect, (float) Math.toDegrees(mStartButtonRadian),(float) Math.toDegrees(6.2831854820251465) - (float) Math.toDegrees(mStartButtonRadian) + (float) Math.toDegrees(mEndButtonRadian),
                    false, mProgressCirclePaint);
        }
        else{
            canvas.drawArc(rect, (float) Math.toDegrees(mStartButtonRadian),(float) Math.toDegrees(mEndButtonRadian) - (float) Math.toDegrees(mStartButtonRadian),
                    false, mProgressCirclePaint);
        }
        canvas.restore();

        canvas.save();
        // The order depends on which handle was grabbed last; the icon drawn second covers the
        // first where they overlap.
        if(isStartCircleButtonTouched){
            canvas.rotate((float)Math.toDegrees(mEndButtonRadian),mCx, mCy);
            // After the rotation, the icon's top-left corner goes one button radius left of and
            // above the ring's top point; the rotation then carries it to the handle's place on
            // the ring.
            canvas.translate(mCx-mCircleButtonRadius, mCy-mRadius-mCircleButtonRadius);
            mEndVectorDrawable.draw(canvas);
            canvas.restore();
            canvas.save();
            canvas.rotate((float)Math.toDegrees(mStartButtonRadian),mCx, mCy);
            canvas.translate(mCx-mCircleButtonRadius, mCy-mRadius-mCircleButtonRadius);
            mStartVectorDrawable.draw(canvas);
            canvas.restore();
            canvas.save();
        }
        else{
            canvas.rotate((float)Math.toDegrees(mStartButtonRadian),mCx, mCy);
            canvas.translate(mCx-mCircleButtonRadius, mCy-mRadius-mCircleButtonRadius);
            mStartVectorDrawable.draw(canvas);
            canvas.restore();
            canvas.save();
            canvas.rotate((float)Math.toDegrees(mEndButtonRadian),mCx, mCy);
            canvas.translate(mCx-mCircleButtonRadius, mCy-mRadius-mCircleButtonRadius);
            mEndVectorDrawable.draw(canvas);
            canvas.restore();
            canvas.save();
        }

        // Reporting runs on every draw, so the listener hears after each accepted drag step and
        // after edits or date changes that invalidate.
        if(mListener!=null) {
            if(isStartCircleButtonTouched){
                int diff1=mStartTime - mStartDate;
                int hours1=diff1/3600;
                int minutes1=(diff1 - hours1*3600)/60;
                String timeText1 = ((hours1 < 10) ? ("0"+hours1) : hours1) + ":" + ((minutes1 < 10) ? ("0"+minutes1) : minutes1);
                // The seconds passed on are the date plus whole hours and minutes: an offset of
                // 27045 gives "07:30" and mStartDate + 27000.
                mListener.start(timeText1, (mStartDate + hours1*3600 + minutes1*60));
            }
            else{
                int diff=mEndTime - mEndDate;
                int hours=diff/3600;
                int minutes=(diff - hours*3600)/60;
                String timeText = ((hours < 10) ? ("0"+hours) : hours) + ":" + ((minutes < 10) ? ("0"+minutes) : minutes);
                mListener.end(timeText, (mEndDate + hours*3600 + minutes*60));
            }

            // Each time is truncated to whole minutes before subtracting. For example, a start of
            // 1000 and an end of 4000 become 960 and 3960, so the span is 3000 s and is reported
            // as 0 hours and 50 minutes.
            int diff2 = (int ) (TimeUnit.SECONDS.toMinutes(mEndTime)*60 - TimeUnit.SECONDS.toMinutes(mStartTime)*60);
            int hours2 = diff2/3600;
            int minutes2 = (diff2 - hours2*3600)/60;
            mListener.timeDiff(hours2, minutes2);
        }
        canvas.restore();

        canvas.save();
        canvas.restore();
        super.onDraw(canvas);
    }

    /**
     * DOWN picks a handle, MOVE rotates it, and UP or CANCEL releases it. On every event,
     * mProgressStartListener hears whether a handle drag is active, which is true only for a DOWN
     * on a handle or a MOVE during a drag. Events not handled here go to View.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        boolean bTouchProgress = true;
        int action;
        action = event.getActionMasked() & event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The end handle is tested first, so when both icons lie under the finger the end
                // handle is picked.
                if (isTouchEndCircleButton(event.getX(), event.getY()) && this.isEnabled()) {
                    isEndCirclerButton = true;
                    isStartCircleButtonTouched = false;
                    mPreRadian = getRadian(event.getX(), event.getY());
                    handled = true;
                    break;
                }
                else if (isTouchStartCircleButton(event.getX(), event.getY()) && this.isEnabled()) {
                    isStartCircleButton = true;
                    isStartCircleButtonTouched = true;
                    mPreRadian = getRadian(event.getX(), event.getY());
                    handled = true;
                    break;
                }
                bTouchProgress = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isEndCirclerButton && this.isEnabled()) {
                    isEndCirclerButton = false;
                    handled = true;
                    bTouchProgress = false;
                    break;
                }
                else if (isStartCircleButton && this.isEnabled()) {
                    isStartCircleButton = false;
                    handled = true;
                    bTouchProgress = false;
                    break;
                }
                bTouchProgress = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isEndCirclerButton && this.isEnabled()) {
                    float radian = getRadian(event.getX(), event.getY());
                    // Handles the finger crossing the top of the dial. With a previous angle of
                    // 6.109 rad (350°) and a new one of 0.175 rad (10°), the raw change would be
                    // −340°; shifting the previous angle by −2π makes it −0.175, so the change
                    // becomes +0.349 rad (20°). The reverse crossing adds 2π instead.
                    if (mPreRadian > Math.toRadians(270) && radian < Math.toRadians(90)) {
                        mPreRadian = (float) (mPreRadian - 2 * Math.PI);
                    } else if (mPreRadian < Math.toRadians(90) && radian > Math.toRadians(270)){
                        mPreRadian = (float) (mPreRadian + 2 * Math.PI);
                    }
                    float endButtonRadianNew = radian - mPreRadian + mEndButtonRadian;
                    mPreRadian = radian;
                    // Brings the new angle back into 0..2π.
                    if (endButtonRadianNew > 6.283185307179586) {
                        endButtonRadianNew = endButtonRadianNew - 6.2831855F;
                    }
                    if (endButtonRadianNew < 0) {
                        endButtonRadianNew = endButtonRadianNew + 6.2831855F;
                    }
                    int endDateNew = mEndDate;
                    boolean dateChanged = false;
                    // A jump of 6 rad or more after wrapping means the handle crossed the top.
                    // Moving forward from 6.2 rad to 6.4, wrapped to 0.117, gives 6.2 − 0.117 =
                    // 6.08, so the date advances one day and the new time is that date plus 0.117
                    // × 13750.99 ≈ 1609 s. Crossing backward steps the date back one day.
                    if (mEndButtonRadian - endButtonRadianNew <= -6) {
                        endDateNew = endDateNew - DAY_TO_SECOND;
                        dateChanged = true;
                    } else if (mEndButtonRadian - endButtonRadianNew >= 6) {
                        endDateNew = endDateNew + DAY_TO_SECOND;
                        dateChanged = true;
                    }
                    int endTimeNew = (int) (endDateNew + endButtonRadianNew * ANGLE_TO_SECOND_CONVERTER);
                    // A rejected step leaves the time, angle and date unchanged while mPreRadian
                    // still tracks the finger, so the ignored motion is lost rather than applied
                    // later.
                    if (mStartTime <= endTimeNew && (endTimeNew - mStartTime) <= 16200 * 4 && endTimeNew <= (System.currentTimeMillis() / 1000)) { // at most 18 hours between startTime and endTime, and no future time
                        if (dateChanged == true) { // change endDate only when day is changed
                            mEndDate = endDateNew;
                            if (mListener != null) {
                                mListener.onDateChange(mStartDate, mEndDate);
                            }
                        }
                        mEndTime = endTimeNew;
                        mEndButtonRadian = endButtonRadianNew;
                        invalidate();
                    }
                    // Drag events count as handled even when the step is rejected, which keeps the
                    // gesture with this view.
                    handled = true;
                } else if (isStartCircleButton && this.isEnabled()) {
                    float radian1 = getRadian(event.getX(), event.getY());
                    if (mPreRadian > Math.toRadians(270) && radian1 < Math.toRadians(90)) {
                        mPreRadian = (float) (mPreRadian - 2 * Math.PI);
                    } else if (mPreRadian < Math.toRadians(90) && radian1 > Math.toRadians(270)){
                        mPreRadian = (float) (mPreRadian + 2 * Math.PI);
                    }
                    float startButtonRadianNew = radian1 - mPreRadian + mStartButtonRadian;
                    mPreRadian = radian1;
                    if (startButtonRadianNew > 6.283185307179586) {
                        startButtonRadianNew = startButtonRadianNew - 6.2831855F;
                    }
                    if (startButtonRadianNew < 0) {
                        startButtonRadianNew = startButtonRadianNew + 6.2831855F;
                    }
                    int startDateNew = mStartDate;
                    boolean dateChanged1 = false;
                    if (mStartButtonRadian - startButtonRadianNew <= -6) {
                        startDateNew = startDateNew - DAY_TO_SECOND;
                        dateChanged1 = true;
                    } else if (mStartButtonRadian - startButtonRadianNew >= 6) {
                        startDateNew = startDateNew + DAY_TO_SECOND;
                        dateChanged1 = true;
                    }
                    int startTimeNew = (int) (startDateNew + startButtonRadianNew * ANGLE_TO_SECOND_CONVERTER);
                    if ((startTimeNew <= mEndTime) && (mEndTime - startTimeNew) <= 16200 * 4 && startTimeNew <= (System.currentTimeMillis() / 1000)) { // at most 18 hours between startTime and endTime, and no future time
                        if (dateChanged1 == true) {// change startDate only when day is changed
                            mStartDate = startDateNew;
                            if (mListener != null) {
                                mListener.onDateChange(mStartDate, mEndDate);
                            }
                        }
                        mStartTime = startTimeNew;
                        mStartButtonRadian = startButtonRadianNew;
                        invalidate();
                    }
                    handled = true;
                } else {
                    bTouchProgress = false;
                }
                break;
            // Clearing both drag flags means a MOVE without a fresh DOWN moves nothing.
            case MotionEvent.ACTION_CANCEL:
                isEndCirclerButton = false;
                isStartCircleButton = false;
                bTouchProgress = false;
                break;
            default:
                bTouchProgress = false;
                break;
        }

        if(mProgressStartListener!=null){
            mProgressStartListener.progressStart(bTouchProgress);
        }

        if(handled) {
            return handled;
        }

        return super.onTouchEvent(event);
    }

    /**
     * The handle centre lies on the ring at (mCx + r·sin θ, mCy − r·cos θ), so θ = 0 is the top
     * and angles grow clockwise on screen. A touch counts if it falls within the button radius
     * plus 20 pixels of that centre.
     */
    private boolean isTouchStartCircleButton(float x, float y) {
        float buttonCx = (float) (mCx+mRadius*Math.sin(mStartButtonRadian));
        float buttonCy = (float) (mCy-mRadius*Math.cos(mStartButtonRadian));
        double distance = Math.sqrt((x - buttonCx)*(x - buttonCx) + (y - buttonCy)*(y - buttonCy));
        if (distance < mCircleButtonRadius+20) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isTouchStartCircleButton, applied to the end angle.
     */
    private boolean isTouchEndCircleButton(float x, float y) {
        float buttonCx = (float) (mCx+mRadius*Math.sin(mEndButtonRadian));
        float buttonCy = (float) (mCy-mRadius*Math.cos(mEndButtonRadian));
        double distance = Math.sqrt((x - buttonCx)*(x - buttonCx) + (y - buttonCy)*(y - buttonCy));
        if (distance < mCircleButtonRadius+20) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts a touch point into a clockwise angle from the top, in 0..2π. The atan of dx over
     * (mCy − y) alone covers only the top-right quarter, so the bottom halves add π and the
     * top-left adds 2π. A point 10 px right of and 10 px below the centre gives atan(10 / −10) =
     * −π/4, plus π = 3π/4, which is 135°.
     */
    private float getRadian(float x, float y) {
        float radian = (float) Math.atan((x - mCx) / (mCy - y));
        if (x > mCx && y > mCy) { // bottom right
            radian = (float) (radian + Math.PI);
        }
        if (x < mCx && y > mCy) { // bottom left
            radian = (float) (radian + Math.PI);
        }
        if (x < mCx && y < mCy) { // top left
            radian = (float) (radian + 2 * Math.PI);
        }
        return radian;
    }

    /**
     * The centre is half of each measured size, while the radius comes from half the width less
     * one button radius, so icons at the left and right edges stay inside the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mCx = width / 2;
        mCy = height / 2;
        mRadius = mCx - mCircleButtonRadius;
        setMeasuredDimension(width, height);
    }

    /**
     * Only angles and dates are stored; onRestoreInstanceState rebuilds the times from them.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATUS, super.onSaveInstanceState());
        bundle.putFloat(STATUS_END_RADIAN, mEndButtonRadian);
        bundle.putFloat(STATUS_START_RADIAN, mStartButtonRadian);
        bundle.putInt(STATUS_END_DATE, mEndDate);
        bundle.putInt(STATUS_START_DATE, mStartDate);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATUS));
            mEndButtonRadian = bundle.getFloat(STATUS_END_RADIAN);
            mStartButtonRadian = bundle.getFloat(STATUS_START_RADIAN);
            mEndDate = bundle.getInt(STATUS_END_DATE);
            mStartDate = bundle.getInt(STATUS_START_DATE);
            // A time is rebuilt as its date plus angle × ANGLE_TO_SECOND_CONVERTER, so an angle of
            // π gives date + 43200.
            mEndTime = (int)(mEndDate + (mEndButtonRadian * ANGLE_TO_SECOND_CONVERTER));
            mStartTime = (int)(mStartDate + (mStartButtonRadian * ANGLE_TO_SECOND_CONVERTER));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A null argument is ignored, so a listener once set cannot be cleared here.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    /**
     * start and end receive HH:MM text plus epoch seconds, timeDiff receives the span in hours and
     * minutes, and onDateChange receives both dates whenever either one moves.
     */
    public interface OnTimeChangedListener {
        void start(String time, int startsetTime);

        void end(String time, int endsetTime);

        void timeDiff(int hour, int min);

        void onDateChange(int dateStart, int dateEnd);
    }

    /**
     * As with setOnTimeChangedListener, a null argument is ignored.
     */
    public void setOnTimeChangeProgress(OnTimeChangeProgress listener) {
        if (listener != null) {
            mProgressStartListener = listener;
        }
    }

    /**
     * Called on each touch event with true while a handle is pressed or being dragged, and false
     * otherwise.
     */
    public interface OnTimeChangeProgress {
        void progressStart(boolean value);
    }
}
