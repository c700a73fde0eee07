package com.jalbebex.norlera.dashboard;

/** What the baby tracker's fragments ask of NorleRaLaunchActivity. */
public interface NorleRaFragmentListener {
    void clearBackStack();

    /** Names the screen shown, in the toolbar. */
    void setToolbarTag(String toolbarTag);

    /** Shows or hides the toolbar's delete action (a View visibility). */
    void showHideDelete(int visibility);

    void switchToDashBoardFragment();
    /** Reloads what the shown screen displays. */
    void refreshData();
}
