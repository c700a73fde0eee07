// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;
import android.view.View;

/** The phase (0..1) to which the chart draws its data along x and y while animating. */
public class ChartAnimator {
    private final View mView;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public ChartAnimator(View view) {
        mView = view;
    }

    public float getPhaseX() { return mPhaseX; }
    public float getPhaseY() { return mPhaseY; }

    public void animateXY(int durationX, int durationY, Easing.EasingOption easing) {
        start(durationX, easing, true);
        start(durationY, easing, false);
    }

    public void animateX(int duration, Easing.EasingOption easing) {
        start(duration, easing, true);
    }

    private void start(int duration, Easing.EasingOption easing, boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (easing != null) animator.setInterpolator(easing.interpolator());
        animator.addUpdateListener(a -> {
            if (x) mPhaseX = (float) a.getAnimatedValue(); else mPhaseY = (float) a.getAnimatedValue();
            // Each of the two animators that animateXY starts posts a redraw on every frame here,
            // while MPAndroidChart redraws only from the longer-running one's updates.
            mView.postInvalidate();
        });
        animator.start();
    }
}
