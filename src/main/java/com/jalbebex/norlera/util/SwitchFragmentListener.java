package com.jalbebex.norlera.util;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

/** The activity that hosts the tracker fragments. */
public interface SwitchFragmentListener {
    /** Shows the fragment, on the back stack under tag when addToBackStack. */
    void onSwitchFragemnt(Fragment fragment, boolean addToBackStack, String tag);

    /** The activity's root, where snack bars are shown. */
    CoordinatorLayout getRootLayout();
}
