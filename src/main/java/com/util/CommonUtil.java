/*
 * Static helpers with no state of their own. Most settings methods read or write one private
 * SharedPreferences file, reached through the application context. The shower head parsers instead
 * write per-device keys into HubbleApplication.AppConfig. The command reply parsers share one
 * split: parsePublishResponseStrBody cuts "command: value" at its first colon.
 * parsePublishResponseBody and parseResponseBody then turn numeric values into numbers, and
 * parseMediaResponse reuses the split for its "key=value&..." form. The other methods are
 * independent conversions, formatters and intent launchers.
 */
package com.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.util.Pair;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;

import base.hubble.Models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers: the per-camera and app settings store ("settings_shared_pref"), unit
 * conversions, network state and the parsing of camera command replies ("command: value").
 */
public class CommonUtil {

    /**
     * Every get and set method below works on this one file, so keys from different callers share
     * a namespace.
     */
    private static final String SETTINGS_PREFS_NAME = "settings_shared_pref";
    private static final String SHOWING_HINT_SCREEN = "is_showing_hint_screen";
    private static final String SHOWING_DIALOG_SCREEN = "is_showing_dialog_screen";
    private static final String SMART_ZONE_HINT_SHOWN = "smart_zone_hint_shown_";
    private static final String VIDEO_SUMMARY_HINT_SHOWN = "video_summary_hint_shown_";

    /**
     * The application context makes any activity or service context reach the same file.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getApplicationContext().getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setSettingInfo(Context context, String key, boolean value) {
        // apply writes to disk in the background; the new value is visible to the getters here at
        // once.
        getSettings(context).edit().putBoolean(key, value).apply();
    }

    /** A setting that is off until set. */
    public static boolean getSettingInfo(Context context, String key) {
        return getSettingInfo(context, key, false);
    }

    public static boolean getSettingInfo(Context context, String key, boolean defValue) {
        return getSettings(context).getBoolean(key, defValue);
    }

    /**
     * Tells a stored false apart from a key that was never set; both read as false through
     * getSettingInfo.
     */
    public static boolean checkSettings(Context context, String key) {
        return getSettings(context).contains(key);
    }

    public static void setSettingValue(Context context, String key, int value) {
        getSettings(context).edit().putInt(key, value).apply();
    }

    public static void setSettingValue(Context context, String key, String value) {
        getSettings(context).edit().putString(key, value).apply();
    }

    public static int getSettingValue(Context context, String key, int defValue) {
        return getSettings(context).getInt(key, defValue);
    }

    /**
     * Reads 0 for a key that was never set.
     */
    public static int getSettingValue(Context context, String key) {
        return getSettingValue(context, key, 0);
    }

    /**
     * Null when the key was never set.
     */
    public static String getStringValue(Context context, String key) {
        return getSettings(context).getString(key, null);
    }

    public static void setLongValue(Context context, String key, long value) {
        getSettings(context).edit().putLong(key, value).apply();
    }

    public static long getLongValue(Context context, String key, long defValue) {
        return getSettings(context).getLong(key, defValue);
    }

    /** The time a feature (app upgrade, subscriptions) was last checked with the server. */
    public static void setFeatureCheckTime(Context context, String feature, long time) {
        setLongValue(context, feature, time);
    }

    public static long getFeatureCheckTime(Context context, String feature) {
        // Zero when the feature was never checked.
        return getLongValue(context, feature, 0L);
    }

    public static void setMCUVersion(Context context, String key, String version) {
        setSettingValue(context, key, version);
    }

    /** A camera's recording schedule, kept as JSON. */
    public static void setSettingSchedule(Context context, String key, Models.DeviceSchedule schedule) {
        // The schedule is stored as a JSON string under the given key.
        setSettingValue(context, key, new Gson().toJson(schedule));
    }

    public static void setVideoRecording(Context context, String key, int duration) {
        setSettingValue(context, key, duration);
    }

    public static void setShowingHintScreen(Context context, boolean showing) {
        setSettingInfo(context, SHOWING_HINT_SCREEN, showing);
    }

    public static void setShowingDialogScreen(Context context, boolean showing) {
        setSettingInfo(context, SHOWING_DIALOG_SCREEN, showing);
    }

    public static void setSmartZoneHintScreenShownForUser(Context context, String user, boolean shown) {
        // Appending the user name gives each user a separate flag in the same file.
        setSettingInfo(context, SMART_ZONE_HINT_SHOWN + user, shown);
    }

