package com.crittercism.app;

import android.util.Log;

/**
 * Stand-in for the Crittercism crash-reporting service SDK (not served by a registry): a
 * breadcrumb is written to the log instead of being kept for a crash report.
 */
public class Crittercism {
    public static void leaveBreadcrumb(String breadcrumb) {
        Log.i("Crittercism", breadcrumb);
    }
}
