package com.jalbebex.norlera.sleep;

import com.jalbebex.framework.norlera.sleeptracker.SleepData;
import com.jalbebex.framework.norlera.sleeptracker.SleepUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Caches the sleep data for respective babies
 */
public class SleepDataCache {

    /**
     * Shared key patterns for a day (yyyyMMdd) and a month (yyyyMM). The English locale keeps the
     * digits the same whatever the device language is.
     */
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat monthDateFormat = new SimpleDateFormat("yyyyMM", Locale.ENGLISH);

    private static SleepDataCache mSleepDataCache;

    /**
     * One list per profile ID. Lists are stored by reference, and later calls change them in
     * place.
     */
    private Map<String, List<SleepData>> mSleepDataMap = new HashMap<>();

    /**
     * The instance is created lazily. Only creation is synchronized; access to the map is not.
     */
    public static synchronized SleepDataCache getInstance() {
        if (mSleepDataCache == null) {
            mSleepDataCache = new SleepDataCache();
        }
        return mSleepDataCache;
    }

    /**
     * Gets the sleep data list from cache.
     *
     * @param pProfileID baby id
     * @return sleep data list
     */
    public List<SleepData> getSleepDataList(String pProfileID) {
        // Returns null when nothing is cached for the profile, so callers must handle null.
        if (mSleepDataMap.containsKey(pProfileID)) {
            return mSleepDataMap.get(pProfileID);
        }
        return null;
    }

    /**
     * Update the sleep data list into cache
     *
     * @param pProfileID baby id
     * @param pNewList   sleep data list
     */
    public void setSleepDataList(String pProfileID, List<SleepData> pNewList) {
        // Appends to the stored list instead of replacing it, so passing the same data twice
        // stores each entry twice. The new list is stored as-is only when no list exists or the
        // stored one is null.
        if (mSleepDataMap.containsKey(pProfileID)) {
            List<SleepData> currentList = mSleepDataMap.get(pProfileID);
            if (currentList != null) {
                currentList.addAll(pNewList);
                pNewList = currentList;
            }
            mSleepDataMap.put(pProfileID, pNewList);
        } else {
            mSleepDataMap.put(pProfileID, pNewList);
        }
    }

    /**
     * Update the sleep data
     *
     * @param pProfileID     baby id
     * @param pUpdateSleepData sleep data
     */
    public void updateSleepData(String pProfileID, SleepData pUpdateSleepData) {
        // Replaces every entry with a matching sleep date. An entry with no match is never
        // appended, and an unknown profile is left untouched.
        if (mSleepDataMap.containsKey(pProfileID)) {
            List<SleepData> sleepDataList = mSleepDataMap.get(pProfileID);
            if (sleepDataList != null) {
                for (int index = 0; index < sleepDataList.size(); index++) {
                    if (sleepDataList.get(index).getSleepDate() == pUpdateSleepData.getSleepDate()) {
                        sleepDataList.set(index, pUpdateSleepData);
                    }
                }
            }
            mSleepDataMap.put(pProfileID, sleepDataList);
        }
    }

    /**
     * Clears the sleep list
     *
     * @param pProfileID baby  id
     */
    public void clearSleepList(String pProfileID) {
        if (mSleepDataMap.containsKey(pProfileID)) {
            mSleepDataMap.remove(pProfileID);
        }
    }

    /**
     * Gets the sleep data for specific date
     *
     * @param pProfileID baby id
     * @param pDate      date
     * @return sleep data for date
     */
    public SleepData getSleepDataForDate(String pProfileID, int pDate) {
        // Null when the profile has no cached list; otherwise SleepUtil does the lookup.
        if (mSleepDataMap.containsKey(pProfileID)) {
            return SleepUtil.getSleepDataForDate(mSleepDataMap.get(pProfileID), pDate);
        }
        return null;
    }
}
