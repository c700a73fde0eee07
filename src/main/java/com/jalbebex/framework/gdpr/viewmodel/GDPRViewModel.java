/*
 * Gives the view one entry point to consent data, passing each call directly to either the local
 * database manager or the remote data manager. Both managers are injected in the constructor. It
 * adds no caching or threading of its own, so callers choose the schedulers for the returned
 * Maybe, Flowable and Observable.
 */
package com.jalbebex.framework.gdpr.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.jalbebex.framework.gdpr.di.GDPRDaggerComponent;
import com.jalbebex.framework.gdpr.model.local.Consent;
import com.jalbebex.framework.gdpr.model.local.LocalDatabaseManager;
import com.jalbebex.framework.gdpr.model.remote.Features;
import com.jalbebex.framework.gdpr.model.remote.RemoteDataManager;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class GDPRViewModel extends ViewModel {

    @Inject
    LocalDatabaseManager localDatabaseManager;

    @Inject
    RemoteDataManager remoteDataManager;

    public GDPRViewModel() {
        // Injecting in the constructor makes both managers available before any method runs, and
        // the no-argument constructor lets the default ViewModel factory create it.
        GDPRDaggerComponent.getInstance().getGDPRComponent().inject(this);
    }

    public Maybe<List<Consent>> getAllConsents() {
        return localDatabaseManager.getConsents();
    }

    /**
     * Each call starts a new request and returns a new LiveData, so repeated calls do not share
     * results.
     */
    public LiveData<Features[]> getRemoteConsentList(String apiKey) {
        return remoteDataManager.getConsentList(apiKey);
    }

    public int deleteConsentData() {
        return localDatabaseManager.deleteConsentData();
    }

    public int deleteConsent(String id) {
        return localDatabaseManager.deleteConsent(id);
    }

    public void insertAllConsents(ArrayList<Consent> list) {
        localDatabaseManager.insertConsentData(list);
    }

    public Observable<ResponseBody> updateConsentList(String apiKey, Features[] features) {
        return remoteDataManager.updateConsentList(apiKey, features);
    }

    public void updateConsents(List<Consent> consentList) {
        localDatabaseManager.updateConsent(consentList);
    }

    public Flowable<Consent> getConsent(String consentName) {
        return localDatabaseManager.getConsent(consentName);
    }

}
