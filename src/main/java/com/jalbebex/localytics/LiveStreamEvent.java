package com.jalbebex.localytics;

import android.os.SystemClock;

/** Marks the live-view session that runs, from startTimer to endTimer. */
public class LiveStreamEvent {

    private static final LiveStreamEvent INSTANCE = new LiveStreamEvent();

    private long mStartedAt = -1;

    public static LiveStreamEvent getInstance() {
        return INSTANCE;
    }

    public synchronized void startTimer() {
        mStartedAt = SystemClock.elapsedRealtime();
    }

    /** Ends the running session, if any; a second call does nothing. */
    public synchronized void endTimer() {
        mStartedAt = -1;
    }
}
