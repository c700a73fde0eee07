package com.jalbebex.analytics;

import android.util.Log;

/**
 * Flavour layer under HubbleCrashlytics. No crash-report service is served here, so keys,
 * messages, the user id and exceptions go to the log.
 */
public class FlavourCrashlytics {
    private static final String TAG = "Crashlytics";

    public void setCustomKey(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(String key, long value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(String key, float value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(String key, double value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void addMessage(String message) {
        Log.d(TAG, message);
    }

    public void setUserId(String value) {
        setCustomKey("user_id", value);
    }

    public void recordException(Exception e) {
        Log.e(TAG, "recorded", e);
    }
}
