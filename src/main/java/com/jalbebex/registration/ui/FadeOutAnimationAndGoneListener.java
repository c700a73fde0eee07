/*
 * An Animation.AnimationListener that acts only at the end: it sets the view given at construction
 * to GONE, so after fading out it no longer takes layout space.
 */
package com.jalbebex.registration.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a view once its fade-out animation has ended.
 */
public class FadeOutAnimationAndGoneListener implements Animation.AnimationListener {
    private final View mView;

    public FadeOutAnimationAndGoneListener(View view) {
        mView = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
