package com.util;

import android.util.Log;

/**
 * Logging for the tracker screens, with a tag as android.util.Log takes it.
 */
public class LogUtil {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
