/*
 * Shows the tracker splash layout with its progress image spinning from the image_rotate animation
 * resource while the fragment is shown, and cancels that animation when the fragment is destroyed.
 */
package com.jalbebex.norlera.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.syvalia.R;

public class NorleRaSplashScreen extends Fragment {
    private ImageView mProgress;
    private Animation mProgressAnim;

    public static Fragment newInstance() {
        NorleRaSplashScreen homeFragment = new NorleRaSplashScreen();
        Bundle args = new Bundle();
        homeFragment.setArguments(args);
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baby_tracker_splash_screen, container, false);
        mProgress = (ImageView) view.findViewById(R.id.tracker_progress);
        mProgressAnim = AnimationUtils.loadAnimation(getContext(), R.anim.image_rotate);
        // The same null check guards the cancel in onDestroy, so when no animation is loaded both
        // the start and the cancel are skipped.
        if (mProgressAnim != null) {
            mProgress.startAnimation(mProgressAnim);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the rotation. The image reference is cleared only inside this branch.
        if (mProgressAnim != null) {
            mProgressAnim.cancel();
            mProgress = null;
        }
    }
}
