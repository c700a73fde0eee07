package com.calrizo.syvalia.ui;

import ui.LiveMenuItem;

/** Told which action button of the live view's menu was pressed. */
public interface LiveCameraActionButtonListener {
    void onActionButtonClicked(LiveMenuItem item);
}
