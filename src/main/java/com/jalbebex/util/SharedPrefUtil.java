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
    private final SharedPreferences mPreferences;

    private SharedPrefUtil(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPrefUtil(BaseContext.getBaseContext());
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
