/*
 * Exposes baby profile storage to the UI layer by forwarding each call to one
 * BabyProfileRepository, which the constructor fetches and keeps for the view model's lifetime.
 * Create, read and sync calls hand back the repository's LiveData or RxJava streams unchanged, so
 * the repository decides threading and when results arrive. Write, list and measurement-preference
 * calls pass the api_key argument straight through. Id lookups, bulk clears and the instance reset
 * take no key. The constructor initialises the repository's server side before any forwarding
 * method can run.
 */
package com.jalbebex.framework.norlera.babyprofile.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileNameIdData;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileRepository;
import com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit.MeasurementKeyValue;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.UUID;

public class BabyProfileViewModel extends AndroidViewModel {

	private String TAG = BabyProfileViewModel.class.getName();

	private BabyProfileRepository mBabyProfileRepository;
	private MutableLiveData<Boolean> mIsDataCreated;
	private MutableLiveData<UUID> mProfileId;

	public BabyProfileViewModel(Application application) {
		super(application);
		// The repository comes from getInstance with the application rather than being built here.
		// Its server side is then initialised, so every forwarding method below runs against an
		// initialised repository.
		mBabyProfileRepository = BabyProfileRepository.getInstance(application);
		mBabyProfileRepository.initServerRepo();
	}

	public LiveData<BabyProfileData> insert(
			String api_key, BabyProfileData babyProfileData) {
		return mBabyProfileRepository.insert(api_key, babyProfileData);
	}

	public LiveData<Boolean> update(String api_key, BabyProfileData babyProfileData) {
		return mBabyProfileRepository.update(api_key, babyProfileData);
	}

	public LiveData<Boolean> delete(String api_key, BabyProfileData data) {
		return mBabyProfileRepository.delete(api_key, data);
	}

	public void deleteAll() {
		mBabyProfileRepository.deleteAll();
	}

	public LiveData<List<BabyProfileData>> getAllProfile(String api_key) {
		return mBabyProfileRepository.getAllProfile(api_key);
	}

	public LiveData<List<BabyProfileData>> getAllProfileFlowable(String api_key) {
		return mBabyProfileRepository.getAllProfileFlowable(api_key);
	}

	public LiveData<List<BabyProfileData>> syncAllProfile(String api_key) {
		return mBabyProfileRepository.syncAllProfile(api_key);
	}

	public Observable<List<BabyProfileData>> getProfileDBServer(String api_key) {
		return mBabyProfileRepository.getProfileDBServer(api_key);
	}

	public LiveData<List<BabyProfileData>> syncAllProfileFromServer(String api_key) {
		// Despite the sync-style name, this returns the LiveData list produced by the repository's
		// fetcProfileFromServer.
		return mBabyProfileRepository.fetcProfileFromServer(api_key);
	}

	/**
	 * A Flowable may emit more than once for profileId, and the caller must dispose the
	 * subscription it creates.
	 */
	public Flowable<BabyProfileData> getBabyProfile(UUID profileId) {
		return mBabyProfileRepository.getBabyProfile(profileId);
	}

	/**
	 * Both id queries return a Single, so each subscription yields one list or one error.
	 */
	public Single<List<UUID>> getAllProfileId() {
		return mBabyProfileRepository.getAllProfileId();
	}
	public Single<List<BabyProfileNameIdData>> getAllProfileIdName() {
		return mBabyProfileRepository.getAllProfileIdName();
	}

	/**
	 * Returns nothing, so success or failure can only be seen through whatever the repository
	 * exposes.
	 */
	public void insertMeasurementPref(String api_key, MeasurementKeyValue list) {
		mBabyProfileRepository.insertMeasurementPref(api_key, list);
	}

	/**
	 * Returns nothing; any fetched preferences are delivered by the repository, not through this
	 * call.
	 */
	public void getMeasurementPref(String api_key) {
		mBabyProfileRepository.getMeasurementPref(api_key);
	}

	public void dropDataBase() {
		mBabyProfileRepository.dropDatabase();
	}
	/**
	 * After this, mBabyProfileRepository still refers to the same object. Picking up a new
	 * instance through getInstance needs a new view model.
	 */
	public void clearRepoInstance() {
		mBabyProfileRepository.clearRepoInstance();
	}
}
