/*
 * Keeps one shared object holding four lists of image cache names, one each for the sleep, growth,
 * feeding and diaper trackers, and stores it as a single JSON string under the shared-preference
 * key "image_tracker_detail". getInstance builds the object lazily from that string, or empty when
 * the key is absent. The tag and int lookups return the live lists, and the setters replace them.
 * Nothing is written back until saveImageTrackerProperty runs, which both tag-based setters call
 * every time.
 */
package com.jalbebex.framework.norlera.imagetracker;

import android.util.Log;

import com.google.gson.Gson;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;

import java.util.LinkedList;
import java.util.List;

public class ImageCacheNameList {

    /**
     * json instance
     */
    public static final Gson gson = new Gson();

    /**
     * Static and so also left out of the JSON; null before the first getInstance and again after
     * clearInstance.
     */
    private static ImageCacheNameList mInstance;

    private List<String> mSleepImageCacheNameList = new LinkedList<>();
    private List<String> mGrowthImageCacheNameList = new LinkedList<>();
    private List<String> mFeedingImageCacheNameList = new LinkedList<>();
    private List<String> mDiaperImageCacheNameList = new LinkedList<>();

    // Restores the lists saved in shared preferences, or starts with empty ones.
    public static ImageCacheNameList getInstance() {
        if (mInstance == null) {
            String data = SDKSharedPreferenceHelper.getInstance().getString("image_tracker_detail",
                    null);
            if (data != null) {
                // Gson builds the object through the private no-arg constructor, so a list field
                // missing from the stored JSON keeps its empty LinkedList default.
                mInstance = gson.fromJson(data, ImageCacheNameList.class);
            } else {
                mInstance = new ImageCacheNameList();
            }
        }

        return mInstance;
    }

    private ImageCacheNameList() {
    }

    /**
     * Returns the held list itself, so a caller's edits change this object but reach preferences
     * only on the next save; an unknown tag gives null, and a null tag throws NullPointerException
     * from the String switch.
     */
    public List<String> getListFromTag(String tagName) {
        switch (tagName) {
            case "hubble_baby_feeding_tracker":
                return mFeedingImageCacheNameList;
            case "hubble_baby_diaper_tracker":
                return mDiaperImageCacheNameList;
            case "hubble_baby_growth_tracker":
                return mGrowthImageCacheNameList;
            case "hubble_baby_sleep_tracker":
                return mSleepImageCacheNameList;
        }

        return null;
    }

    /**
     * Keeps the passed reference as is; an unknown tag changes no list but still re-saves the
     * current state.
     */
    public void setListFromTag(String tagName, List<String> list) {
        switch (tagName) {
            case "hubble_baby_feeding_tracker":
                setmFeedingImageCacheNameList(list);
                break;
            case "hubble_baby_diaper_tracker":
                setmDiaperImageCacheNameList(list);
                break;
            case "hubble_baby_growth_tracker":
                setmGrowthImageCacheNameList(list);
                break;
            case "hubble_baby_sleep_tracker":
                setmSleepImageCacheNameList(list);
                break;
        }

        saveImageTrackerProperty();
    }

    // 0 = sleep, 1 = growth, 2 = feeding, 3 = diaper
    public void setListFromTagType(int tagType, List<String> list) {
        // Any value outside 0 to 3, negatives included, falls to default and only re-saves the
        // unchanged lists.
        switch (tagType) {
            case 0:
                setmSleepImageCacheNameList(list);
                break;
            case 1:
                setmGrowthImageCacheNameList(list);
                break;
            case 2:
                setmFeedingImageCacheNameList(list);
                break;
            case 3:
                setmDiaperImageCacheNameList(list);
                break;
            default:
                break;
        }

        saveImageTrackerProperty();
    }

    // 0 = sleep, 1 = growth, 2 = feeding, 3 = diaper
    public List<String> getListFromTag(int tagType) {
        // Out-of-range values return null: 3 gives the diaper list, 4 gives null.
        switch (tagType) {
            case 0:
                return mSleepImageCacheNameList;
            case 1:
                return mGrowthImageCacheNameList;
            case 2:
                return mFeedingImageCacheNameList;
            case 3:
                return mDiaperImageCacheNameList;
            default:
                break;
        }

        return null;
    }

    public List<String> getmSleepImageCacheNameList() {
        return mSleepImageCacheNameList;
    }

    /**
     * These plain setters do not save; call saveImageTrackerProperty afterwards to persist the
     * change.
     */
    public void setmSleepImageCacheNameList(List<String> mSleepImageCacheNameList) {
        this.mSleepImageCacheNameList = mSleepImageCacheNameList;
    }

    public List<String> getmGrowthImageCacheNameList() {
        return mGrowthImageCacheNameList;
    }

    public void setmGrowthImageCacheNameList(List<String> mGrowthImageCacheNameList) {
        this.mGrowthImageCacheNameList = mGrowthImageCacheNameList;
    }

    public List<String> getmFeedingImageCacheNameList() {
        return mFeedingImageCacheNameList;
    }

    public void setmFeedingImageCacheNameList(List<String> mFeedingImageCacheNameList) {
        this.mFeedingImageCacheNameList = mFeedingImageCacheNameList;
    }

    public List<String> getmDiaperImageCacheNameList() {
        return mDiaperImageCacheNameList;
    }

    public void setmDiaperImageCacheNameList(List<String> mDiaperImageCacheNameList) {
        this.mDiaperImageCacheNameList = mDiaperImageCacheNameList;
    }

    public void saveImageTrackerProperty() {
        // This serializes this object, so an instance held from before clearInstance still
        // writes its own lists.
        String json = gson.toJson(this);
        Log.d("testFile", "data" + json);
        // Overwrites the whole stored value, so all four lists are written together each time.
        SDKSharedPreferenceHelper.getInstance().putString("image_tracker_detail", json);
    }

    /**
     * Only resets the cached reference; the stored JSON stays, so the next getInstance restores
     * the last saved lists from it.
     */
    public void clearInstance() {
        mInstance = null;
    }
}
