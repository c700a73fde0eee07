package com.calrizo.syvalia.ui;

import android.content.Context;

import com.jalbebex.SecureConfig;

/**
 * App-wide values read from the settings store.
 */
public class Global {
    /** The signed-in user's API key, or null when nobody is signed in. */
    public static String getApiKey(Context context) {
        return SecureConfig.getInstance(context).getString("string_PortalToken", null);
    }
}
