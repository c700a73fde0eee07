/*
 * Formats a message only when arguments are given, then logs it at debug or error level under one
 * tag.
 */
package com.jalbebex.framework.common.util;

import android.util.Log;

/**
 * Logging for the framework's network managers, all under one tag.
 */
public class HubbleLog {
    private static final String TAG = "HubbleFramework";

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        // With no arguments the text is logged as is, so percent signs stay literal and a null
        // message logs as "null".
        return args.length == 0 || message == null ? String.valueOf(message) : String.format(message, args);
    }
}
