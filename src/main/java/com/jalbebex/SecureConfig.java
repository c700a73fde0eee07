package com.jalbebex;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbebex.framework.common.BaseContext;
import com.util.SecureSharedPrefData;

import java.util.Map;

/**
 * The app's settings store (HubbleApplication.AppConfig): keys such as string_PortalToken,
 * string_ServerUrl and string_PortalUsr, kept in the private "app_config" preference file that
 * some screens also read directly.
 */
public class SecureConfig {
    public static final String PREFS_NAME = "app_config";

    private static SecureConfig sInstance;
    private final SharedPreferences mPreferences;
    private final Context mContext;

    public SecureConfig(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The store of the given application (a new one when the application was created anew). */
    public static synchronized SecureConfig getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new SecureConfig(context);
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

    /** Whether a value is stored under the key. */
    public boolean check(String key) {
        return mPreferences.contains(key);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }

    /**
     * Copies every setting into the encrypted store (SecureSharedPrefData) and records there that
     * the copy was made (HAS_USED_SECURE_ENCRYPTION_PREFS), so an upgrade does it once.
     */
    public void copySharePreferences() {
        Context context = BaseContext.getBaseContext();
        SecureSharedPrefData.getInstance();
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            SecureSharedPrefData.saveDataToSharedPref(context, null, entry.getKey(), entry.getValue());
        }
        SecureSharedPrefData.saveDataToSharedPref(context, null, "HAS_USED_SECURE_ENCRYPTION_PREFS", true);
    }
}
