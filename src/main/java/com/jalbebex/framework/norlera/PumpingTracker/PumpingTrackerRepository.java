/*
 * Contract for pumping entries. Writes and single reads return LiveData for the UI to observe.
 * Profile reads page through results with a limit and nextToken. Each read takes a ResponseType
 * choosing between cache and network. registerSubscription and unRegisterSubscription bracket a
 * live subscription whose state getPumpingSubscription reports.
 */
package com.jalbebex.framework.norlera.PumpingTracker;

import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.TrackerUtil;

import io.reactivex.Observable;

import java.util.List;

/**
 * Storage contract for pumping entries. Delete and single reads address an entry by user id plus
 * epoch value.
 */
public interface PumpingTrackerRepository {

    void registerSubscription(String userID);

    void unRegisterSubscription();

    LiveData<Boolean> getPumpingSubscription();

    LiveData<Boolean> addPumpingItem(PumpingData pumpingData);

    LiveData<Boolean> updatePumpingItem(PumpingData pumpingData);

    LiveData<Boolean> deletePumpingItem(String userId, int epochValue);

    void deleteAllPumpingItemForProfile(String profileID);

    LiveData<PumpingData> getPumpingData(String userId, int epochValue, TrackerUtil.ResponseType responseType);

    /**
     * scanIndexForward sets the sort direction, and a nextToken from a previous page continues
     * from it. responseType is the value TrackerUtil.getResponseType turns into an AppSync
     * fetcher.
     */
    Observable<PumpingDataList> getPumpingDataForProfile(String userId, boolean scanIndexForward, int limit, String nextToken,
                                                         TrackerUtil.ResponseType responseType);

    void syncPumpingDataForProfile(String userId, boolean scanIndexForward, int limit, String nextToken,
                                   TrackerUtil.ResponseType responseType);

    LiveData<List<PumpingData>> getPumpingDataForProfileByDate(String userId, boolean scanIndexForward, int startDate, int endDate,
                                                               int limit, String nextToken, TrackerUtil.ResponseType responseType);

    void clearPumpingRepoInstance();
}
