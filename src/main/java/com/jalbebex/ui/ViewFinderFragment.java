package com.jalbebex.ui;

import androidx.fragment.app.Fragment;

/**
 * The camera's live view screen. Only the member the subscription dialogs use is written here.
 */
public class ViewFinderFragment extends Fragment {

    /**
     * Set before another activity is opened over the live view, so that leaving the view for it is
     * not taken as the user leaving the camera.
     */
    public static boolean isLaunchingActivity = false;
}
