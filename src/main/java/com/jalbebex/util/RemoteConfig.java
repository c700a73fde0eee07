/*
 * Reads the remote settings, and only reads them. getString looks in the "remote_config"
 * preferences and falls back to the defaults map, which is parsed from the XML resource on first
 * use and then kept. getLong and getBoolean parse that string, so a key absent from both reads as
 * 0 or false.
 */
package com.jalbebex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.jalbebex.framework.common.BaseContext;
import com.syvalia.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's remote settings (feature switches, intervals, promo texts) as last fetched, kept in
 * the "remote_config" preference file. As with Firebase Remote Config, a key never fetched reads
 * its in-app default (res/xml/remote_config_defaults.xml), else "", 0 or false.
 */
public class RemoteConfig {
    private static final String PREFS_NAME = "remote_config";
    /**
     * Stays null until the first read; getDefaults fills it under the instance's lock, and each
     * RemoteConfig has its own copy.
     */
    private Map<String, String> defaults;

    private SharedPreferences getValues() {
        return BaseContext.getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A stored value wins even when it is empty; the default applies only when the key is
        // absent from the file.
        return getValues().getString(key, getDefaults().getOrDefault(key, ""));
    }

    private synchronized Map<String, String> getDefaults() {
        if (defaults == null) {
            defaults = new HashMap<>();
            try (XmlResourceParser parser = BaseContext.getBaseContext().getResources().getXml(R.xml.remote_config_defaults)) {
                String key = null;
                String tag = null;
                // The text of a key element is held until the text of the next value element
                // stores the pair; a value without a key before it is skipped. The tag is cleared
                // at each end tag, so whitespace between elements is never taken as a key or a
                // value.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                    } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                        defaults.put(key, parser.getText().trim());
                        key = null;
                    } else if (event == XmlPullParser.END_TAG) {
                        tag = null;
                    }
                }
            } catch (Exception e) {
                // Entries read before a parse error are kept, and the XML is not read again,
                // because the map is no longer null.
                Log.e("RemoteConfig", "in-app defaults not read", e);
            }
        }
        return defaults;
    }

    public long getLong(String key) {
        try {
            // " 30 " gives 30; "30s", "1.5" or "" give 0.
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any letter case, gives true; "1" and "yes" give false.
        return Boolean.parseBoolean(getString(key).trim());
    }
}
