/*
 * Exposes sleep-tracker operations to the UI layer by passing each call unchanged to one
 * repository. The constructor picks that repository from SleepTrackerRepoFactory using the AWS
 * database type, and the model keeps no other state. Most reads and writes come back as LiveData,
 * while paged profile listing returns an RxJava Observable.
 */
package com.jalbebex.framework.norlera.sleeptracker;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.TrackerUtil;

import io.reactivex.Observable;

import java.util.List;

public class SleepViewModel extends AndroidViewModel {

    private SleepTrackerRepository mSleepTrackerRepository;

    public SleepViewModel(Application application) {
        super(application);
        // The repository is chosen once here, so every method on this instance works against the
        // AWS-backed store.
        mSleepTrackerRepository = SleepTrackerRepoFactory.getSleepTrackerRepo(application, TrackerUtil.DBType.AWS);
    }

    public LiveData<Boolean> addSleepItem(SleepData sleepData) {
        return mSleepTrackerRepository.addSleepItem(sleepData);
    }

    public LiveData<Boolean> updateSleepItem(SleepData sleepData) {
        return mSleepTrackerRepository.updateSleepItem(sleepData);
    }

    /**
     * The item to delete is identified by the profile and the epoch of the event date.
     */
    public LiveData<Boolean> deleteSleepItem(String profileId, int eventDateEpoch) {
        return mSleepTrackerRepository.deleteSleepItem(profileId, eventDateEpoch);
    }

    public void deleteAllSleepItemForProfile(String profileId) {
        mSleepTrackerRepository.deleteAllSleepItemForProfile(profileId);
    }

    public LiveData<SleepData> getSleepData(String profileId, int epoch, TrackerUtil.ResponseType responseType) {
        return mSleepTrackerRepository.getSleepData(profileId, epoch, responseType);
    }

    /**
     * Paging is driven by limit and nextToken, and scanIndexForward sets the sort direction; the
     * result is an Observable instead of LiveData.
     */
    public Observable<SleepDataList> getSleepDataForProfile(String profileId, boolean scanIndexForward, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        return mSleepTrackerRepository.getSleepDataForProfile(profileId, scanIndexForward, limit, nextToken, responseType);
    }


    /**
     * Filters by a start and end date given as int values, and also pages with limit and
     * nextToken.
     */
    public LiveData<List<SleepData>> getSleepDataForProfileByDate(String profileId, boolean scanIndexForward, int startDate, int endDate, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        return mSleepTrackerRepository.getSleepDataForProfileByDate(profileId, scanIndexForward, startDate, endDate, limit, nextToken, responseType);
    }

    /**
     * Returns the repository's subscription LiveData, which signals a change to sleep data.
     */
    public LiveData<Boolean> onSleepDataChange() {
        return mSleepTrackerRepository.getSleepSubscription();
    }

    /**
     * Passed straight to the repository, which clears its own instance.
     */
    public void clearSleepRepoInstance() {
        mSleepTrackerRepository.clearSleepRepoInstance();
    }
}
