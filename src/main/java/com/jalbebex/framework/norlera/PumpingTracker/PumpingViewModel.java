/*
 * Gives UI code one lifecycle-aware entry point for pumping records. The constructor always asks
 * the factory for the AWS repository. Every method then passes its arguments unchanged to that
 * repository and returns its LiveData or Observable as is, so results, paging and errors are
 * shaped there. Single writes report success as LiveData<Boolean>, profile listing pages through
 * PumpingDataList with a nextToken, and onPumpingDataChange exposes the repository's subscription.
 */
package com.jalbebex.framework.norlera.PumpingTracker;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalbebex.framework.norlera.TrackerUtil;

import io.reactivex.Observable;

import java.util.List;

public class PumpingViewModel extends AndroidViewModel {
    private PumpingTrackerRepository mPumpingTrackerRepository;

    public PumpingViewModel(Application application) {
        super(application);
        // Fixed to DBType.AWS, so the ROOM branch of the factory is never reached from here.
        mPumpingTrackerRepository= PumpingTrackerRepoFactory.getPumpingTrackerRepo(application, TrackerUtil.DBType.AWS);
    }

    public LiveData<Boolean> addPumpingItem(PumpingData pumpingData) {
        return mPumpingTrackerRepository.addPumpingItem(pumpingData);
    }

    public LiveData<Boolean> updatePumpingItem(PumpingData pumpingData) {
        return mPumpingTrackerRepository.updatePumpingItem(pumpingData);
    }

    public LiveData<Boolean> deletePumpingItem(String userId, int epochDateTime) {
        return mPumpingTrackerRepository.deletePumpingItem(userId, epochDateTime);
    }

    /**
     * Returns nothing, so callers cannot observe from here when or whether the deletion finished.
     */
    public void deleteAllPumpingItemForProfile(String userId) {
        mPumpingTrackerRepository.deleteAllPumpingItemForProfile(userId);
    }

    public LiveData<PumpingData> getPumpingData(String userId, int epochDateTime, TrackerUtil.ResponseType responseType) {
        return mPumpingTrackerRepository.getPumpingData(userId, epochDateTime, responseType);
    }

    public Observable<PumpingDataList> getPumpingDataForProfile(final String userId, boolean sortAsc, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        return mPumpingTrackerRepository.getPumpingDataForProfile(userId, sortAsc, limit, nextToken, responseType);
    }

    public LiveData<List<PumpingData>> getPumpingDataForProfileByDate(String userId, boolean sortAsc, int epochDatetimeFrom, int epochDatetimeTo, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        return mPumpingTrackerRepository.getPumpingDataForProfileByDate(userId, sortAsc, epochDatetimeFrom, epochDatetimeTo, limit, nextToken, responseType);
    }

    public LiveData<Boolean> onPumpingDataChange() {
        return mPumpingTrackerRepository.getPumpingSubscription();
    }

    public void clearPumpingRepoInstance() {
        mPumpingTrackerRepository.clearPumpingRepoInstance();
    }
}
