package com.jalbebex.norlera.util;

/** The tracker activity that shows or hides the tips of its dashboard. */
public interface ShowHideTipsListener {
    void showHideTips(boolean show);
}
