/*
 * Declares sleep entry storage. Writes report success through LiveData<Boolean>. Reads come back
 * as LiveData or as an Observable of pages, and each read takes a TrackerUtil.ResponseType. The
 * subscription methods cover a live feed of the repository's data.
 */
package com.jalbebex.framework.norlera.sleeptracker;

import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.TrackerUtil;

import io.reactivex.Observable;

import java.util.List;

/**
 * Storage contract for sleep entries, as SleepViewModel and AWSSleepTrackerRepository use it.
 * Delete and single reads address an entry by profile id plus sleep date.
 */
public interface SleepTrackerRepository {

    LiveData<Boolean> addSleepItem(SleepData sleepData);

    LiveData<Boolean> updateSleepItem(SleepData sleepData);

    LiveData<Boolean> deleteSleepItem(String profileId, int sleepDate);

    void deleteAllSleepItemForProfile(String profileId);

    LiveData<SleepData> getSleepData(String profileId, int epochStart, TrackerUtil.ResponseType responseType);

    /**
     * The limit and nextToken parameters page the results, and ascending sets the order.
     */
    Observable<SleepDataList> getSleepDataForProfile(String profileId, boolean ascending, int limit,
                                                     String nextToken, TrackerUtil.ResponseType responseType);

    /**
     * Pages the same way as getSleepDataForProfile, but limited to the range from dateFrom to
     * dateTo.
     */
    LiveData<List<SleepData>> getSleepDataForProfileByDate(String profileId, boolean ascending, int dateFrom, int dateTo,
                                                           int limit, String nextToken, TrackerUtil.ResponseType responseType);

    /**
     * Has no return value, so callers see its outcome only through the repository's other reads.
     */
    void syncSleepDataForProfile(String profileId, boolean ascending, int limit, String nextToken,
                                 TrackerUtil.ResponseType responseType);

    void unRegisterSubscription();

    void clearSleepRepoInstance();

    LiveData<Boolean> getSleepSubscription();
}
