// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart with an x axis and a left and right y axis. It keeps its data, draws it scaled to the
 * view through its renderer, shows a window of the x range that can be zoomed and dragged, and
 * highlights the value tapped, telling the selection listener.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected boolean mLogEnabled;
    protected Paint mInfoPaint;
    protected Highlight[] mIndicesToHighlight;
    protected OnChartValueSelectedListener mSelectionListener;
    protected OnChartGestureListener mGestureListener;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final ChartAnimator mAnimator = new ChartAnimator(this);
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    protected final Legend mLegend = new Legend();
    protected Description mDescription = new Description();
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    protected DataRenderer mRenderer;
    protected IMarker mMarker;
    protected boolean mDrawMarkers = true;
    private final ChartTouchListener mChartTouchListener = new ChartTouchListener(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridBackgroundPaint = new Paint();
    private String mNoDataText = "No chart data available.";
    private Highlight[] mLastHighlighted;
    private boolean mTouchEnabled = true, mHighlightPerTap = true, mDragEnabled = true;
    private boolean mScaleXEnabled = true, mScaleYEnabled = true, mPinchZoom, mDoubleTapToZoom = true;
    private boolean mDrawGridBackground, mDrawBorders, mDrawBarShadow, mDrawValueAboveBar = true;
    private boolean mFitBars, mHighlightFullBar;
    private int mBorderColor = Color.BLACK;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    private float mScaleX = 1f;
    private float mViewXMin = Float.NaN;
    private float mMinVisibleRange = 0f, mMaxVisibleRange = Float.MAX_VALUE;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        // A new chart shows no description text, because the text is cleared to empty here;
        // MPAndroidChart's Description starts with a placeholder label that the chart draws unless
        // the text is changed or the description is disabled.
        mDescription.setText("");
    }

    // ---- data ----

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        if (data != null) data.notifyDataChanged();
        invalidate();
    }

    public T getData() { return mData; }

    public BarData getBarData() {
        if (mData instanceof BarData) return (BarData) mData;
        return mData instanceof CombinedData ? ((CombinedData) mData).getBarData() : null;
    }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    public void notifyDataSetChanged() {
        if (mData != null) mData.notifyDataChanged();
    }

    public float getYMax() { return mData == null ? 0f : mData.getYMax(); }
    public float getYMin() { return mData == null ? 0f : mData.getYMin(); }

    // ---- components ----

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }
    public Description getDescription() { return mDescription; }
    public void setDescription(Description description) { mDescription = description; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public ChartAnimator getAnimator() { return mAnimator; }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }
    public void setRenderer(DataRenderer renderer) { if (renderer != null) mRenderer = renderer; }
    public void setMarker(IMarker marker) { mMarker = marker; }
    public void setDrawMarkers(boolean enabled) { mDrawMarkers = enabled; }

    public void setNoDataText(String text) { mNoDataText = text; }
    public void setNoDataTextColor(int color) { mInfoPaint.setColor(color); }
    public void setNoDataTextTypeface(Typeface typeface) { mInfoPaint.setTypeface(typeface); }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }
    public void setBorderColor(int color) { mBorderColor = color; }
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    public boolean isDrawBarShadowEnabled() { return mDrawBarShadow; }
    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }
    public boolean isDrawValueAboveBarEnabled() { return mDrawValueAboveBar; }
    /** Leaves half a bar's width on either side of the x range, so that the outer bars show whole. */
    public void setFitBars(boolean enabled) { mFitBars = enabled; }
    public void setHighlightFullBarEnabled(boolean enabled) { mHighlightFullBar = enabled; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = Utils.convertDpToPixel(left);
        mExtraTop = Utils.convertDpToPixel(top);
        mExtraRight = Utils.convertDpToPixel(right);
        mExtraBottom = Utils.convertDpToPixel(bottom);
    }
    public void setExtraLeftOffset(float offset) { mExtraLeft = Utils.convertDpToPixel(offset); }
    public void setExtraTopOffset(float offset) { mExtraTop = Utils.convertDpToPixel(offset); }
    public void setExtraRightOffset(float offset) { mExtraRight = Utils.convertDpToPixel(offset); }
    public void setExtraBottomOffset(float offset) { mExtraBottom = Utils.convertDpToPixel(offset); }

    // ---- touch and gestures ----

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public boolean isDragEnabled() { return mDragEnabled; }
    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoom = enabled; }
    public void setDragDecelerationFrictionCoef(float coef) { mDragDecelerationFrictionCoef = coef; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTap = enabled; }
    public boolean isHighlightPerTapEnabled() { return mHighlightPerTap; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { mSelectionListener = listener; }
    public void setOnChartGestureListener(OnChartGestureListener listener) { mGestureListener = listener; }
    public OnChartGestureListener getOnChartGestureListener() { return mGestureListener; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        return mChartTouchListener.onTouch(this, event);
    }

    // ---- highlighting ----

    public Highlight[] getHighlighted() { return mIndicesToHighlight; }
    protected void setLastHighlighted(Highlight[] highs) { mLastHighlighted = highs; }
    public Highlight[] getLastHighlighted() { return mLastHighlighted; }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    /** Highlights these values without telling the listener; null clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        setLastHighlighted(highs);
        invalidate();
    }

    public void highlightValue(Highlight high) {
        highlightValue(high, false);
    }

    /** Highlights one value (null: none) and, if asked, tells the selection listener. */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = null;
        if (high != null) {
            e = mData == null ? null : mData.getEntryForHighlight(high);
            if (e == null) high = null;
        }
        mIndicesToHighlight = high == null ? null : new Highlight[]{high};
        setLastHighlighted(mIndicesToHighlight);
        if (callListener && mSelectionListener != null) {
            if (valuesToHighlight()) mSelectionListener.onValueSelected(e, high);
            else mSelectionListener.onNothingSelected();
        }
        invalidate();
    }

    /** The value nearest to a touch in the content area, or null. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        // A touch outside the content area finds nothing here, and the nearest value is chosen by
        // horizontal pixel distance alone, with y used only for that area test; MPAndroidChart has
        // no such area test and also weighs vertical distance when data sets have values at the
        // same x.
        if (mData == null || !mViewPortHandler.getContentRect().contains(x, y)) return null;
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSets().get(i);
            if (!set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXValue(getTransformer(set.getAxisDependency()).valueX(x));
            if (e == null) continue;
            float distance = Math.abs(getTransformer(set.getAxisDependency()).pixelX(e.getX()) - x);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    // ---- the visible window of the x range ----

    public void setVisibleXRangeMaximum(float range) { mMaxVisibleRange = range; invalidate(); }
    public void setVisibleXRangeMinimum(float range) { mMinVisibleRange = range; invalidate(); }

    public float getVisibleXRange() {
        prepare();
        return visibleRange();
    }

    public float getLowestVisibleX() {
        prepare();
        return lowestVisible();
    }

    public float getHighestVisibleX() {
        prepare();
        return lowestVisible() + visibleRange();
    }

    private float visibleRange() {
        float full = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        float range = Math.min(full / mScaleX, mMaxVisibleRange);
        return Math.min(full, Math.max(range, mMinVisibleRange));
    }

    private float lowestVisible() {
        float min = Float.isNaN(mViewXMin) ? mXAxis.getAxisMinimum() : mViewXMin;
        return Math.max(mXAxis.getAxisMinimum(), Math.min(min, mXAxis.getAxisMaximum() - visibleRange()));
    }

    /** Scrolls so that the window starts at this x value. */
    public void moveViewToX(float xValue) {
        mViewXMin = xValue;
        invalidate();
    }

    /** Scrolls so that the window is centred on this x value (the y value does not move). */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        // This jumps at once and ignores yValue, axis and duration, whereas MPAndroidChart
        // animates the scroll over the duration and also moves the view to yValue.
        moveViewToX(xValue - getVisibleXRange() / 2f);
    }

    /** Zooms the x range by scaleX around the pixel x (y is not zoomed by this stand-in). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        prepare();
        float centre = mLeftAxisTransformer.valueX(x);
        float fraction = (x - mViewPortHandler.contentLeft()) / Math.max(1f, mViewPortHandler.contentWidth());
        mScaleX = Math.max(1f, mScaleX * scaleX);
        mViewXMin = centre - visibleRange() * fraction;
        invalidate();
    }

    public void resetZoom() {
        mScaleX = 1f;
        mViewXMin = Float.NaN;
        invalidate();
    }

    /** Moves the window by a distance in pixels (a drag). */
    public void translateByPixels(float dx) {
        float range = getVisibleXRange();
        mViewXMin = getLowestVisibleX() - dx / Math.max(1f, mViewPortHandler.contentWidth()) * range;
        invalidate();
    }

    // ---- animation ----

    public void animateX(int durationMillis) { mAnimator.animateX(durationMillis, null); }
    public void animateX(int durationMillis, Easing.EasingOption easing) { mAnimator.animateX(durationMillis, easing); }
    public void animateXY(int durationX, int durationY) { mAnimator.animateXY(durationX, durationY, null); }
    public void animateXY(int durationX, int durationY, Easing.EasingOption easing) { mAnimator.animateXY(durationX, durationY, easing); }

    // ---- drawing ----

    /** The axes' ranges, the content area and the value-to-pixel mapping, from the data and the settings. */
    protected void prepare() {
        if (mData == null) return;
        BarData bars = getBarData();
        // A chart whose data are all bars always gets the half-bar pad here, whether or not
        // setFitBars was called, while MPAndroidChart's BarChart pads only with fit bars on. A bar
        // width of 0.85 over x 0 to 4 gives an x axis from -0.425 to 4.425. A combined chart gets
        // the pad only with fit bars on.
        float pad = bars != null && (mFitBars || bars == mData) ? bars.getBarWidth() / 2f : 0f;
        mXAxis.calculate(mData.getXMin() - pad, mData.getXMax() + pad);
        float[] left = yRange(YAxis.AxisDependency.LEFT);
        float[] right = yRange(YAxis.AxisDependency.RIGHT);
        if (left == null) left = right;
        if (right == null) right = left;
        // Each y range is stretched down to include zero and given room above by the axis's
        // top-space percentage only; MPAndroidChart's YAxis does not pull the minimum to zero and
        // also leaves a bottom-space percentage below. Values 20 to 80 with a top space of 10 give
        // an axis from 0 to 88.
        mAxisLeft.calculate(left[0], left[1] + (left[1] - left[0]) * mAxisLeft.getSpaceTop() / 100f);
        mAxisRight.calculate(right[0], right[1] + (right[1] - right[0]) * mAxisRight.getSpaceTop() / 100f);

        mPaint.setTextSize(mAxisLeft.getTextSize());
        float offLeft = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()
                ? mPaint.measureText(mAxisLeft.getFormattedLabel(mAxisLeft.getAxisMaximum())) + 2 * mAxisLeft.getXOffset() : 0f;
        mPaint.setTextSize(mAxisRight.getTextSize());
        float offRight = mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()
                ? mPaint.measureText(mAxisRight.getFormattedLabel(mAxisRight.getAxisMaximum())) + 2 * mAxisRight.getXOffset() : 0f;
        float xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mXAxis.getTextSize() + 2 * mXAxis.getYOffset() : 0f;
        boolean xTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        boolean xBottom = !xTop || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        float legend = mLegend.isEnabled() ? mLegend.getTextSize() * 2f : 0f;
        float min = Utils.convertDpToPixel(5f);
        // Room for the legend is kept only at the bottom, because drawLegend always writes it
        // along the bottom from the content's left edge; MPAndroidChart places the legend by its
        // alignment and orientation settings.
        mViewPortHandler.setChartDimens(getWidth(), getHeight(),
                Math.max(min, offLeft) + mExtraLeft, Math.max(min, xTop ? xLabels : 0f) + mExtraTop,
                Math.max(min, offRight) + mExtraRight, Math.max(min, (xBottom ? xLabels : 0f) + legend) + mExtraBottom);

        float range = visibleRange();
        float xMin = lowestVisible();
        mLeftAxisTransformer.prepare(xMin, range, mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum());
        mRightAxisTransformer.prepare(xMin, range, mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum());
    }

    private float[] yRange(YAxis.AxisDependency axis) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() != axis || set.getEntryCount() == 0) continue;
            min = Math.min(min, set.getYMin());
            max = Math.max(max, set.getYMax());
        }
        if (min > max) return null;
        return new float[]{Math.min(0f, min), max};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        prepare();
        if (mDrawGridBackground) canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        drawYAxis(canvas, mAxisLeft, mLeftAxisTransformer, true);
        drawYAxis(canvas, mAxisRight, mRightAxisTransformer, false);
        mXAxisRenderer.renderGridLines(canvas);
        mXAxisRenderer.renderAxisLine(canvas);
        if (mXAxis.isDrawLimitLinesBehindDataEnabled()) mXAxisRenderer.renderLimitLines(canvas);
        // Y-axis limit lines are always drawn beneath the data here, and neither y axis's
        // behind-data setting is read; MPAndroidChart draws them over the data unless that setting
        // is on.
        drawYLimitLines(canvas);
        mRenderer.drawData(canvas);
        if (valuesToHighlight()) mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        if (!mXAxis.isDrawLimitLinesBehindDataEnabled()) mXAxisRenderer.renderLimitLines(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        mRenderer.drawValues(canvas);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBorderColor);
            canvas.drawRect(mViewPortHandler.getContentRect(), mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
        drawLegend(canvas);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    private void drawYAxis(Canvas c, YAxis axis, Transformer trans, boolean left) {
        if (!axis.isEnabled()) return;
        float[] values = axis.getLabelValues(axis.getAxisMinimum(), axis.getAxisMaximum());
        mPaint.setPathEffect(axis.getGridDashPathEffect());
        mPaint.setStrokeWidth(axis.getGridLineWidth());
        for (float value : values) {
            float y = trans.pixelY(value);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                mPaint.setColor(axis.getTextColor());
                mPaint.setTextSize(axis.getTextSize());
                mPaint.setTypeface(axis.getTypeface());
                mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = left ? mViewPortHandler.contentLeft() - axis.getXOffset() : mViewPortHandler.contentRight() + axis.getXOffset();
                c.drawText(axis.getFormattedLabel(value), x, y + axis.getTextSize() / 3f, mPaint);
            }
        }
        mPaint.setPathEffect(null);
        if (axis.isDrawZeroLineEnabled()) {
            mPaint.setColor(axis.getGridColor());
            float y = trans.pixelY(0f);
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            float x = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawYLimitLines(Canvas c) {
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            for (LimitLine line : axis.getLimitLines()) {
                float y = getTransformer(axis.getAxisDependency()).pixelY(line.getLimit());
                mPaint.setColor(line.getLineColor());
                mPaint.setStrokeWidth(line.getLineWidth());
                mPaint.setPathEffect(line.getDashPathEffect());
                c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
                mPaint.setPathEffect(null);
                if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                    mPaint.setColor(line.getTextColor());
                    mPaint.setTextSize(line.getTextSize());
                    c.drawText(line.getLabel(), mViewPortHandler.contentLeft() + line.getXOffset(), y - line.getYOffset(), mPaint);
                }
            }
        }
    }

    private void drawLegend(Canvas c) {
        if (!mLegend.isEnabled() || mLegend.getForm() == Legend.LegendForm.NONE) return;
        float size = mLegend.getTextSize();
        float[] at = {mViewPortHandler.contentLeft(), getHeight() - size * 0.5f};
        mPaint.setTextSize(size);
        mPaint.setTypeface(mLegend.getTypeface());
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            String[] stack = set instanceof BarDataSet ? ((BarDataSet) set).getStackLabels() : null;
            if (stack != null) {
                for (int i = 0; i < stack.length; i++) drawLegendEntry(c, at, set.getColor(i), stack[i]);
            } else if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                drawLegendEntry(c, at, set.getColor(), set.getLabel());
            }
        }
    }

    /** One coloured mark and its label at at[0], at[1]; moves at on, to a new line when wrapping. */
    private void drawLegendEntry(Canvas c, float[] at, int color, String label) {
        float size = mLegend.getTextSize();
        float width = size * 1.5f + mPaint.measureText(label);
        if (mLegend.isWordWrapEnabled() && at[0] + width > getWidth() && at[0] > mViewPortHandler.contentLeft()) {
            at[0] = mViewPortHandler.contentLeft();
            at[1] -= size * 1.5f;
        }
        mPaint.setColor(color);
        // Every legend form other than CIRCLE gets a filled square here, whereas MPAndroidChart
        // draws the LINE form as a line.
        if (mLegend.getForm() == Legend.LegendForm.CIRCLE) c.drawCircle(at[0] + size / 2f, at[1] - size / 2f, size / 2f, mPaint);
        else c.drawRect(at[0], at[1] - size, at[0] + size, at[1], mPaint);
        mPaint.setColor(mLegend.getTextColor());
        c.drawText(label, at[0] + size * 1.5f, at[1], mPaint);
        at[0] += width + Utils.convertDpToPixel(mLegend.getXEntrySpace());
    }

    private void drawDescription(Canvas c) {
        if (mDescription == null || !mDescription.isEnabled() || mDescription.getText() == null) return;
        mPaint.setColor(mDescription.getTextColor());
        mPaint.setTextSize(mDescription.getTextSize());
        mPaint.setTextAlign(Paint.Align.RIGHT);
        c.drawText(mDescription.getText(), getWidth() - mDescription.getXOffset(), getHeight() - mDescription.getYOffset(), mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawMarkers(Canvas c) {
        if (mMarker == null || !mDrawMarkers || !valuesToHighlight()) return;
        for (Highlight h : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(h);
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (e == null || set == null) continue;
            Transformer trans = getTransformer(set.getAxisDependency());
            mMarker.refreshContent(e, h);
            // The marker is placed at the entry's own pixel position, even when that lies outside
            // the content area; MPAndroidChart places it at the highlight's drawing position and
            // skips markers that are out of bounds.
            mMarker.draw(c, trans.pixelX(e.getX()), trans.pixelY(e.getY()));
        }
    }
}
