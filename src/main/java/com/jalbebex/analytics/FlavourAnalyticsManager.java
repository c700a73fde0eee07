package com.jalbebex.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The flavour's analytics back end under HubbleAnalyticsManager. No analytics service is wired
 * into this build, so it records each event, screen and user property here and in the log.
 */
public class FlavourAnalyticsManager {

    private static final String TAG = "Analytics";
    private static final int MAX_EVENTS = 200;

    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());
    private String mUserId;

    protected void initAnalyticsContext(Context context) {
        Log.d(TAG, "analytics for " + context.getPackageName());
    }

    protected void logEvent(String name, Bundle params) {
        record(name + (params == null ? "" : " " + params));
    }

    protected void setCurrentScreen(Activity activity, String screenName) {
        record("screen " + screenName);
    }

    protected void setUserId(String userId) {
        mUserId = userId;
        record("user " + userId);
    }

    protected void setUserTypeProperty(String userType) {
        record("user_type " + userType);
    }

    protected void setUserPlanProperty(String userPlan) {
        record("user_plan " + userPlan);
    }

    /** The events recorded so far, oldest first. */
    public List<String> getRecordedEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public String getUserId() {
        return mUserId;
    }

    private void record(String event) {
        Log.d(TAG, event);
        synchronized (mEvents) {
            if (mEvents.size() == MAX_EVENTS) mEvents.remove(0);
            mEvents.add(event);
        }
    }
}
