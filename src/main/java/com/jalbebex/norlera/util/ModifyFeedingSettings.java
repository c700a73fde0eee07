/*
 * Callback for setting the visibility of a reminder control from an int.
 */
package com.jalbebex.norlera.util;

public interface ModifyFeedingSettings {

    void showHideReminder(int visibility);
}
