/*
 * Lazily creates one shared instance that wraps a single private SharedPreferences file with typed
 * get and put methods. Each put goes through the same editor and commits right away, so the value
 * is written by the time the call returns, while clear uses apply, which writes in the background.
 * The first getInstance call needs BaseContext to already hold a context.
 */
package com.garvinix;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbebex.framework.common.BaseContext;

public class ContentSharedPrefHelper {

    private static ContentSharedPrefHelper mInstance = null;
    private String prefName = "content_shared_pref";
    /**
     * A single editor serves every write; each commit writes only the changes made since the
     * previous commit.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;

    private ContentSharedPrefHelper() {
        editor = BaseContext.getBaseContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        sharedPreferences = BaseContext.getBaseContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized ContentSharedPrefHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ContentSharedPrefHelper();
        }
        return mInstance;
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }


    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void putFloat(String key, Float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * The Float default is unboxed for the float-typed call, so a null default throws a
     * NullPointerException.
     */
    public Float getFloat(String key, Float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void remove(String key) {
        editor.remove(key).commit();
    }

    public void clear() {
        editor.clear().apply();
    }


}
