package com.calrizo.syvalia.ui;

import ui.LiveMenuItem;

/** Told which action button of the live view's menu was pressed; asked which actions are on. */
public interface LiveCameraActionButtonListener {
    void onActionButtonClicked(LiveMenuItem item);

    /** Whether the item's action is on (mute, record, talk), which its button shows. */
    default boolean isActionOn(LiveMenuItem item) {
        return false;
    }
}
