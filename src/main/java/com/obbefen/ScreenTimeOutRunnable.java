package com.obbefen;

import android.app.Activity;

/**
 * Waits a few seconds without user action, then runs its task on the UI thread (e.g. the live
 * view goes full screen). A cancelled or interrupted wait runs nothing.
 */
public class ScreenTimeOutRunnable implements Runnable {
    private static final long TIMEOUT_MS = 10_000L;

    private final Activity mActivity;
    private final Runnable mOnTimeout;
    private volatile boolean mCancelled;

    public ScreenTimeOutRunnable(Activity activity, Runnable onTimeout) {
        mActivity = activity;
        mOnTimeout = onTimeout;
    }

    public void setCancel(boolean cancel) {
        mCancelled = cancel;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(TIMEOUT_MS);
        } catch (InterruptedException e) {
            return;
        }
        if (!mCancelled && mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(mOnTimeout);
        }
    }
}
