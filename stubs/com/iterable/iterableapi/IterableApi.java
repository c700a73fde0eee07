// Stand-in for the Iterable CRM SDK (com.iterable:iterableapi), which the registry does not serve.
// Records what the app hands the CRM: the user's email, profile updates, tracked events and the
// push registration, in memory and in the log; nothing leaves the phone.
package com.iterable.iterableapi;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IterableApi {
    private static final String TAG = "IterableApi";
    private static IterableApi sInstance = new IterableApi();
    public final List<String> trackedEvents = new ArrayList<>();
    public final JSONObject userProfile = new JSONObject();
    public final List<String> openedInApps = new ArrayList<>();
    public String email;
    public boolean pushRegistered;
    IterableConfig config;
    private final IterableInAppManager inAppManager = new IterableInAppManager();

    public static void initialize(Context context, String apiKey, IterableConfig config) {
        sInstance.config = config;
    }

    public static IterableApi getInstance() {
        return sInstance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void updateUser(JSONObject dataFields) {
        Iterator<String> keys = dataFields.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                userProfile.put(key, dataFields.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "updateUser", e);
        }
    }

    public void track(String eventName, JSONObject dataFields) {
        Log.d(TAG, "track " + eventName + " " + dataFields);
        trackedEvents.add(eventName);
    }

    public void trackInAppOpen(String messageId) {
        openedInApps.add(messageId);
    }

    public void registerForPush() {
        pushRegistered = true;
    }

    public void disablePush() {
        pushRegistered = false;
    }

    public IterableInAppManager getInAppManager() {
        return inAppManager;
    }
}
