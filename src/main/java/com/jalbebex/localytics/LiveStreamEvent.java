package com.jalbebex.localytics;

import android.os.SystemClock;

/** Times live-view sessions: from startTimer to endTimer, the last duration and the total. */
public class LiveStreamEvent {

    private static final LiveStreamEvent INSTANCE = new LiveStreamEvent();

    private long mStartedAt = -1;
    private long mLastDurationMillis;
    private long mTotalDurationMillis;

    public static LiveStreamEvent getInstance() {
        return INSTANCE;
    }

    public synchronized void startTimer() {
        mStartedAt = SystemClock.elapsedRealtime();
    }

    /** Ends the running session, if any; a second call does nothing. */
    public synchronized void endTimer() {
        if (mStartedAt >= 0) {
            mLastDurationMillis = SystemClock.elapsedRealtime() - mStartedAt;
            mTotalDurationMillis += mLastDurationMillis;
            mStartedAt = -1;
        }
    }

    public synchronized long getLastDurationMillis() {
        return mLastDurationMillis;
    }
}
