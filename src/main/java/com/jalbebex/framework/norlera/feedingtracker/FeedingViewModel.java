/*
 * Gives feeding-tracker screens a view model that forwards each call to a FeedingTrackerRepository
 * chosen once in the constructor. The factory is asked for the AWS storage type, so all reads,
 * writes and change signals go to that backend. The repository's LiveData and Observable results
 * are returned unchanged, so observers and subscriptions attach directly to the repository's own
 * objects.
 */
package com.jalbebex.framework.norlera.feedingtracker;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.TrackerUtil;

import io.reactivex.Observable;

import java.util.List;

public class FeedingViewModel extends AndroidViewModel {

    private FeedingTrackerRepository mFeedingTrackerRepository;

    public FeedingViewModel(
            Application application) {
        super(application);
        // The storage type is fixed here, and the factory maps it to an implementation; changing
        // the backend means changing this argument.
        mFeedingTrackerRepository = FeedingTrackerRepoFactory.getFeedingTrackerRepo(application, TrackerUtil.DBType.AWS);
    }

    public LiveData<Boolean> addFeedingItem(FeedingData feedingData) {
        return mFeedingTrackerRepository.addFeedingItem(feedingData);
    }

    public LiveData<Boolean> updateFeedingItem(FeedingData feedingData) {
        return mFeedingTrackerRepository.updateFeedingItem(feedingData);
    }

    public LiveData<Boolean> deleteFeedingItem(String profileId, int epochValue) {
        return mFeedingTrackerRepository.deleteFeedingItem(profileId, epochValue);
    }

    public void deleteAllFeedingItemForProfile(String profileId) {
        mFeedingTrackerRepository.deleteAllFeedingItemForProfile(profileId);
    }

    public LiveData<FeedingData> getFeedingData(String profileId, int epochValue, TrackerUtil.ResponseType responseType) {
        return mFeedingTrackerRepository.getFeedingData(profileId,
                epochValue,
                responseType);
    }

    /**
     * Paged read. Pass the nextToken from the previous FeedingDataList to continue; the caller
     * owns subscribing to and disposing the returned Observable.
     */
    public Observable<FeedingDataList> getFeedingDataForProfile(String profileId,
                                                                boolean sortAscending,
                                                                int itemsPerPage,
                                                                String nextToken,
                                                                TrackerUtil.ResponseType responseType) {
        return mFeedingTrackerRepository.getFeedingDataForProfile(profileId,
                sortAscending,
                itemsPerPage,
                nextToken,
                responseType);
    }

    /**
     * This date-bounded read returns LiveData rather than an Observable, so its delivery follows
     * the observer's lifecycle.
     */
    public LiveData<List<FeedingData>> getFeedingDataForProfileByDate(String profileId,
                                                                      boolean sortAscending,
                                                                      int epochFrom,
                                                                      int epochTo,
                                                                      int itemsPerPage,
                                                                      String nextToken,
                                                                      TrackerUtil.ResponseType responseType) {
        return mFeedingTrackerRepository.getFeedingDataForProfileByDate(profileId,
                sortAscending,
                epochFrom,
                epochTo,
                itemsPerPage,
                nextToken,
                responseType);
    }

    /**
     * Resets the repository's instance, while this view model keeps its existing reference
     * afterwards.
     */
    public void clearFeedingRepoInstance() {
        mFeedingTrackerRepository.clearFeedingRepoInstance();
    }

    /**
     * Exposes the repository's subscription LiveData under a change-listener name. Registering and
     * unregistering the subscription are not reachable through this class.
     */
    public LiveData<Boolean> onFeedingDataChange() {
        return mFeedingTrackerRepository.getFeedingSubscription();
    }

}
