/*
 * Contract for feeding log storage used by FeedingViewModel. Single-item writes report success
 * through LiveData<Boolean>, and an entry is addressed by profile id plus epoch value.
 * Profile-wide reads come either as paged Observable results or as date-bounded LiveData lists. A
 * register/unregister pair starts and stops change notifications for one baby, which
 * getFeedingSubscription surfaces.
 */
package com.jalbebex.framework.norlera.feedingtracker;

import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.TrackerUtil;

import io.reactivex.Observable;

import java.util.List;

public interface FeedingTrackerRepository {

    LiveData<Boolean> addFeedingItem(FeedingData feedingData);

    LiveData<Boolean> updateFeedingItem(FeedingData feedingData);

    /**
     * Deletion takes only the profile id and epoch value, so that pair is what identifies a single
     * entry.
     */
    LiveData<Boolean> deleteFeedingItem(String profileId, int epochValue);

    void deleteAllFeedingItemForProfile(String profileId);

    LiveData<FeedingData> getFeedingData(String profileId,
                                         int epochValue,
                                         TrackerUtil.ResponseType responseType);

    /**
     * To continue paging, pass the nextToken from the previous FeedingDataList. itemsPerPage sets
     * the size of each page.
     */
    Observable<FeedingDataList> getFeedingDataForProfile(String profileId,
                                                         boolean sortAscending,
                                                         int itemsPerPage,
                                                         String nextToken,
                                                         TrackerUtil.ResponseType responseType);

    /**
     * epochFrom and epochTo bound the entries by epoch value, in the same units as FeedingData's
     * epoch field.
     */
    LiveData<List<FeedingData>> getFeedingDataForProfileByDate(String profileId,
                                                               boolean sortAscending,
                                                               int epochFrom,
                                                               int epochTo,
                                                               int itemsPerPage,
                                                               String nextToken,
                                                               TrackerUtil.ResponseType responseType);

    /**
     * Starts change notifications for one baby; unRegisterSubscription stops them.
     */
    void registerSubscription(String babyId);

    void unRegisterSubscription();

    LiveData<Boolean> getFeedingSubscription();

    /**
     * Takes the same paging arguments as getFeedingDataForProfile but returns nothing.
     */
    void syncFeedingDataForProfile(String profileId,
                                   boolean sortAscending,
                                   int itemsPerPage,
                                   String nextToken,
                                   TrackerUtil.ResponseType responseType);

    void clearFeedingRepoInstance();
}
