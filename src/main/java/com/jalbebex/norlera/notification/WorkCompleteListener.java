package com.jalbebex.norlera.notification;

/**
 * The listener for growth reminder. Once growth reminder is posted, the corresponding job can be finished.
 */

public interface WorkCompleteListener {
    /**
     * Called from the background posting thread, not the main thread.
     */
    public void workCompleted();
}
