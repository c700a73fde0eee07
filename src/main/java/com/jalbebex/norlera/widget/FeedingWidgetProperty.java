/*
 * Caches feeding-tracker state for each baby profile id: the tracker type, plus the state, start
 * time and duration for the left side, the right side and the bottle. One process-wide instance
 * holds it. The first getInstance call rebuilds that instance from JSON in shared preferences, and
 * the JSON is written back only by saveTrackerProperty or reset. The setters and resets change
 * memory only. Every getter returns 0 for a profile it has never seen.
 */
package com.jalbebex.norlera.widget;

import com.google.gson.Gson;
import com.jalbebex.util.SharedPrefUtil;
import com.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedingWidgetProperty {

    private static FeedingWidgetProperty mInstance = null;
    /**
     * Gson leaves static fields out by default, so only the ten maps reach the saved JSON.
     */
    private static Gson gson = new Gson();

    // Tracker type: 0 = not tracking, 1 = left, 2 = right, 3 = both
    private Map<String, Integer> mFeedingTrackerType;

    /**
     * Per-profile state codes for each feeding source; their meaning is set by callers, and 0 is
     * returned when a profile has no entry.
     */
    private Map<String, Integer> mFeedingTrackerStateLeft;
    private Map<String, Integer> mFeedingTrackerStateRight;
    private Map<String, Integer> mFeedingTrackerStateBottle;

    /**
     * Per-profile start times, whose units are set by the callers.
     */
    private Map<String, Long> mFeedingStartTimeLeft;
    private Map<String, Long> mFeedingStartTimeRight;
    private Map<String, Long> mFeedingStartTimeBottle;

    /**
     * Per-profile durations for each source, whose units are also set by the callers.
     */
    private Map<String, Long> mFeedingDurationLeft;
    private Map<String, Long> mFeedingDurationRight;
    private Map<String, Long> mFeedingDurationBottle;


    private FeedingWidgetProperty() {
        // Every map starts empty, so the getters never meet a null map on a fresh instance.
        mFeedingTrackerType = new HashMap<>();
        mFeedingTrackerStateLeft = new HashMap<>();
        mFeedingTrackerStateRight = new HashMap<>();
        mFeedingTrackerStateBottle = new HashMap<>();
        mFeedingStartTimeLeft = new HashMap<>();
        mFeedingStartTimeRight = new HashMap<>();
        mFeedingStartTimeBottle = new HashMap<>();
        mFeedingDurationLeft = new HashMap<>();
        mFeedingDurationRight = new HashMap<>();
        mFeedingDurationBottle = new HashMap<>();

    }

    public static synchronized FeedingWidgetProperty getInstance() {
        if (mInstance == null) {
            // A null result means nothing has been saved yet, so a new empty instance is built
            // instead.
            String details = SharedPrefUtil.getInstance().getString("feeding_widget_detail", null);
            if (details != null) {
                mInstance = gson.fromJson(details, FeedingWidgetProperty.class);
            } else {
                mInstance = new FeedingWidgetProperty();
            }
        }

        return mInstance;
    }

    public int getFeedingTrackerType(String profileId) {
        if (mFeedingTrackerType.containsKey(profileId)) {
            // The stored Integer is unboxed to int here.
            return mFeedingTrackerType.get(profileId);
        } else return 0;
    }

    public void setFeedingTrackerType(String profileId, int feedingTrackerType) {
        mFeedingTrackerType.put(profileId, feedingTrackerType);
    }

    public int getFeedingTrackerStateLeft(String profileId) {
        if (mFeedingTrackerStateLeft.containsKey(profileId)) {
            return mFeedingTrackerStateLeft.get(profileId);
        } else return 0;
    }

    public void setFeedingTrackerStateLeft(String profileId, int trackerState) {
        mFeedingTrackerStateLeft.put(profileId, trackerState);
    }

    public int getFeedingTrackerStateRight(String profileId) {
        if (mFeedingTrackerStateRight.containsKey(profileId)) {
            return mFeedingTrackerStateRight.get(profileId);
        } else return 0;
    }

    public void setFeedingTrackerStateRight(String profileId, int trackerState) {
        mFeedingTrackerStateRight.put(profileId, trackerState);
    }

    public int getFeedingTrackerStateBottle(String profileId) {
        if (mFeedingTrackerStateBottle.containsKey(profileId)) {
            return mFeedingTrackerStateBottle.get(profileId);
        } else return 0;
    }

    public void setFeedingTrackerStateBottle(String profileId, int trackerState) {
        mFeedingTrackerStateBottle.put(profileId, trackerState);
    }


    public long getFeedingStartTimeLeft(String profileId) {
        if (mFeedingStartTimeLeft.containsKey(profileId)) {
            LogUtil.d("testReboot","left start time  in map"+mFeedingStartTimeLeft.get(profileId));
            return mFeedingStartTimeLeft.get(profileId);
        } else return 0;
    }

    public void setFeedingStartTimeLeft(String profileId, long startTime) {
        LogUtil.d("testReboot","set left start time  in map"+startTime);
        mFeedingStartTimeLeft.put(profileId, startTime);
    }

    public long getFeedingStartTimeRight(String profileId) {
        if (mFeedingStartTimeRight.containsKey(profileId)) {
            return mFeedingStartTimeRight.get(profileId);
        } else return 0;
    }

    public void setFeedingStartTimeRight(String profileId, long startTime) {
        mFeedingStartTimeRight.put(profileId, startTime);
    }

    public long getFeedingStartTimeBottle(String profileId) {
        if (mFeedingStartTimeBottle.containsKey(profileId)) {
            return mFeedingStartTimeBottle.get(profileId);
        } else return 0;
    }

    public void setFeedingStartTimeBottle(String profileId, long startTime) {
        mFeedingStartTimeBottle.put(profileId, startTime);
    }

    public long getFeedingDurationLeft(String profileId) {
        if (mFeedingDurationLeft.containsKey(profileId)) {
            return mFeedingDurationLeft.get(profileId);
        } else return 0;
    }

    public void setFeedingDurationLeft(String profileId, long duration) {
        mFeedingDurationLeft.put(profileId, duration);
    }

    public long getFeedingDurationRight(String profileId) {
        if (mFeedingDurationRight.containsKey(profileId)) {
            return mFeedingDurationRight.get(profileId);
        } else return 0;
    }

    public void setFeedingDurationRight(String profileId, long duration) {
        mFeedingDurationRight.put(profileId, duration);
    }

    public long getFeedingDurationBottle(String profileId) {
        if (mFeedingDurationBottle.containsKey(profileId)) {
            return mFeedingDurationBottle.get(profileId);
        } else return 0;
    }

    public void setFeedingDurationBottle(String profileId, long duration) {
        mFeedingDurationBottle.put(profileId, duration);
    }

    public void setTrackingTypeForLeft(String profileId) {
        int lastSeenType = getFeedingTrackerType(profileId);
        // Left joins a side that is already tracking. Starting from 2 or 3 the type becomes 3, and
        // starting from 0 or 1 it becomes 1.
        if (lastSeenType == 2 || lastSeenType == 3) {
            setFeedingTrackerType(profileId, 3);

        } else {
            setFeedingTrackerType(profileId, 1);
        }

    }

    public void setTrackingTypeForRight(String profileId) {
        int lastSeenType = getFeedingTrackerType(profileId);
        // Mirrors the left case: 1 or 3 becomes 3, and 0 or 2 becomes 2.
        if (lastSeenType == 1 || lastSeenType == 3) {
            setFeedingTrackerType(profileId, 3);
        } else {
            setFeedingTrackerType(profileId, 2);
        }

    }


    public void resetBottleCache(String profileId) {
        setFeedingStartTimeBottle(profileId, 0);
        setFeedingDurationBottle(profileId, 0);
        setFeedingTrackerStateBottle(profileId, 0);
        // The shared tracker type is set to 0 whatever side it held, not only bottle.
        setFeedingTrackerType(profileId, 0);

    }

    public void resetLeftCache(String profileId) {
        setFeedingStartTimeLeft(profileId, 0);
        setFeedingDurationLeft(profileId, 0);
        setFeedingTrackerStateLeft(profileId, 0);
        // Sets the type to 0 even if it was 3 because the right side was also tracking.
        setFeedingTrackerType(profileId,0);


    }

    public void resetRightCache(String profileId) {
        setFeedingStartTimeRight(profileId, 0);
        setFeedingDurationRight(profileId, 0);
        setFeedingTrackerStateRight(profileId, 0);
        // As with left, the type is zeroed even if the left side was also tracking.
        setFeedingTrackerType(profileId, 0);


    }

    public void saveTrackerProperty() {
        // Serializes the shared instance from getInstance() and replaces the whole stored JSON
        // string.
        String details = gson.toJson(getInstance());
        SharedPrefUtil.getInstance().putString("feeding_widget_detail", details);
    }

    /**
     * Clears every profile's entries and saves at once, unlike the setters, which only change
     * memory.
     */
    public void reset() {
        mFeedingTrackerType.clear();
        mFeedingTrackerStateLeft.clear();
        mFeedingTrackerStateRight.clear();
        mFeedingTrackerStateBottle.clear();
        mFeedingStartTimeLeft.clear();
        mFeedingStartTimeRight.clear();
        mFeedingStartTimeBottle.clear();
        mFeedingDurationLeft.clear();
        mFeedingDurationRight.clear();
        mFeedingDurationBottle.clear();
        saveTrackerProperty();
    }
}
