/*
 * Callback contract that lets a back press be forwarded through onBackClick.
 */
package com.jalbebex.norlera.util;

public interface BackPressFragmentListener {
    public void  onBackClick();
}
