package com.jalbebex.framework.common.util;

import android.util.Log;

/**
 * Logging for the framework's network managers, all under one tag.
 */
public class HubbleLog {
    private static final String TAG = "HubbleFramework";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
