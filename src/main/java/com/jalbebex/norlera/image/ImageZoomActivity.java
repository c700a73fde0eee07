/*
 * Shows one image full screen, loaded from the URL passed under IMAGE_URL_ZOOM, and lets the user
 * pinch to zoom it. The activity's enter transition is postponed until Picasso has either loaded
 * the image or failed, so it does not run on an empty view. Every touch event goes to a
 * ScaleGestureDetector, whose listener sets the image view's scale.
 */
package com.jalbebex.norlera.image;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.syvalia.R;
import com.jalbebex.activity.BaseViewActivity;
import com.squareup.picasso.Callback;

public class ImageZoomActivity extends BaseViewActivity
{
    public static  String IMAGE_URL_ZOOM  = "image_url_zoom";
    public static  String IMAGE_URL_ = "image_url_zoom";
    /**
     * Cumulative zoom across pinches, kept between 1 and 10 by ScaleListener.
     */
    private float mScaleFactor = 1.0f;
    ImageView mImageView;
    private ScaleGestureDetector mScaleGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_zoom_activity);
        mImageView = (ImageView)findViewById(R.id.fullscreen_image);
        String url = getIntent().getStringExtra(IMAGE_URL_ZOOM);
        // Paired with the start calls in both Picasso callbacks, so the transition resumes whether
        // the load succeeds or fails.
        supportPostponeEnterTransition();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The image is resized to a square as wide as the screen in pixels. For example, a
        // 1080-pixel-wide display gives a 1080 by 1080 image.
        PicasssoHelper.getInstance().get().load(url).resize(width, width).into(mImageView, new Callback()
        {
            @Override
            public void onSuccess() {
                supportStartPostponedEnterTransition();
            }

            @Override
            public void onError() {
                supportStartPostponedEnterTransition();
            }
        });
        // This local refers to the back button. ScaleListener scales the field, which holds the
        // full-screen image.
        ImageView mImageView = findViewById(R.id.fullscreen_back);
        mImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        mScaleGestureDetector = new ScaleGestureDetector(this,new ScaleListener());





    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        mScaleGestureDetector.onTouchEvent(event);
        // Returning true consumes every touch, so the detector keeps receiving the rest of each
        // gesture.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each pinch step multiplies the running factor. For example, steps of 4 and then 3
            // give 12, which the next line caps at 10.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 10.0f));

            mImageView.setScaleX(mScaleFactor);
            mImageView.setScaleY(mScaleFactor);
            return true;
        }
    }


}
