/*
 * Draws one horizontal bar split into segments, each a pair of a code and a fraction of the view
 * width, with an optional labelled time axis above it. Callers pass the segments, and optionally
 * time labels, through setChartData. onLayout records the view size, and onDraw lays the segments
 * out left to right. Codes 10 and 100 fill the top half of their segment in blue or green. Every
 * other code fills the bottom half in gray, so the two kinds read as an upper band and a lower
 * band.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.syvalia.R;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View {

    private Paint paintGreen;
    private Paint paintWhite;
    private Paint paintGray;
    private Paint paintLine;
    private Paint paintText;
    private Paint paintBlue;
    /**
     * Both are set in onLayout from the view bounds and stay zero until the first layout, so no
     * segment has any width before then.
     */
    private float measuredHeight;
    private float measuredWidth;
    private Context mContext;
    /**
     * The axis is drawn only when this holds exactly five labels. A null list or any other count
     * falls back to the bare bar.
     */
    private List<String> mTimeList;
    /**
     * Each pair is a code and a width fraction. For example, 0.25, 0.5 and 0.25 together fill the
     * whole width.
     */
    private List<Pair<Integer, Double>> mData = new ArrayList<Pair<Integer, Double>>();

    public ChartView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        setWillNotDraw(false);
        paintGreen = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintGreen.setColor(mContext.getResources().getColor(R.color.green1));
        paintGreen.setStyle(Paint.Style.FILL);
        paintBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBlue.setColor(mContext.getResources().getColor(R.color.dark_blue));
        paintBlue.setStyle(Paint.Style.FILL);
        paintGray = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintGray.setColor(mContext.getResources().getColor(R.color.gray));
        paintGray.setStyle(Paint.Style.FILL);
        paintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This paint is transparent despite its name, so the unfilled half of each segment leaves
        // the background showing.
        paintWhite.setColor(Color.TRANSPARENT);
        paintWhite.setStyle(Paint.Style.FILL);
        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(mContext.getResources().getColor(R.color.color_blue_setup));
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(mContext.getResources().getDimensionPixelSize(R.dimen.timeline_height));
        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.BLACK);
        paintText.setStyle(Paint.Style.STROKE);

        // Start with a single full-width entry so there is something to draw
        Pair<Integer, Double> data = new Pair<Integer, Double>(-1, 1.0);
        // Code -1 is neither 10 nor 100, so until data is set the whole width draws as the gray
        // lower band.
        mData.add(data);


    }

    public void setChartData(List<Pair<Integer, Double>> data) {
        // Only the list reference is stored; earlier time labels stay in place.
        this.mData = data;
    }

    public void setChartData(List<Pair<Integer, Double>> data, List<String> time_texts) {
        this.mData = data;
        this.mTimeList = time_texts;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        measuredWidth = right - left;
        measuredHeight = bottom - top;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTimeList == null || mTimeList.size() != 5) {
            float currentX = 0;
            for (Pair<Integer, Double> data : mData) {
                // Segments are placed by running offset: at a width of 400, fractions 0.25 and
                // 0.75 give rectangles from 0 to 100 and from 100 to 400.
                float dataWidth = (float) (measuredWidth * data.second);
                if (data.first == 100 || data.first == 10) {
                    Paint paint;
                    if (data.first == 10) {
                        paint = paintBlue;
                    } else {
                        paint = paintGreen;
                    }


                    // Coloured part goes in the top half
                    canvas.drawRect(currentX, 0, currentX + dataWidth, measuredHeight / 2, paint);
                    canvas.drawRect(currentX, measuredHeight / 2, currentX + dataWidth, measuredHeight, paintWhite);
                } else {
                    canvas.drawRect(currentX, 0, currentX + dataWidth, measuredHeight / 2, paintWhite);
                    canvas.drawRect(currentX, measuredHeight / 2, currentX + dataWidth, measuredHeight, paintGray);
                }
                currentX += dataWidth;

            }
        } else {
            int lineHeight = mContext.getResources().getDimensionPixelSize(R.dimen.timeline_height);
            int textHeightGap = mContext.getResources().getDimensionPixelSize(R.dimen.timeline_timetext_distance);
            int chartGap = mContext.getResources().getDimensionPixelSize(R.dimen.time_chart_distance);
            // The labels sit below the axis line and the bar below the labels. For example,
            // lineHeight 4, gap 20 and chartGap 10 give a baseline at 24 and a bar top at 34.
            int labelBaseline = lineHeight + textHeightGap;
            int chartTop = labelBaseline + chartGap;
            int verticalCornerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.timeline_vertical_corner);
            int verticalCentreHeight = mContext.getResources().getDimensionPixelSize(R.dimen.timeline_vertical_centre);
            // This draws the top rule plus end ticks of corner height at both edges.
            canvas.drawLine(0, 0, measuredWidth, 0, paintLine);
            canvas.drawLine(0, 0, 0, verticalCornerHeight, paintLine);
            canvas.drawLine(measuredWidth, 0, measuredWidth, verticalCornerHeight, paintLine);
            int textSize = mContext.getResources().getDimensionPixelSize(R.dimen.time_text_size);
            // Only the first label is fitted to textSize pixels wide. paintText keeps that size
            // for all five labels.
            setTextSizeForWidth(paintText, textSize, mTimeList.get(0));
            canvas.drawText(mTimeList.get(0), lineHeight * 2, labelBaseline, paintText);
            // Each middle label starts half of textSize before its quarter point, and its tick
            // sits back on that point: at a width of 400 and textSize 30, x is 85 and the tick is
            // at 100.
            int x = (int) (measuredWidth * 0.25) - textSize / 2;
            canvas.drawText(mTimeList.get(1), x, labelBaseline, paintText);
            canvas.drawLine(x + textSize / 2, 0, x + textSize / 2, verticalCentreHeight, paintLine);
            x = (int) (measuredWidth * 0.5) - textSize / 2;
            canvas.drawText(mTimeList.get(2), x, labelBaseline, paintText);
            canvas.drawLine(x + textSize / 2, 0, x + textSize / 2, verticalCentreHeight, paintLine);
            x = (int) (measuredWidth * 0.75) - textSize / 2;
            canvas.drawText(mTimeList.get(3), x, labelBaseline, paintText);
            canvas.drawLine(x + textSize / 2, 0, x + textSize / 2, verticalCentreHeight, paintLine);
            // This mirrors the first label, which starts 2 * lineHeight from the left, so a label
            // about textSize wide ends the same distance from the right edge.
            x = (int) measuredWidth - (textSize + lineHeight * 2);
            canvas.drawText(mTimeList.get(4), x, labelBaseline, paintText);
            // The bar takes whatever height remains below chartTop: at a height of 100 and a top
            // of 34, it is 66 tall, split at 67.
            int chartHeight = (int) measuredHeight - chartTop;
            float currentX = 0;

            for (Pair<Integer, Double> data : mData) {
                float dataWidth = (float) (measuredWidth * data.second);

                if (data.first == 100 || data.first == 10) {
                    Paint paint = (data.first == 10) ? paintBlue : paintGreen;
                    // Coloured part goes in the top half
                    canvas.drawRect(currentX, chartTop, currentX + dataWidth, chartHeight / 2 + chartTop, paint);
                    canvas.drawRect(currentX, chartHeight / 2 + chartTop, currentX + dataWidth, chartTop + chartHeight, paintWhite);
                } else {
                    canvas.drawRect(currentX, chartTop, currentX + dataWidth, chartHeight / 2 + chartTop, paintWhite);
                    canvas.drawRect(currentX, chartHeight / 2 + chartTop, currentX + dataWidth, chartTop + chartHeight, paintGray);
                }
                currentX += dataWidth;
            }
        }

    }

    /**
     * Sets the paint's text size so that the given text is the given width
     */
    private void setTextSizeForWidth(Paint paint, float size, String text) {
        // Measure the text at a fixed test size, then scale from it
        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Text width grows roughly in proportion to size, so the size is scaled from the measured
        // width: a label 96 px wide at size 48, fitted to 30 px, gets size 48 * 30 / 96 = 15.
        float desiredTextSize = testTextSize * size / bounds.width();
        paint.setTextSize(desiredTextSize);
    }

}
