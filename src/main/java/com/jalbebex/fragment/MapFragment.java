/*
 * Base fragment that gives subclasses a constant true map flag and a GeoFenceFragment factory.
 */
package com.jalbebex.fragment;

import androidx.fragment.app.Fragment;

public abstract class MapFragment extends Fragment {
    protected static final boolean isMapSupported = true;

    protected Fragment launchMapFragment() {
        return GeoFenceFragment.newInstance();
    }
}
