/*
 * Records, edits and deletes a baby's sleep intervals as per-day records. Each SleepData holds,
 * for one profile and one day key, a 1440-slot minute array where 3 marks sleep and 1 fills the
 * rest, plus a JSON list of SleepMetaData entries. The public entry points turn second timestamps
 * into day keys with SleepUtil.getUTCForMidnite and read the current day record from
 * SleepDataCache. They patch the array and metadata, then persist through SleepViewModel with
 * addSleepData or addSleepDataForDifferentDate, which report the result to a SleepDataAddListener.
 * An interval crossing midnight is split into a start-day tail and an end-day head, saved in that
 * order.
 */
package com.jalbebex.norlera.sleep;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbebex.HubbleApplication;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileNameIdData;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileRepository;
import com.jalbebex.framework.norlera.sleeptracker.SleepData;
import com.jalbebex.framework.norlera.sleeptracker.SleepMetaData;
import com.jalbebex.framework.norlera.sleeptracker.SleepUtil;
import com.jalbebex.framework.norlera.sleeptracker.SleepViewModel;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.util.SharedPrefUtil;
import com.util.LogUtil;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SleepTrackerUtil {

    /**
     * Constant links to age-specific sleep schedule pages, one for each month from 3 to 11, plus
     * toddler and newborn.
     */
    public static final String SLEEP_URL_3_MONTH = "https://babysleepsite.com/schedules/3-month-old-baby-sleep-and-feeding-schedule";
    public static final String SLEEP_URL_4_MONTH = "https://babysleepsite.com/schedules/4-month-old-schedule";
    public static final String SLEEP_URL_5_MONTH = "https://babysleepsite.com/schedules/5-month-old-baby-schedule";
    public static final String SLEEP_URL_6_MONTH = "https://babysleepsite.com/schedules/6-month-old-baby-schedule";
    public static final String SLEEP_URL_7_MONTH = "https://babysleepsite.com/schedules/7-month-old-baby-schedule";
    public static final String SLEEP_URL_8_MONTH = "https://babysleepsite.com/schedules/8-month-old-baby-schedule";
    public static final String SLEEP_URL_9_MONTH = "https://babysleepsite.com/schedules/9-month-old-baby-schedule";
    public static final String SLEEP_URL_10_MONTH = "https://babysleepsite.com/schedules/10-month-old-schedule";
    public static final String SLEEP_URL_11_MONTH = "https://babysleepsite.com/schedules/11-month-old-schedule/";
    public static final String SLEEP_URL_TODDLER = "https://babysleepsite.com/schedules/toddler-schedule/";
    public static final String SLEEP_URL_NEW_BORN = "https://babysleepsite.com/schedules/newborn-sleep-feeding-schedule";

    /**
     * Select which part of a day array setByteArray and resetByteArray touch: from after the start
     * to the end of the day, from the start of the day through the end, or between the two within
     * one day.
     */
    public static final int START_DATE = 1;
    public static final int END_DATE = 2;
    public static final int SAME_DATE = 3;

    //add or update sleep data
    public static void addUpdateSleepData(String profileId, int startTimestamp, int endTimeStamp, float quality, String notes, SleepViewModel sleepViewModel, LifecycleOwner lifecycleOwner, SleepDataAddListener sleepDataAddUpdateListener) {
        //1. Find UTC for start and end timestamp
        int startDateUTC = NorleRaUtil.dateToEpoch(new Date(startTimestamp * 1000L));
        // Inputs are in seconds. Multiplying by 1000L in long avoids int overflow before the Date
        // is built, and NorleRaUtil.dateToEpoch turns the result back into an int.
        int endDateUTC = NorleRaUtil.dateToEpoch(new Date(endTimeStamp * 1000L));

        //2. Find 12:00 AM for start and end timestamp
        int startAdjustedTimeStamp = SleepUtil.getUTCForMidnite(startDateUTC * 1000L);
        // The two day keys decide whether the interval stays within one day. The key is also the
        // origin for minute indexes, so index = (timestamp - key) / 60.
        int endAdjustedTimeStamp = SleepUtil.getUTCForMidnite(endDateUTC * 1000L);

        // Same day: one record is patched and its metadata list gains the new entry. Example:
        // 21:00 to 23:30 gives start index 1260 and end index 1410, so minutes 1261 to 1410 become
        // 3.
        if (startAdjustedTimeStamp == endAdjustedTimeStamp) {
            //3. create byte array and sleep data object
            byte byteArray[] = setByteArray(profileId, startAdjustedTimeStamp, startDateUTC, endDateUTC, SAME_DATE);
            Log.d("sleepbyte", "ByteArray " + Arrays.toString(byteArray));
            // The record is keyed by profile and day key. addSleepData later looks the same key up
            // in the cache to choose between insert and update.
            SleepData sleepData = new SleepData(profileId, startAdjustedTimeStamp, byteArray);
            // Empty or null notes are replaced with a fixed placeholder text before being stored.
            sleepData.setSleepMetaDataString(createSleepMetadataList(profileId, startAdjustedTimeStamp, startDateUTC, endDateUTC, quality, TextUtils.isEmpty(notes) ? "null" : notes));
            //add or update sleep trackerItem
            addSleepData(sleepData, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
        } else {
            //date changes here
            //4. create byte array and sleep data object for both dates.
            byte byteArrayForStartDate[] = setByteArray(profileId, startAdjustedTimeStamp, startDateUTC, endDateUTC, START_DATE);
            // Crossing midnight: the start day gets 3 from the minute after the start to the end
            // of its array, and the end day gets 3 from index 0 through the end minute. Example:
            // 23:00 to 06:30 marks start-day indexes 1381 to 1439 and end-day indexes 0 to 390.
            byte byteArrayForEndDate[] = setByteArray(profileId, endAdjustedTimeStamp, startDateUTC, endDateUTC, END_DATE);

            SleepData sleepDataOfStartDate = new SleepData(profileId, startAdjustedTimeStamp, byteArrayForStartDate);
            // Only the start day's metadata gains the new entry. The entry lives under the day it
            // began, which is where updateSleepMetadata, removeSleepMetadata and
            // getSleepDataFromMetaData look for it.
            sleepDataOfStartDate.setSleepMetaDataString(createSleepMetadataList(profileId, startAdjustedTimeStamp, startDateUTC, endDateUTC, quality, TextUtils.isEmpty(notes) ? "nill" : notes));

            SleepData sleepDataOfEndDate = new SleepData(profileId, endAdjustedTimeStamp, byteArrayForEndDate);
            //check if sleep data already exists for end date, if yes, assign meta data of end date to sleep data to avoid loss of meta data.
            SleepData existingSleepData = SleepDataCache.getInstance().getSleepDataForDate(profileId, endAdjustedTimeStamp);
            // The end day keeps whatever entries it already had. A fresh end-day record gets an
            // empty JSON list so its metadata string is not null.
            if (existingSleepData != null) {
                sleepDataOfEndDate.setSleepMetaDataString(existingSleepData.getSleepMetaDataString());
            } else {
                sleepDataOfEndDate.setSleepMetaDataString(createEmptySleepMetadataList());
            }

            // The start day is saved first, and the end day only after that save reports success.
            addSleepDataForDifferentDate(sleepDataOfStartDate, sleepDataOfEndDate, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
        }
    }

    //Edit existing data
    public static void editSleepData(String profileId, SleepMetaData sleepMetaData, int newStartTimestamp, int newEndTimeStamp, SleepViewModel sleepViewModel, LifecycleOwner lifecycleOwner, SleepDataAddListener sleepDataAddUpdateListener) {
        //1. Fetch Old sleep timestamp
        int oldStartTimeStamp = sleepMetaData.getStartEpochValue();
        // The old bounds come from the stored metadata entry, in seconds, the same units as the
        // new bounds passed in.
        int oldEndTimestamp = sleepMetaData.getEndEpochValue();

        //2. Find old 12:00 AM for start and end timestamp
        int oldStartAdjustedTimeStamp = SleepUtil.getUTCForMidnite(oldStartTimeStamp * 1000L);
        int oldEndAdjustedTimeStamp = SleepUtil.getUTCForMidnite(oldEndTimestamp * 1000L);

        //3. Find new 12: 00 AM for new start and end time
        int newStartAdjustedTimeStamp = SleepUtil.getUTCForMidnite(newStartTimestamp * 1000L);
        // The new day keys are only compared with the old ones to decide which records to save.
        // This method never writes the new interval's minutes or metadata itself.
        int newEndAdjustedTimeStamp = SleepUtil.getUTCForMidnite(newEndTimeStamp * 1000L);

        //Fetch sleep data for start date
        SleepData sleepDataForStartDate = SleepDataCache.getInstance().getSleepDataForDate(profileId, oldStartAdjustedTimeStamp);
        //remove old sleep meta data from sleep meta data string
        removeSleepMetadata(sleepDataForStartDate, sleepMetaData);

        // Only the start-day record has the old entry removed, matching where addUpdateSleepData
        // stored it. On a single old day, the minutes after the old start through the old end go
        // back to 1, and resetSleepData puts the patched record back into the cache.
        if (oldStartAdjustedTimeStamp == oldEndAdjustedTimeStamp) {
            //fill 1's to the same byte array at old index
            resetSleepData(profileId, sleepDataForStartDate, oldStartAdjustedTimeStamp, oldStartTimeStamp, oldEndTimestamp, SAME_DATE);


            // If the start key moved by at least one day (86400 seconds), the cleared old day is
            // persisted now. Otherwise only the cached copy changes, and the listener is told
            // success at once.
            if (Math.abs(newStartAdjustedTimeStamp - oldStartAdjustedTimeStamp) >= (24 * 60 * 60)) {
                //start date moves to a different day, save the cleared old day
                addSleepData(sleepDataForStartDate, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
            } else {
                //date remains same, only time changes
                sleepDataAddUpdateListener.onSleepDataAddUpdate(true);
            }

        } else {
            //old date is different, we need to modify byte array for both days
            //fetch 2 byte arrays for start and end date separately
            SleepData sleepDataForEndDate = SleepDataCache.getInstance().getSleepDataForDate(profileId, oldEndAdjustedTimeStamp);

            //update byte array
            resetSleepData(profileId, sleepDataForStartDate, oldStartAdjustedTimeStamp, oldStartTimeStamp, oldEndTimestamp, START_DATE);
            //update byte array
            resetSleepData(profileId, sleepDataForEndDate, oldEndAdjustedTimeStamp, oldStartTimeStamp, oldEndTimestamp, END_DATE);

            // Each day is saved only if its key moved by at least 86400 seconds. Example: a start
            // key moved by 86400 with the end key unchanged saves only the start day, while both
            // unchanged falls through to an immediate success callback.
            if (Math.abs(newStartAdjustedTimeStamp - oldStartAdjustedTimeStamp) >= (24 * 60 * 60) && Math.abs(newEndAdjustedTimeStamp - oldEndAdjustedTimeStamp) >= (24 * 60 * 60)) {
                //Both date changes to different date
                //add this data to sleep_data table
                addSleepDataForDifferentDate(sleepDataForStartDate, sleepDataForEndDate, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
            } else if (Math.abs(newStartAdjustedTimeStamp - oldStartAdjustedTimeStamp) >= (24 * 60 * 60) && Math.abs(newEndAdjustedTimeStamp - oldEndAdjustedTimeStamp) <= (24 * 60 * 60)) {
                //start date changes to different date
                //save only the start date data
                addSleepData(sleepDataForStartDate, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
            } else if (Math.abs(newStartAdjustedTimeStamp - oldStartAdjustedTimeStamp) <= (24 * 60 * 60) && Math.abs(newEndAdjustedTimeStamp - oldEndAdjustedTimeStamp) >= (24 * 60 * 60)) {
                //end date changes to different date
                //save only the end date data
                addSleepData(sleepDataForEndDate, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
            } else {
                //both dates doesn't change, only timestamps changes.
                sleepDataAddUpdateListener.onSleepDataAddUpdate(true);
            }
        }
    }

    //delete single instance sleep meta data, and remove data from overall sleep data
    public static void deleteSleepData(String profileId, SleepMetaData sleepMetaData, SleepViewModel sleepViewModel, LifecycleOwner lifecycleOwner, SleepDataAddListener sleepDataAddUpdateListener) {
        //1. Fetch Old sleep timestamp
        int oldStartTimeStamp = sleepMetaData.getStartEpochValue();
        // Delete mirrors edit but always persists. The entry is removed from the start day's
        // metadata, the old minutes are reset to 1, and the one or two affected records are saved.
        int oldEndTimestamp = sleepMetaData.getEndEpochValue();

        //2. Find old 12:00 AM for start and end timestamp
        int oldStartAdjustedTimeStamp = SleepUtil.getUTCForMidnite(oldStartTimeStamp * 1000L);
        int oldEndAdjustedTimeStamp = SleepUtil.getUTCForMidnite(oldEndTimestamp * 1000L);

        //Fetch sleep data for start date
        SleepData sleepDataForStartDate = SleepDataCache.getInstance().getSleepDataForDate(profileId, oldStartAdjustedTimeStamp);
        //remove old sleep meta data from sleep meta data string
        removeSleepMetadata(sleepDataForStartDate, sleepMetaData);

        // resetByteArray is called directly here, without the SleepDataCache.updateSleepData step
        // that editSleepData performs through resetSleepData.
        if (oldStartAdjustedTimeStamp == oldEndAdjustedTimeStamp) {
            //Same start and end date
            //edit byte array -> set 1
            resetByteArray(sleepDataForStartDate, oldStartAdjustedTimeStamp, oldStartTimeStamp, oldEndTimestamp, SAME_DATE);
            //update sleep trackerItem
            addSleepData(sleepDataForStartDate, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
        } else {
            //old date is different, we need to modify byte array for both days
            //fetch 2 byte arrays for start and end date separately
            SleepData sleepDataForEndDate = SleepDataCache.getInstance().getSleepDataForDate(profileId, oldEndAdjustedTimeStamp);

            //update byte array
            resetByteArray(sleepDataForStartDate, oldStartAdjustedTimeStamp, oldStartTimeStamp, oldEndTimestamp, START_DATE);
            //update byte array
            resetByteArray(sleepDataForEndDate, oldEndAdjustedTimeStamp, oldEndAdjustedTimeStamp, oldEndTimestamp, END_DATE);
            //add this data to sleep_data table
            addSleepDataForDifferentDate(sleepDataForStartDate, sleepDataForEndDate, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
        }
    }

    /**
     * Chooses update or insert by whether the cache already holds a record for this profile and
     * day. Only the insert path sets the enable_sleep_feedback preference. The listener receives
     * the boolean emitted by the view model call, observed with lifecycleOwner.
     */
    public static void addSleepData(SleepData sleepData, SleepViewModel sleepViewModel, LifecycleOwner lifecycleOwner, SleepDataAddListener sleepDataAddUpdateListener) {
        SleepData existingSleepData = SleepDataCache.getInstance().getSleepDataForDate(sleepData.getProfileId(), sleepData.getSleepDate());
        if (existingSleepData != null) {
            //update
            sleepViewModel.updateSleepItem(sleepData).observe(lifecycleOwner, success -> sleepDataAddUpdateListener.onSleepDataAddUpdate(success));
        } else {
            //start flow of feedback for sleep
            SharedPrefUtil.getInstance().putBoolean("enable_sleep_feedback", true);
            //add
            sleepViewModel.addSleepItem(sleepData).observe(lifecycleOwner, success -> sleepDataAddUpdateListener.onSleepDataAddUpdate(success));
        }
    }

    /**
     * Chains two saves. The start-day record is inserted or updated first, and its result goes to
     * addSleepDataForEndDate, so the end day is never written if the start-day save fails. Here
     * the enable_sleep_feedback flag is set on the start day's update path.
     */
    public static void addSleepDataForDifferentDate(SleepData sleepDataOfStartDate, SleepData sleepDataOfEndDate, SleepViewModel sleepViewModel, LifecycleOwner lifecycleOwner, SleepDataAddListener sleepDataAddUpdateListener) {
        //First save start date value. Once it success, we will do for end date
        SleepData existingStartSleepData = SleepDataCache.getInstance().getSleepDataForDate(sleepDataOfStartDate.getProfileId(), sleepDataOfStartDate.getSleepDate());
        if (existingStartSleepData != null) {
            //start flow of feedback for sleep
            SharedPrefUtil.getInstance().putBoolean("enable_sleep_feedback", true);
            //update
            sleepViewModel.updateSleepItem(sleepDataOfStartDate).observe(lifecycleOwner, success -> {
                addSleepDataForEndDate(success, sleepDataOfEndDate, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
            });
        } else {
            //add
            sleepViewModel.addSleepItem(sleepDataOfStartDate).observe(lifecycleOwner, success -> {
                addSleepDataForEndDate(success, sleepDataOfEndDate, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
            });
        }
    }

    /**
     * On success the end-day record goes through addSleepData, whose own insert-or-update result
     * reaches the listener. On failure the listener gets false once and the end day is left
     * untouched.
     */
    public static void addSleepDataForEndDate(boolean success, SleepData sleepDataOfEndDate, SleepViewModel sleepViewModel, LifecycleOwner lifecycleOwner, SleepDataAddListener sleepDataAddUpdateListener) {
        if (success) {
            addSleepData(sleepDataOfEndDate, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
        } else {
            sleepDataAddUpdateListener.onSleepDataAddUpdate(false);
        }
    }


    /**
     * Builds the new entry with duration = end minus start in seconds, for example start 1000 and
     * end 4600 gives 3600. It appends the entry to the day's cached list, or to a new list if
     * there is no record or the string parses to null, and returns the whole list as JSON. An
     * entry with the same start as an existing one is appended again, not replaced.
     */
    public static String createSleepMetadataList(String profileId, int adjustedTimestamp, int startTimestampUTC, int endTimestampUTC, float quality, String notes) {
        List<SleepMetaData> sleepMetaDataList = new ArrayList<>();
        SleepMetaData sleepMetaData = new SleepMetaData(startTimestampUTC, endTimestampUTC, endTimestampUTC - startTimestampUTC, quality, notes);
        //check if sleep data already available or not
        SleepData existingSleepData = SleepDataCache.getInstance().getSleepDataForDate(profileId, adjustedTimestamp);
        if (existingSleepData != null) {
            //non-null, update string
            sleepMetaDataList = getSleepMetaDataListFromString(existingSleepData.getSleepMetaDataString());
            if (sleepMetaDataList == null) {
                sleepMetaDataList = new ArrayList<>();
            }
        }
        sleepMetaDataList.add(sleepMetaData);
        return getSleepMetaDataStringFromList(sleepMetaDataList);
    }

    /**
     * Serialises an empty list, giving the JSON text of an empty array rather than null.
     */
    public static String createEmptySleepMetadataList() {
        List<SleepMetaData> sleepMetaDataList = new ArrayList<>();
        return getSleepMetaDataStringFromList(sleepMetaDataList);
    }

    /**
     * Finds the entry by its start second in the record of the day the sleep began. Notes are
     * replaced only when non-empty, and quality is always set. If the day record or the entry is
     * missing, nothing is saved and the listener is never called.
     */
    public static void updateSleepMetadata(String profileId, SleepMetaData oldSleepMetaData, float quality, String notes, SleepViewModel sleepViewModel, LifecycleOwner lifecycleOwner, SleepDataAddListener sleepDataAddUpdateListener) {
        int adjustedTimestamp = SleepUtil.getUTCForMidnite(oldSleepMetaData.getStartEpochValue() * 1000L);
        SleepData existingSleepData = SleepDataCache.getInstance().getSleepDataForDate(profileId, adjustedTimestamp);
        if (existingSleepData != null) {
            List<SleepMetaData> sleepMetaDataList = getSleepMetaDataListFromString(existingSleepData.getSleepMetaDataString());
            //iterate sleep meta data list to find out old sleep metadata
            if (sleepMetaDataList != null && sleepMetaDataList.size() > 0) {
                for (int indx = 0; indx < sleepMetaDataList.size(); indx++) {
                    // The start second is the identity of an entry; the first match wins.
                    if (sleepMetaDataList.get(indx).getStartEpochValue() == oldSleepMetaData.getStartEpochValue()) {
                        SleepMetaData sleepMetaDataToUpdate = sleepMetaDataList.get(indx);
                        if (!TextUtils.isEmpty(notes)) {
                            sleepMetaDataToUpdate.setNotes(notes);
                        }
                        sleepMetaDataToUpdate.setSleepQuality(quality);
                        sleepMetaDataList.set(indx, sleepMetaDataToUpdate);
                        existingSleepData.setSleepMetaDataString(getSleepMetaDataStringFromList(sleepMetaDataList));
                        //now start update flow
                        addSleepData(existingSleepData, sleepViewModel, lifecycleOwner, sleepDataAddUpdateListener);
                        break;
                    }
                }
            }
        }

    }

    /**
     * The TypeToken gives Gson the generic List<SleepMetaData> type, and reading uses the same
     * type, so JSON written here parses back into the same list shape.
     */
    public static String getSleepMetaDataStringFromList(List<SleepMetaData> sleepData) {
        Type listType = new TypeToken<List<SleepMetaData>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.toJson(sleepData, listType);
    }

    /**
     * A null string yields null instead of a list, which is why callers such as
     * createSleepMetadataList and removeSleepMetadata check the result for null.
     */
    public static List<SleepMetaData> getSleepMetaDataListFromString(String sleepDataString) {
        List<SleepMetaData> sleepMetaDataList = null;
        if (sleepDataString != null) {
            Type listType = new TypeToken<List<SleepMetaData>>() {
            }.getType();
            Gson gson = new Gson();
            sleepMetaDataList = gson.fromJson(sleepDataString, listType);
        }
        return sleepMetaDataList;
    }

    /**
     * Finds the record an entry belongs to by the day key of its start, the same key used when the
     * entry was stored.
     */
    public static SleepData getSleepDataFromMetaData(String profileId, SleepMetaData sleepMetaData) {
        int adjustedTimestamp = SleepUtil.getUTCForMidnite(sleepMetaData.getStartEpochValue() * 1000L);
        //fetch exact object
        return SleepDataCache.getInstance().getSleepDataForDate(profileId, adjustedTimestamp);
    }


    /**
     * Returns the cached day's array when a record exists. Otherwise it returns a new 1440-slot
     * array filled with 1, one slot per minute of the day.
     */
    public static byte[] getByteArrayForTime(String profileId, int adjustedTimestamp) {
        SleepData sleepData = SleepDataCache.getInstance().getSleepDataForDate(profileId, adjustedTimestamp);
        byte byteArray[] = new byte[1440];
        if (sleepData != null) {
            byteArray = sleepData.getSleepData();
            Log.d("sleepbyte", "existing byte array" + Arrays.toString(byteArray));
        } else {
            Arrays.fill(byteArray, (byte) 1);
            Log.d("sleepbyte", "new byte array" + Arrays.toString(byteArray));
        }
        return byteArray;
    }

    /**
     * Marks sleep minutes with 3 on the array from getByteArrayForTime. Indexes are (timestamp -
     * dayKey) / 60 in integer division, and filling begins at the index after the start minute, so
     * a start at 22:30 (index 1350) marks from 1351. An unrecognised type returns null.
     */
    public static byte[] setByteArray(String profileId, int adjustedTimestamp, int startTimestamp, int endTimestamp, int type) {
        byte byteArray[] = null;
        switch (type) {
            case START_DATE:
                byteArray = getByteArrayForTime(profileId, adjustedTimestamp);
                int indexStart = (startTimestamp - adjustedTimestamp) / 60;
                // The fill bound is exclusive, so 1440 reaches the last minute, index 1439.
                Arrays.fill(byteArray, indexStart + 1, 1440, (byte) 3);
                LogUtil.d("sleepbyte", " indexStart " + indexStart);
                break;

            case END_DATE:
                byteArray = getByteArrayForTime(profileId, adjustedTimestamp);
                int indexEnd = (endTimestamp - adjustedTimestamp) / 60;
                LogUtil.d("sleepbyte", " indexEnd " + indexEnd);
                // indexEnd + 1 as the exclusive bound includes the end minute itself, so an end at
                // 06:30 marks indexes 0 to 390.
                Arrays.fill(byteArray, 0, indexEnd + 1, (byte) 3);
                break;

            case SAME_DATE:
                byteArray = getByteArrayForTime(profileId, adjustedTimestamp);
                int indexStartValue = (startTimestamp - adjustedTimestamp) / 60;
                int indexEndValue = (endTimestamp - adjustedTimestamp) / 60;
                LogUtil.d("sleepbyte", " indexStart " + indexStartValue + " indexEnd " + indexEndValue);
                // Example: 13:00 to 14:00 gives indexes 780 and 840 and marks 781 to 840. Equal
                // start and end minutes mark nothing, and a start minute after the end minute
                // makes Arrays.fill throw IllegalArgumentException.
                Arrays.fill(byteArray, indexStartValue + 1, indexEndValue + 1, (byte) 3);
                break;
        }
        return byteArray;
    }

    /**
     * Reverses setByteArray with the same index ranges, writing 1 instead of 3, so it clears
     * exactly an interval marked with the same bounds. A null record is ignored, and the patched
     * array is set back on the record.
     */
    public static void resetByteArray(SleepData sleepData, int adjustedTimestamp, int oldStartTimestamp, int oldEndTimestamp, int type) {
        if (sleepData != null) {
            byte byteArray[] = sleepData.getSleepData();
            switch (type) {
                case START_DATE:
                    Log.d("sleepbyte", " the byte array before" + Arrays.toString(byteArray));
                    int indexStart = (oldStartTimestamp - adjustedTimestamp) / 60;
                    Arrays.fill(byteArray, indexStart + 1, 1440, (byte) 1);
                    Log.d("sleepbyte", " the byte array after" + Arrays.toString(byteArray));
                    break;

                case END_DATE:
                    Log.d("sleepbyte", " the byte array before" + Arrays.toString(byteArray));
                    int indexEnd = (oldEndTimestamp - adjustedTimestamp) / 60;
                    Arrays.fill(byteArray, 0, indexEnd + 1, (byte) 1);
                    Log.d("sleepbyte", " the byte array after" + Arrays.toString(byteArray));
                    break;
                case SAME_DATE:
                    Log.d("sleepbyte", " the byte array before" + Arrays.toString(byteArray));
                    int indexStartValue = (oldStartTimestamp - adjustedTimestamp) / 60;
                    int indexEndValue = (oldEndTimestamp - adjustedTimestamp) / 60;
                    Arrays.fill(byteArray, indexStartValue + 1, indexEndValue + 1, (byte) 1);
                    Log.d("sleepbyte", " the byte array after" + Arrays.toString(byteArray));
                    break;
            }
            sleepData.setSleepData(byteArray);
        }
    }

    /**
     * Clears the interval as resetByteArray does, then stores the record back in SleepDataCache,
     * so later lookups in the same edit flow see the cleared minutes.
     */
    public static void resetSleepData(String profileId, SleepData sleepData, int adjustedTimestamp, int oldStartTimestamp, int oldEndTimestamp, int type) {
        resetByteArray(sleepData, adjustedTimestamp, oldStartTimestamp, oldEndTimestamp, type);
        //replace sleep data in cache, updated value of byte array
        SleepDataCache.getInstance().updateSleepData(profileId, sleepData);
    }

    /**
     * Removes the first entry whose start second matches and rewrites the JSON string. A null
     * record, a null or empty list, or no match leaves the record unchanged.
     */
    public static void removeSleepMetadata(SleepData sleepData, SleepMetaData sleepMetaData) {
        if (sleepData != null) {
            List<SleepMetaData> sleepMetaDataList = getSleepMetaDataListFromString(sleepData.getSleepMetaDataString());
            //iterate sleep meta data list to find out old sleep metadata
            if (sleepMetaDataList != null && sleepMetaDataList.size() > 0) {
                for (SleepMetaData sleepMetaDataItem : sleepMetaDataList) {
                    if (sleepMetaDataItem.getStartEpochValue() == sleepMetaData.getStartEpochValue()) {
                        // The break right after the removal keeps the for-each loop from stepping
                        // over the list it just modified, which would throw
                        // ConcurrentModificationException.
                        sleepMetaDataList.remove(sleepMetaDataItem);
                        sleepData.setSleepMetaDataString(getSleepMetaDataStringFromList(sleepMetaDataList));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Orders entries by start second, descending, so the newest sleep comes first; equal starts
     * compare as 0.
     */
    public static class SortingHelper implements Comparator<SleepMetaData> {
        @Override
        public int compare(final SleepMetaData lhs, final SleepMetaData rhs) {
            return lhs.getStartEpochValue() < rhs.getStartEpochValue() ? 1 : lhs.getStartEpochValue() > rhs.getStartEpochValue() ? -1 : 0;
        }
    }

    /**
     * Scans day records from index 0 and returns the first non-empty metadata list found on a
     * record with a non-empty string. If none qualify, the last record examined gives the result,
     * which may be empty or null. An empty input list throws from get(0).
     */
    public static List<SleepMetaData> getLatestEntryMetaData(List<SleepData> sleepDataList) {
        SleepData sleepData = sleepDataList.get(0);
        int size = sleepDataList.size();
        String sleepMetaDataString = sleepData.getSleepMetaDataString();
        List<SleepMetaData> sleepMetaDataList = getSleepMetaDataListFromString(sleepData.getSleepMetaDataString());
        int indx = 1;
        while (indx < size && (TextUtils.isEmpty(sleepMetaDataString) || sleepMetaDataList.size() == 0)) {
            sleepData = sleepDataList.get(indx);
            sleepMetaDataString = sleepData.getSleepMetaDataString();
            sleepMetaDataList = getSleepMetaDataListFromString(sleepData.getSleepMetaDataString());
            indx++;
        }
        return sleepMetaDataList;
    }

    /**
     * Loads every profile's id on the io scheduler, without blocking the caller, and zeroes three
     * integer preferences per profile: start and end times keyed by id plus a suffix, and a widget
     * state keyed by a prefix plus id. Errors are only logged, and a null or empty result changes
     * nothing.
     */
    public static void resetTimerAndSleepState() {
        BabyProfileRepository mBabyProfileRepository = BabyProfileRepository.getInstance((HubbleApplication) BaseContext.getBaseContext());
        mBabyProfileRepository.getAllProfileIdName()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((List<BabyProfileNameIdData> babyProfileId) -> {
                    if (babyProfileId != null) {
                        if (babyProfileId.size() > 0) {
                            for (BabyProfileNameIdData mData : babyProfileId) {
                                SharedPrefUtil.getInstance().putInt(mData.getBabyProfileId() + "sleep_start_time", 0);
                                SharedPrefUtil.getInstance().putInt(mData.getBabyProfileId() + "sleep_end_time", 0);
                                SharedPrefUtil.getInstance().putInt("widget_sleep_state" + mData.getBabyProfileId(), 0);
                            }
                        }
                    }
                }, throwable -> Log.d("sleep", "Error:" + throwable.getMessage()));
    }

    /**
     * Rebuilds intervals from a day array. Each run of 3 becomes one entry that starts at dayKey +
     * firstIndex*60 and ends at the first non-3 minute, with quality -1 and null notes. Example: 3
     * at indexes 781 to 840 gives start dayKey+46860, end dayKey+50460 and duration 3600.
     */
    public static List<SleepMetaData> getSleepMetaData(int adjustedTimestamp, byte[] sleepDataArray) {
        List<SleepMetaData> sleepMetaDataList = new ArrayList<>();
        int startTime = -1;
        int endTime = -1;
        for (int indx = 0; indx < sleepDataArray.length; indx++) {
            if (sleepDataArray[indx] == 0x03) {
                //only update when startTime is not updated
                if (startTime == -1) {
                    //update start time
                    startTime = adjustedTimestamp + indx * 60;
                }
            } else {
                // A non-3 minute closes an open run, and that minute's own time becomes the run's
                // exclusive end.
                if (sleepDataArray[indx] != 0x03 && startTime != -1) {
                    //update end time and update SleepMetaData class
                    endTime = adjustedTimestamp + indx * 60;
                    SleepMetaData sleepMetaData = new SleepMetaData(startTime, endTime, endTime - startTime, -1, null);
                    sleepMetaDataList.add(sleepMetaData);
                    startTime = -1;
                }
            }
        }
        if (startTime != -1) {
            //sleep still running at the end of the day
            endTime = adjustedTimestamp + (sleepDataArray.length * 60);
            SleepMetaData sleepMetaData = new SleepMetaData(startTime, endTime, endTime - startTime, -1, null);
            sleepMetaDataList.add(sleepMetaData);
        }
        return sleepMetaDataList;
    }

}
