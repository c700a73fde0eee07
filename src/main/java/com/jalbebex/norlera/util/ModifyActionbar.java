/*
 * Callback for setting the visibility of a save control from an int.
 */
package com.jalbebex.norlera.util;

public interface ModifyActionbar {

    void showHideSave(int visibility);
}
