package com.jalbebex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbebex.framework.common.BaseContext;

/**
 * The app's remote settings (feature switches, intervals, promo texts) as last fetched, kept in
 * the "remote_config" preference file. As with Firebase Remote Config, a key never fetched reads
 * as "", 0 or false.
 */
public class RemoteConfig {
    private static final String PREFS_NAME = "remote_config";

    private SharedPreferences getValues() {
        return BaseContext.getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getValues().getString(key, "");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }
}
