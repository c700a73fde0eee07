/*
 * Stores EventDetail objects as Gson JSON strings in one private SharedPreferences file, keyed by
 * display name. General event details and bed event details use separate key prefixes, so one
 * display name can hold one of each independently. Each setter overwrites any earlier value for
 * its key and commits synchronously. Each getter returns null when nothing is stored, because Gson
 * maps a null string to null.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class EventSharedpref {

	private static final String EVENT_DETAIL = "event_detail";

	private static final String EVENT_PREFS_NAME = "event_shared_pref";

	private static final String BED_EVENT_DETAILS = "bed_event_details";

	public static final String EVENT_ALL = "event_all";

	public static void clearEventSharedPref(final Context context) {
		final SharedPreferences storedStats = context.getSharedPreferences(
				EVENT_PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefsEditor = storedStats.edit();
		// Removes every key in this file, including both prefixes.
		prefsEditor.clear();
		prefsEditor.commit();
	}

	public static void setEventToSharedPref(Context context, String displayName,
			EventDetail event) {

		Gson gson = new Gson();
		String json = gson.toJson(event);

		SharedPreferences pref = context.getSharedPreferences(EVENT_PREFS_NAME,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// For example, display name "Cam1" is stored under "event_detail_Cam1".
		editor.putString(EVENT_DETAIL + "_" + displayName, json);
		editor.commit(); // commit changes
	}

	public static EventDetail getEventFromSharedPref(Context context,
			String displayName) {

		SharedPreferences pref = context.getSharedPreferences(EVENT_PREFS_NAME,
				context.MODE_PRIVATE);
		Gson gson = new Gson();

		String json = pref.getString(EVENT_DETAIL + "_" + displayName, null);
		// The stored JSON must still match the EventDetail fields, or Gson fails or leaves fields
		// unset.
		return gson.fromJson(json, EventDetail.class);
	}

	public static void setBedEventToSharedPref(Context context,
			String displayName, EventDetail event) {
		Gson gson = new Gson();
		String json = gson.toJson(event);

		SharedPreferences pref = context.getSharedPreferences(EVENT_PREFS_NAME,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// For example, "Cam1" is stored under "bed_event_details_Cam1", separate from the general
		// entry.
		editor.putString(BED_EVENT_DETAILS + "_" + displayName, json);
		editor.commit(); // commit changes
	}

	public static EventDetail getBedEventFromSharedPref(Context context,
			String displayName) {
		SharedPreferences pref = context.getSharedPreferences(EVENT_PREFS_NAME,
				context.MODE_PRIVATE);
		Gson gson = new Gson();

		String json = pref.getString(BED_EVENT_DETAILS + "_" + displayName,
				null);
		return gson.fromJson(json, EventDetail.class);
	}
}