    public static void setVideoSummaryHintScreenShownForUser(Context context, String user, boolean shown) {
        setSettingInfo(context, VIDEO_SUMMARY_HINT_SHOWN + user, shown);
    }

    /** Clears the settings of the previous user when another user logs in. */
    public static void clearSettingSharedPref(Context context) {
        // Removes every key in this file, including the hint flags, but nothing in AppConfig.
        getSettings(context).edit().clear().apply();
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null || manager.getActiveNetworkInfo() == null) {
            return false;
        }
        // Connected means the active network can carry traffic at this moment; false when there is
        // no active network.
        return manager.getActiveNetworkInfo().isConnected();
    }

    public static boolean isMobileDataConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null || manager.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // True only if the active network uses a cellular transport; false with no network or no
        // capabilities.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static int convertDpToPixels(float dp, Context context) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25, which becomes 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int convertSpToPixels(float sp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    public static float getPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float convertCtoF(float celsius) {
        // For example, 25 °C gives 77 °F and -40 gives -40.
        return celsius * 9f / 5f + 32f;
    }

    public static String formatNumber(double number, String pattern) {
        return new DecimalFormat(pattern).format(number);
    }

    /** Seconds as "mm:ss". */
    public static String getTime(int seconds) {
        // Minutes are not capped at 59: 125 gives "02:05" and 3600 gives "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A camera's zone offset in hours (e.g. 5.5) as a "GMT+05:30" time zone id. */
    public static String getCameraTimeZone(double offsetHours) {
        // Works on the magnitude and adds the sign afterwards. 5.5 gives 330 minutes, so
        // "GMT+05:30"; -3.75 gives 225, so "GMT-03:45"; 0 gives "GMT+00:00".
        int totalMinutes = (int) Math.round(Math.abs(offsetHours) * 60);
        return String.format(Locale.US, "GMT%s%02d:%02d", offsetHours < 0 ? "-" : "+",
                totalMinutes / 60, totalMinutes % 60);
    }

    public static void launchFBInBrowser(Context context) {
        openUrl(context, "https://www.facebook.com/");
    }

    public static void launchInsta(Context context) {
        openUrl(context, "https://www.instagram.com/");
    }

    public static void launchYoutube(Context context) {
        openUrl(context, "https://www.youtube.com/");
    }

    private static void openUrl(Context context, String url) {
        // A null context opens nothing.
        if (context == null) {
            return;
        }
        try {
            // A device with no app for the address raises ActivityNotFoundException, which is
            // caught so the caller goes on.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No browser on this device.
        }
    }

    /**
     * A command reply sent through the server, "command: value": the value becomes an Integer or
     * a Float when it is a number, else it stays a String. Null when there is no "command:".
     */
    public static Pair<String, Object> parsePublishResponseBody(String body) {
        Pair<String, Object> pair = parsePublishResponseStrBody(body);
        if (pair == null) {
            return null;
        }
        // The cast holds because parsePublishResponseStrBody always stores a String value.
        return new Pair<>(pair.first, toNumberIfPossible((String) pair.second));
    }

    /** As parsePublishResponseBody, with the value always a String. */
    public static Pair<String, Object> parsePublishResponseStrBody(String body) {
        if (body == null) {
            return null;
        }
        int index = body.indexOf(':');
        // Null both when there is no colon and when the colon comes first, which would mean an
        // empty command. "get_volume: 50" becomes ("get_volume", "50"); only the first colon
        // splits, so "a: b:c" gives value "b:c".
        if (index <= 0) {
            return null;
        }
        return new Pair<>(body.substring(0, index).trim(), body.substring(index + 1).trim());
    }

    /** A reply of a command sent to the camera directly; same "command: value" form. */
    public static Pair<String, Object> parseResponseBody(String body) {
        return parsePublishResponseBody(body);
    }

    private static Object toNumberIfPossible(String value) {
        try {
            // Integer comes first: "50" gives 50 and "-3" gives -3. A value too large for int
            // fails here and stays a String unless it has a dot.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // not an integer
        }
        try {
            // Needs digits on both sides of one dot: "2.5" becomes 2.5f, while "3.", ".5" and
            // "1e3" stay Strings.
            if (value.matches("-?\\d+\\.\\d+")) {
                return Float.parseFloat(value);
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        return value;
    }

    /**
     * A media command reply: a JSON object ({"setup":2,"value":["a.mp3","b.mp3"]}) or
     * "key=value&key=value". Arrays come back as their quoted items joined by ",". Null when the
     * reply cannot be read.
     */
    public static Map<String, String> parseMediaResponse(String response) {
        if (response == null) {
            return null;
        }
        String body = response.trim();
        // A brace anywhere starts the JSON, so a prefix such as "media: " before it is ignored.
        int brace = body.indexOf('{');
        Map<String, String> map = new HashMap<>();
        if (brace >= 0) {
            try {
                JSONObject object = new JSONObject(body.substring(brace));
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = object.get(key);
                    if (value instanceof JSONArray) {
                        String text = value.toString();
                        // The array's text without its brackets keeps the items' quotes:
                        // ["a.mp3","b.mp3"] becomes "a.mp3","b.mp3".
                        map.put(key, text.substring(1, text.length() - 1));
                    } else {
                        // Numbers and booleans become their text, and JSON null becomes "null".
                        map.put(key, String.valueOf(value));
                    }
                }
                return map;
            } catch (JSONException e) {
                // Unreadable JSON gives null; there is no fallback to the key=value form.
                return null;
            }
        }
        Pair<String, Object> pair = parsePublishResponseStrBody(body);
        // Drops a "command:" prefix if there is one, else parses the whole body.
        String pairs = pair != null ? (String) pair.second : body;
        for (String entry : pairs.split("&")) {
            int equals = entry.indexOf('=');
            // Entries without "=" or with an empty key are skipped; "a=1&junk&b=2" gives a and b.
            if (equals > 0) {
                map.put(entry.substring(0, equals).trim(), entry.substring(equals + 1).trim());
            }
        }
        // An empty map is returned as null, so callers see no pairs the same way as unreadable
        // input.
        return map.isEmpty() ? null : map;
    }

    /**
     * The shower head's "key=value,..." parameters (nl night light on, nli its intensity, nlc its
     * colour, pj light show, wn white noise, rm running mode) are stored in AppConfig under the
     * keys its screen reads.
     */
    public static void parseShowerHeadParams(String params, String regId) {
        Map<String, String> values = parseKeyValues(params);
        SecureConfig settings = HubbleApplication.AppConfig;
        // Nothing is written when the store is missing or no pair was read.
        if (settings == null || values.isEmpty()) {
            return;
        }
        // Each key gets the device's regId as suffix, so several devices keep separate values.
        // Keys missing from params leave their stored value alone.
        putBoolean(settings, values.get("nl"), "night_light_on_" + regId);
        putBoolean(settings, values.get("pj"), "projector_on_" + regId);
        putBoolean(settings, values.get("wn"), "white_noise_on_" + regId);
        putInt(settings, values.get("nli"), "night_light_intensity_" + regId);
        putInt(settings, values.get("nlc"), "night_light_color_" + regId);
        putInt(settings, values.get("rm"), "running_mode_" + regId);
    }

    /** The night light's parameters alone (nl, nli, nlc), as in parseShowerHeadParams. */
    public static void parseNightLightParams(String params, String regId) {
        Map<String, String> values = parseKeyValues(params);
        SecureConfig settings = HubbleApplication.AppConfig;
        if (settings == null || values.isEmpty()) {
            return;
        }
        putBoolean(settings, values.get("nl"), "night_light_on_" + regId);
        putInt(settings, values.get("nli"), "night_light_intensity_" + regId);
        putInt(settings, values.get("nlc"), "night_light_color_" + regId);
    }

    /**
     * Splits on commas, then at each entry's first "=". "nl=1, nli=80" gives nl → "1" and nli →
     * "80", and entries without a key are skipped.
     */
    private static Map<String, String> parseKeyValues(String params) {
        Map<String, String> values = new HashMap<>();
        if (params == null) {
            return values;
        }
        for (String entry : params.split(",")) {
            int equals = entry.indexOf('=');
            if (equals > 0) {
                values.put(entry.substring(0, equals).trim(), entry.substring(equals + 1).trim());
            }
        }
        return values;
    }

    private static void putBoolean(SecureConfig settings, String value, String key) {
        if (value != null) {
            // Only "1" is true; "0", "true" and any other text store false.
            settings.putBoolean(key, "1".equals(value));
        }
    }

    private static void putInt(SecureConfig settings, String value, String key) {
        if (value == null) {
            return;
        }
        try {
            // A value that is not an integer throws and is caught below, leaving the key as it
            // was.
            settings.putInt(key, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            // An unreadable number keeps the stored value.
        }
    }
}
