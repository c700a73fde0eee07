/*
 * Declares the operations a nappy tracker backend offers: paged sync and queries by profile or
 * date range, plus add, update, delete and lookup of single entries keyed by profile id and epoch
 * value. Writes report success as LiveData<Boolean>. The paged profile query returns an Observable
 * of NappyDataList, which carries a token for the next page. A subscription pair controls change
 * notifications, read through getNappySubscription.
 */
package com.jalbebex.framework.norlera.nappytracker;

import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.TrackerUtil;

import io.reactivex.Observable;

import java.util.List;

public interface INappyTrackerRepository {
    void syncNappyDataForProfile(String profileId, boolean sortAscending, int limit, String nextToken, TrackerUtil.ResponseType type);

    LiveData<Boolean> addNappyItem(NappyData nappyData);

    LiveData<Boolean> updateNappyItem(NappyData nappyData);

    /**
     * Profile id plus epoch value identify one entry, the same pair NappyData carries.
     */
    LiveData<Boolean> deleteNappyItem(String profileId, int epochValue);

    LiveData<NappyData> getNappyData(String profileId, int epochValue, TrackerUtil.ResponseType type);

    Observable<NappyDataList> getNappyDataByProfile(String profileId, boolean sortAscending, int limit, String lastEvaluatedKey, TrackerUtil.ResponseType type);


    LiveData<List<NappyData>> getNappyDataByProfileAndDate(String profileId, boolean sortAscending, int epochValue, int toEpochValue, int limit, String lastEvaluatedKey, TrackerUtil.ResponseType type);

    void registerSubscription(String api_key);

    void unRegisterSubscription();

    LiveData<Boolean> getNappySubscription();

    void clearNappyRepoInstance();
}
