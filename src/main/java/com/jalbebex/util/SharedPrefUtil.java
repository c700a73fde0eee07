/*
 * A lazily created singleton that keeps no state of its own. Each getter and setter reaches the
 * named preference file through the application's context. Writes use apply, so the new value can
 * be read at once and reaches the disk in the background.
 */
package com.jalbebex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbebex.framework.common.BaseContext;

/**
 * The app's preference file for trackers, widgets, ratings and plan checks.
 */
public class SharedPrefUtil {
    private static final String PREFS_NAME = "com.syvalia_shared_pref";

    private static SharedPrefUtil sInstance;

    /**
     * Synchronized so that two threads calling this first cannot create two instances.
     */
    public static synchronized SharedPrefUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPrefUtil();
        }
        return sInstance;
    }

    /** Read from the running application's context each time (the platform caches the file). */
    private SharedPreferences prefs() {
        return BaseContext.getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key) {
        // A key never written reads as 0.
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply returns without waiting for the disk write; a read right after it already sees the
        // new value.
        prefs().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public void clear() {
        // Removes every key in the file, and with them the values of all the features that share
        // it, not only one caller's.
        prefs().edit().clear().apply();
    }
}
