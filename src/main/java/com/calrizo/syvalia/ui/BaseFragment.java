/*
 * Base class for fragments that keeps two flags for subclasses. One is the offline mode read from
 * MainActivity when the host is created; the other records whether onSaveInstanceState has run
 * since the last onStart or onResume.
 */
package com.calrizo.syvalia.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
     protected boolean isOfflineMode;
     protected boolean savedInstanceStateDone = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a MainActivity host supplies the mode; under any other activity isOfflineMode keeps
        // its default of false.
        if (getActivity() instanceof MainActivity) {
            this.isOfflineMode = ((MainActivity) getActivity()).isOfflineMode();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        savedInstanceStateDone = false;
    }


    @Override
    public void onResume() {
        super.onResume();
        savedInstanceStateDone = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag stays true from the state save until the next onStart or onResume clears it,
        // and isSavedInstanceStateDone reports it.
        savedInstanceStateDone = true;
    }

    protected boolean isSavedInstanceStateDone() {
        return savedInstanceStateDone;
    }
}
