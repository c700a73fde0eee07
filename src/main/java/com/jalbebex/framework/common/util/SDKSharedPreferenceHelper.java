package com.jalbebex.framework.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbebex.framework.common.BaseContext;

/**
 * The framework's own preference file: unit choices, tracker sync times, Cognito tokens and the
 * wrapped keys of SecurityService.
 */
public class SDKSharedPreferenceHelper {
    private static final String PREFS_NAME = "sdk_shared_pref";

    private static SDKSharedPreferenceHelper sInstance;
    private final SharedPreferences mPreferences;

    private SDKSharedPreferenceHelper(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SDKSharedPreferenceHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SDKSharedPreferenceHelper(BaseContext.getBaseContext());
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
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

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
