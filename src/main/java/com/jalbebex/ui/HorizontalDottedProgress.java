/*
 * Draws a row of five dots with one enlarged dot that steps along the row as an indeterminate
 * progress indicator. Attaching the view to a window starts an endlessly repeating 100 ms
 * animation. Each animation frame invalidates the view so that onDraw repaints it. Each repeat
 * advances mDotPosition, which onDraw reads to choose the enlarged dot.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.core.content.res.ResourcesCompat;

import com.syvalia.R;

public class HorizontalDottedProgress extends View {

    private static final String TAG = "HorizontalDottedProgress";
    /**
     * Sizes in pixels. mBounceDotRadius also sets the vertical centre of every dot, and twice its
     * value is the view height.
     */
    private int mDotRadius = 5;
    private int mBounceDotRadius = 8;
    private int mDotAmount = 5;
    /**
     * Index of the enlarged dot, cycling from 0 to mDotAmount - 1.
     */
    private int mDotPosition;
    private Context mContext;

    public HorizontalDottedProgress(Context context) {
        super(context);
        mContext = context;
    }

    public HorizontalDottedProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public HorizontalDottedProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.colorBluePrimaryDark, null)); // change the dot's color here
        createDot(canvas, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    /**
     * Dots are 20 px apart with centres at x = 10, 30, 50, 70 and 90. All share y = 8, so the 5 px
     * dots sit centred on the line of the 8 px dot.
     */
    private void createDot(Canvas canvas, Paint paint) {
        for (int i = 0; i < mDotAmount; i++) {
            if (i == mDotPosition) {
                canvas.drawCircle((i * 20) + 10, mBounceDotRadius, mBounceDotRadius, paint);
            } else {
                canvas.drawCircle((i * 20) + 10, mBounceDotRadius, mDotRadius, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints and always reports 180 x 16 px, where 16 is 2 x
        // mBounceDotRadius.
        setMeasuredDimension(180, mBounceDotRadius * 2);
    }

    private void startAnimation() {
        BounceAnimation bounceAnimation = new BounceAnimation();
        // One 100 ms pass per step, so the enlarged dot moves every 100 ms and cycles through all
        // five dots every 500 ms.
        bounceAnimation.setDuration(100);
        bounceAnimation.setRepeatCount(Animation.INFINITE);
        bounceAnimation.setInterpolator(new LinearInterpolator());
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Wraps back to the first dot after the fifth: index 4 becomes 5, which resets to
                // 0.
                mDotPosition++;
                if (mDotPosition == mDotAmount) {
                    mDotPosition = 0;
                }
            }
        });
        startAnimation(bounceAnimation);
    }

    /**
     * Applies no transformation of its own. It only serves as a per-frame tick that triggers a
     * redraw.
     */
    private class BounceAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            invalidate();
        }
    }

}
