/*
 * Contract for growth measurement storage behind GrowthViewModel. Writes take the measurement
 * values as separate arguments rather than a GrowthData object, and they report success through
 * LiveData<Boolean>. A measurement is identified by profile id plus epoch value, as the delete and
 * single-item lookup show. Profile-wide reads come paged as an Observable of GrowthDataList or
 * date-bounded as LiveData. A register/unregister pair controls change notifications, which
 * getGrowthSubscription surfaces.
 */
package com.jalbebex.framework.norlera.growthtracker;

import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.TrackerUtil;

import io.reactivex.Observable;

import java.util.List;

public interface GrowthTrackerRepository {

    LiveData<Boolean> addGrowthItem(String profileId,
                                    int epochValue,
                                    double height,
                                    double weight,
                                    double headSize,
                                    String notes);

    /**
     * Takes the same arguments as add; profileId and epochValue select the entry whose values
     * change.
     */
    LiveData<Boolean> updateGrowthItem(String profileId,
                                       int epochValue,
                                       double height,
                                       double weight,
                                       double headSize,
                                       String notes);

    LiveData<Boolean> deleteGrowthItem(String profileId, int epochValue);

    void deleteAllGrowthItemForProfile(String profileId);

    LiveData<GrowthData> getGrowthData(String profileId,
                                       int epochValue,
                                       TrackerUtil.ResponseType responseType);

    /**
     * To continue paging, pass the nextToken from the previous GrowthDataList; itemsPerPage sets
     * the page size.
     */
    Observable<GrowthDataList> getGrowthDataForProfile(String profileId,
                                                       boolean sortAscending,
                                                       int itemsPerPage,
                                                       String nextToken,
                                                       TrackerUtil.ResponseType responseType);

    /**
     * epochFrom and epochTo bound results by epoch value, in the same units as GrowthData's epoch
     * field.
     */
    LiveData<List<GrowthData>> getGrowthDataForProfileByDate(String profileId,
                                                             boolean sortAscending,
                                                             int epochFrom,
                                                             int epochTo,
                                                             int itemsPerPage,
                                                             String nextToken,
                                                             TrackerUtil.ResponseType responseType);

    void registerSubscription(String babyId);

    void unRegisterSubscription();

    /**
     * Takes the same paging arguments as getGrowthDataForProfile but returns nothing, so callers
     * see no direct result from this call.
     */
    void syncGrowthDataForProfile(String profileId,
                                  boolean sortAscending,
                                  int itemsPerPage,
                                  String nextToken,
                                  TrackerUtil.ResponseType responseType);

    void clearGrowthRepoInstance();

    LiveData<Boolean> getGrowthSubscription();

}
