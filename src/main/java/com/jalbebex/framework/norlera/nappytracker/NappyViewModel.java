/*
 * Gives the nappy tracker screens their data operations by forwarding each call to a repository
 * chosen once in the constructor. The storage type requested is always AWS, so reads, writes and
 * change notifications all go through AWSNappyTrackerRepository. Writes return LiveData<Boolean>
 * to observe for success. Reads return LiveData or an Observable page, and onNappyDataChange
 * exposes the repository's subscription LiveData.
 */
package com.jalbebex.framework.norlera.nappytracker;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.TrackerUtil;

import io.reactivex.Observable;

import java.util.List;

public class NappyViewModel extends AndroidViewModel {
    private INappyTrackerRepository mNappyTrackerRepository;

    public NappyViewModel(@NonNull Application application) {
        super(application);
        // Fixed to AWS, so the factory's other branches are never taken from here.
        mNappyTrackerRepository = NappyTrackerRepoFactory.getNappyTrackerRepo(application, TrackerUtil.DBType.AWS);
    }

    public LiveData<Boolean> addNappyData(NappyData nappyData) {
        return mNappyTrackerRepository.addNappyItem(nappyData);
    }

    public LiveData<Boolean> updateNappyData(NappyData nappyData) {
        return mNappyTrackerRepository.updateNappyItem(nappyData);
    }

    public LiveData<Boolean> deleteNappyData(String profileId, int epochValue) {
        return mNappyTrackerRepository.deleteNappyItem(profileId, epochValue);
    }

    public LiveData<NappyData> getNappyData(String profileId, int epochValue, TrackerUtil.ResponseType type) {
        return mNappyTrackerRepository.getNappyData(profileId, epochValue, type);
    }

    public Observable<NappyDataList> getNappyDataByProfile(String profileId, boolean sortAscending, int limit, String lastEvaluatedKey, TrackerUtil.ResponseType type) {
        return mNappyTrackerRepository.getNappyDataByProfile(profileId, sortAscending, limit, lastEvaluatedKey, type);
    }

    public LiveData<List<NappyData>> getNappyDataByProfileAndDate(String profileId, boolean sortAscending, int epochValue, int toEpochValue, int limit, String lastEvaluatedKey, TrackerUtil.ResponseType type) {
        return mNappyTrackerRepository.getNappyDataByProfileAndDate(profileId, sortAscending, epochValue, toEpochValue, limit, lastEvaluatedKey, type);
    }

    /**
     * Only returns the repository's subscription LiveData; this class never calls
     * registerSubscription or unRegisterSubscription itself.
     */
    public LiveData<Boolean> onNappyDataChange() {
        return mNappyTrackerRepository.getNappySubscription();
    }

    /**
     * The repository clears its cached instance, but this view model keeps its existing reference,
     * so later calls here still reach the old repository object.
     */
    public void clearNappyRepoInstance() {
        mNappyTrackerRepository.clearNappyRepoInstance();
    }
}
