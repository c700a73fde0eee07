/*
 * Scroll container that never intercepts touches from its children, so inner views such as charts
 * get every gesture first. Its own scrolling from touches can be switched off with setAllowScroll.
 * All three constructors start with scrolling allowed, and while it is disallowed onTouchEvent
 * reports each event as unhandled.
 */
package com.jalbebex.norlera.sleep;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class SleepNestedScrollView extends NestedScrollView {

    private boolean mIsAllowScroll;

    public SleepNestedScrollView(final Context context) {
        super(context);
        mIsAllowScroll = true;
    }

    public SleepNestedScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mIsAllowScroll = true;
    }

    public SleepNestedScrollView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsAllowScroll = true;
    }

    public void setAllowScroll(final boolean isAllowScroll) {
        mIsAllowScroll = isAllowScroll;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return false;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (mIsAllowScroll) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
