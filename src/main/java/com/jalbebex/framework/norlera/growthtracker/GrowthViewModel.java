/*
 * Gives growth-tracker screens a view model that forwards each call to a GrowthTrackerRepository,
 * fetched once from the factory with the AWS storage type. Arguments pass through unchanged. The
 * repository's LiveData and Observable results are returned as they are, so the repository decides
 * threading, caching and emission order. Subscription registration is not exposed here;
 * onGrowthDataChange only hands back the repository's subscription LiveData.
 */
package com.jalbebex.framework.norlera.growthtracker;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.TrackerUtil;

import io.reactivex.Observable;

import java.util.List;

public class GrowthViewModel  extends AndroidViewModel {


    private GrowthTrackerRepository mGrowthTrackerRepository;

    public GrowthViewModel(Application application) {
        super(application);
        // The storage type is fixed at AWS here, so switching backend means changing this argument
        // passed to the factory.
        mGrowthTrackerRepository = GrowthTrackerRepoFactory.getNorleRaRepo(application,TrackerUtil.DBType.AWS);
    }

    /**
     * Measurements arrive as doubles and are passed on without range checks. Their units are
     * whatever the repository and GrowthData use.
     */
    public LiveData<Boolean> addGrowthItem(String profileId,
                                           int epochValue,
                                           double height,
                                           double weight,
                                           double headSize,
                                           String notes) {
        return mGrowthTrackerRepository.addGrowthItem(profileId,
                epochValue,
                height,
                weight,
                headSize,
                notes);
    }

    /**
     * Same arguments as add; the repository uses profileId and epochValue to find the entry to
     * overwrite.
     */
    public LiveData<Boolean> updateGrowthItem(String profileId,
                                              int epochValue,
                                              double height,
                                              double weight,
                                              double headSize,
                                              String notes) {
        return mGrowthTrackerRepository.updateGrowthItem(profileId,
                epochValue,
                height,
                weight,
                headSize,
                notes);
    }

    /**
     * The profileId and epochValue pair identifies the single measurement to remove.
     */
    public LiveData<Boolean> deleteGrowthItem(String profileId, int epochValue) {
        return mGrowthTrackerRepository.deleteGrowthItem(profileId, epochValue);
    }

    /**
     * Returns nothing, so completion of the profile-wide delete cannot be observed through this
     * call.
     */
    public void deleteAllGrowthItemForProfile(String profileId) {
        mGrowthTrackerRepository.deleteAllGrowthItemForProfile(profileId);
    }

    public LiveData<GrowthData> getGrowthData(String profileId,
                                              int epochValue,
                                              TrackerUtil.ResponseType responseType) {
        return mGrowthTrackerRepository.getGrowthData(profileId,
                epochValue,
                responseType);
    }

    /**
     * Paged read. Feed each GrowthDataList's nextToken back in to get the next page; the caller
     * disposes the returned Observable.
     */
    public Observable<GrowthDataList> getGrowthDataForProfile(String profileId,
                                                                boolean sortAscending,
                                                                int itemsPerPage,
                                                                String nextToken,
                                                                TrackerUtil.ResponseType responseType) {
        return mGrowthTrackerRepository.getGrowthDataForProfile(profileId,
                sortAscending,
                itemsPerPage,
                nextToken,
                responseType);
    }

    /**
     * Date-bounded read returning LiveData, so delivery follows the observer's lifecycle rather
     * than an Rx subscription.
     */
    public LiveData<List<GrowthData>> getGrowthDataForProfileByDate(String profileId,
                                                                      boolean sortAscending,
                                                                      int epochFrom,
                                                                      int epochTo,
                                                                      int itemsPerPage,
                                                                      String nextToken,
                                                                      TrackerUtil.ResponseType responseType) {
        return mGrowthTrackerRepository.getGrowthDataForProfileByDate(profileId,
                sortAscending,
                epochFrom,
                epochTo,
                itemsPerPage,
                nextToken,
                responseType);
    }

    /**
     * Resets the repository's instance, while this view model still holds its old reference
     * afterwards.
     */
    public void clearGrowthRepoInstance(){
        mGrowthTrackerRepository.clearGrowthRepoInstance();
    }

    /**
     * Returns the repository's subscription LiveData. It only carries signals once the
     * subscription has been registered on the repository.
     */
    public LiveData<Boolean> onGrowthDataChange() {
        return mGrowthTrackerRepository.getGrowthSubscription();
    }
}
