package com.jalbebex.norlera.util;

/** A fragment that handles the back key itself before its activity does. */
public interface OnBackPressed {
    /** True when the fragment consumed the back press, so the activity does nothing more. */
    boolean onBackPressed();
}
