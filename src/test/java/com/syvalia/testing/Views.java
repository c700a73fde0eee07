package com.syvalia.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Looks through a shown view tree the way a person reads the screen. */
public final class Views {

    private Views() {
    }

    /** Whether a view under root shows exactly this text (a snackbar's message, a row's label). */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps a view, as a person can only tap what the screen shows. */
    public static void tap(View view) {
        if (!view.isShown()) throw new AssertionError("not shown: " + view.getResources().getResourceEntryName(view.getId()));
        view.performClick();
    }
}
