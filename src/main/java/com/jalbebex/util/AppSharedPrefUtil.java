/*
 * Keeps one private SharedPreferences file behind a lazily created singleton. Each typed put goes
 * through one shared editor and commits at once, while each get reads the file directly and falls
 * back to the caller's default.
 */
package com.jalbebex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbebex.framework.common.BaseContext;

public class AppSharedPrefUtil {
	private static AppSharedPrefUtil mInstance;
	private SharedPreferences mSharedPreference;
	private SharedPreferences.Editor mEditor;

	private AppSharedPrefUtil() {
		mSharedPreference = BaseContext.getBaseContext().getSharedPreferences("com.syvalia_app_shared_pref", Context.MODE_PRIVATE);
		// One editor is created here and reused by every write, and each put commits right away.
		mEditor = mSharedPreference.edit();
	}

	/**
	 * Synchronized so that two threads calling this for the first time cannot both create an
	 * instance.
	 */
	public synchronized static AppSharedPrefUtil getInstance() {
		if(mInstance == null)
			mInstance = new AppSharedPrefUtil();

		return mInstance;
	}

	public void putString(String pTag,String pValue){
		mEditor.putString(pTag, pValue);
		mEditor.commit();
	}

	public String getString(String pTag,String pDefValue){
		return mSharedPreference.getString(pTag, pDefValue);
	}

	public void putInt(String pTag,int pValue){
		mEditor.putInt(pTag, pValue);
		mEditor.commit();
	}

	public int getInt(String pTag,int pDefValue){
		return mSharedPreference.getInt(pTag, pDefValue);
	}

	public void putBoolean(String pTag,boolean pValue){
		mEditor.putBoolean(pTag, pValue);
		mEditor.commit();
	}

	public boolean getBoolean(String pTag,boolean pDefaultValue){
		return mSharedPreference.getBoolean(pTag, pDefaultValue);
	}

	public void putLong(String pTag,long pValue){
		mEditor.putLong(pTag, pValue);
		mEditor.commit();
	}

	public long getLong(String pTag,long pDefaultValue){
		return mSharedPreference.getLong(pTag, pDefaultValue);
	}

	public long getLong(String pTag){
		// Returns 0 when nothing is stored under the tag.
		return mSharedPreference.getLong(pTag, 0);
	}

	public void remove(String key) {
		mEditor.remove(key).commit();
	}

	public void clear() {
		// Unlike the other writes, this uses apply, so it returns before the cleared file is
		// written to disk.
		mEditor.clear().apply();
	}

	public void putDeviceConfigInt(String tag, String subTag, int value) {
            // The key is the two parts joined, so "fan" + "Speed" and "fa" + "nSpeed" both map to
            // "fanSpeed".
            mEditor.putInt(tag + subTag, value);
            mEditor.commit();
	}

	public int getDeviceConfigInt(String tag, String subTag) {
		return mSharedPreference.getInt(tag + subTag, -1);
	}
}
