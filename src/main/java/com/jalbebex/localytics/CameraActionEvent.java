package com.jalbebex.localytics;

import com.jalbebex.HubbleApplication;

/** The live view's camera actions (a snapshot taken, a recording started), told to the app's analytics. */
public class CameraActionEvent {

    public enum Action { ManualRecording, TookSnapshots }

    private static final CameraActionEvent INSTANCE = new CameraActionEvent();

    public static CameraActionEvent getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Action action) {
        HubbleApplication.getAnalyticsManager().trackActionEvent(action.name());
    }
}
