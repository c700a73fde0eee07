package com.jalbebex.norlera.pumping;

import com.jalbebex.framework.norlera.PumpingTracker.PumpingData;

/**
 * Host callback for a menu action on a pumping entry: 0 edits it, 1 deletes it.
 */
public interface PumpingMenuSelectListener {
    void onMenuClick(int menuID, PumpingData pumpingData);
}
