/*
 * Keeps in-memory feeding tracker state as a process-wide singleton, with maps keyed by a string
 * for the tracker type and for the left, right and bottle state, start time and duration. The
 * first getInstance call restores the whole object from JSON stored in shared preferences, or
 * starts with empty maps if nothing is stored. The setters and the reset helpers change only
 * memory; nothing is persisted until saveTrackerProperty writes the singleton back as JSON, which
 * reset also does after clearing. Getters return 0 for a key that was never set, so an absent
 * entry and a stored zero look the same to callers.
 */
package com.jalbebex.norlera.util;

import com.google.gson.Gson;
import com.jalbebex.util.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedingTrackerProperty {

    private static FeedingTrackerProperty mInstance;
    /**
     * Gson skips static fields by default, so only the ten instance maps go into and come out of
     * the stored JSON.
     */
    private static Gson gson = new Gson();
    /**
     * Holds the combined type per key: the left and right helpers below set 1 for left, 2 for
     * right and 3 for both, and the resets write 0.
     */
    private Map<String, Integer> mFeedingTrackerType = new HashMap<>();
    private Map<String, Integer> mFeedingTrackerStateLeft = new HashMap<>();
    private Map<String, Integer> mFeedingTrackerStateRight = new HashMap<>();
    private Map<String, Integer> mFeedingTrackerStateBottle = new HashMap<>();
    private Map<String, Long> mFeedingStartTimeLeft = new HashMap<>();
    private Map<String, Long> mFeedingStartTimeRight = new HashMap<>();
    private Map<String, Long> mFeedingStartTimeBottle = new HashMap<>();
    private Map<String, Long> mFeedingDurationLeft = new HashMap<>();
    private Map<String, Long> mFeedingDurationRight = new HashMap<>();
    private Map<String, Long> mFeedingDurationBottle = new HashMap<>();

    private FeedingTrackerProperty() {

    }

    /**
     * Synchronized, so that concurrent first calls load or create only one instance.
     */
    public synchronized static FeedingTrackerProperty getInstance() {

        if (mInstance == null) {
            String feedingTrackerProperty = SharedPrefUtil.getInstance().getString("feeding_tracker_detail", null);
            if (feedingTrackerProperty != null) {
                // The JSON string is parsed each time the process starts, since mInstance is not
                // kept across processes.
                mInstance = gson.fromJson(feedingTrackerProperty, FeedingTrackerProperty.class);
            } else {
                mInstance = new FeedingTrackerProperty();
            }
        }
        return mInstance;
    }

    public int getFeedingTrackerType(String key) {
        // The containsKey check matters because get returns null for a missing key, and unboxing
        // that null into the int return value would throw.
        if (mFeedingTrackerType.containsKey(key)) {
            return mFeedingTrackerType.get(key);
        }
        return 0;
    }

    public void setFeedingTrackerType(String key, int value) {

        mFeedingTrackerType.put(key, value);
    }

    public int getFeedingTrackerStateLeft(String key) {
        if (mFeedingTrackerStateLeft.containsKey(key)) {
            return mFeedingTrackerStateLeft.get(key);
        }
        return 0;
    }

    public void setFeedingTrackerStateLeft(String key, int value) {

        mFeedingTrackerStateLeft.put(key, value);
    }

    public int getFeedingTrackerStateRight(String key) {
        if (mFeedingTrackerStateRight.containsKey(key)) {
            return mFeedingTrackerStateRight.get(key);
        }
        return 0;
    }

    public void setFeedingTrackerStateRight(String key, int value) {

        mFeedingTrackerStateRight.put(key, value);
    }

    public int getFeedingTrackerStateBottle(String key) {
        if (mFeedingTrackerStateBottle.containsKey(key)) {
            return mFeedingTrackerStateBottle.get(key);
        }
        return 0;
    }

    public void setFeedingTrackerStateBottle(String key, int value) {

        mFeedingTrackerStateBottle.put(key, value);
    }

    public long getFeedingStartTimeLeft(String key) {
        if (mFeedingStartTimeLeft.containsKey(key)) {
            return mFeedingStartTimeLeft.get(key);
        }
        return 0;
    }

    public void setFeedingStartTimeLeft(String key, long value) {

        mFeedingStartTimeLeft.put(key, value);
    }

    public long getFeedingStartTimeRight(String key) {
        if (mFeedingStartTimeRight.containsKey(key)) {
            return mFeedingStartTimeRight.get(key);
        }
        return 0;
    }

    public void setFeedingStartTimeRight(String key, long value) {

        mFeedingStartTimeRight.put(key, value);
    }

    public long getFeedingStartTimeBottle(String key) {
        if (mFeedingStartTimeBottle.containsKey(key)) {
            return mFeedingStartTimeBottle.get(key);
        }
        return 0;
    }

    public void setFeedingStartTimeBottle(String key, long value) {

        mFeedingStartTimeBottle.put(key, value);
    }

    public long getFeedingDurationLeft(String key) {
        if (mFeedingDurationLeft.containsKey(key)) {
            return mFeedingDurationLeft.get(key);
        }
        return 0;
    }

    public void setFeedingDurationLeft(String key, long value) {

        mFeedingDurationLeft.put(key, value);
    }

    public long getFeedingDurationRight(String key) {
        if (mFeedingDurationRight.containsKey(key)) {
            return mFeedingDurationRight.get(key);
        }
        return 0;
    }

    public void setFeedingDurationRight(String key, long value) {

        mFeedingDurationRight.put(key, value);
    }

    public long getFeedingDurationBottle(String key) {
        if (mFeedingDurationBottle.containsKey(key)) {
            return mFeedingDurationBottle.get(key);
        }
        return 0;
    }

    public void setFeedingDurationBottle(String key, long value) {

        mFeedingDurationBottle.put(key, value);
    }

    /**
     * Merges "left" into the current type: 0 or 1 gives 1, while 2 or 3 gives 3. For example, a
     * key at type 2 moves to 3 after this call.
     */
    public void setTrackingTypeForLeft(String key) {
        int trackingType = getFeedingTrackerType(key);
        if (trackingType == 2 || trackingType == 3) {
            setFeedingTrackerType(key, 3);
        } else {
            setFeedingTrackerType(key, 1);
        }
    }

    /**
     * The mirror of the left case: 1 or 3 gives 3, while 0 or 2 gives 2.
     */
    public void setTrackingTypeForRight(String key) {
        int trackingType = getFeedingTrackerType(key);
        if (trackingType == 1 || trackingType == 3) {
            setFeedingTrackerType(key, 3);
        } else {
            setFeedingTrackerType(key, 2);
        }
    }

    /**
     * Entries are overwritten with 0 rather than removed, so the key stays in the maps and in the
     * saved JSON. The shared type is also set to 0, even if the other side was in use.
     */
    public void resetBottleCache(String key) {
        setFeedingStartTimeBottle(key, 0);
        setFeedingDurationBottle(key, 0);
        setFeedingTrackerStateBottle(key, 0);
        setFeedingTrackerType(key, 0);
    }

    public void resetLeftCache(String key) {

        setFeedingStartTimeLeft(key, 0);
        setFeedingDurationLeft(key, 0);
        setFeedingTrackerStateLeft(key, 0);
        setFeedingTrackerType(key, 0);
    }

    public void resetRightCache(String key) {
        setFeedingStartTimeRight(key, 0);
        setFeedingDurationRight(key, 0);
        setFeedingTrackerStateRight(key, 0);
        setFeedingTrackerType(key, 0);
    }

    public void saveTrackerProperty() {
        // Serializes the singleton from getInstance, so the call must follow the setters whose
        // changes are meant to persist.
        String json = gson.toJson(getInstance());
        SharedPrefUtil.getInstance().putString("feeding_tracker_detail", json);

    }

    /**
     * Clears every map and then saves right away, so the stored JSON is replaced by empty maps
     * too.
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
