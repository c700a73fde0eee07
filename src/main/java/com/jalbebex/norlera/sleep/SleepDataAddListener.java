/*
 * Callback that reports through one boolean whether adding sleep data succeeded.
 */
package com.jalbebex.norlera.sleep;

public interface SleepDataAddListener {
    void onSleepDataAddUpdate(boolean isSuccess);
}
