/*
 * Draws one dot for each page of the attached ViewPager's adapter and fills the dot of the
 * selected page. setViewPager subscribes this view to page changes; onPageSelected then stores the
 * new position and redraws. Dot size, spacing and stroke width come from the display density, so
 * dots look alike on every screen. With no pager or adapter, nothing is drawn.
 */
package com.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 4 dp in pixels; at density 2 this is 8 px. It also sets the dot spacing and the view's
     * height.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(0xFFBDBDBD);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 1 dp wide, which is 2 px at density 2.
        mStrokePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        mStrokePaint.setColor(0xFF757575);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0xFF1565C0);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so its page changes no longer move these dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Syncs with the pager's current page at once, since onPageSelected fires only on later
        // changes.
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        mPagePaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    /**
     * Zero when no pager or adapter is set, which makes onDraw return early.
     */
    private int getPageCount() {
        return mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the dot diameter plus vertical padding plus two stroke widths, plus 1 to make
        // up for the int cast's truncation. At density 2 with no padding: 16 + 0 + 4 = 20, then
        // 21.
        int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + mStrokePaint.getStrokeWidth() * 2) + 1;
        // Width is whatever the parent allows; the height respects exact or at-most limits through
        // resolveSize.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Centres are three radii apart, which leaves a gap of one radius between dots.
        float spacing = mRadius * 3;
        // Centres the row horizontally. For example, width 200, radius 8 and 3 pages give spacing
        // 24 and a span of 48, so startX is 76 and the centres are 76, 100 and 124.
        float startX = (getWidth() - spacing * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float x = startX + i * spacing;
            // The fill is drawn first and the outline over it, so every dot has the same border.
            canvas.drawCircle(x, y, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
            canvas.drawCircle(x, y, mRadius, mStrokePaint);
        }
    }

    /**
     * Only a completed selection moves the filled dot; scroll progress is not shown.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the position and redraws the dots.
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
