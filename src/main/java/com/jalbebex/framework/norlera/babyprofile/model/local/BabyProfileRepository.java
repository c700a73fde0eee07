/*
 * Keeps baby profiles in a local Room table in step with a remote profile service, and hands them
 * to callers as LiveData or RxJava streams. Create, update and delete call the server first on the
 * IO scheduler, then copy the server's answer into Room, and report the outcome through a LiveData
 * made for that call. The sync methods fetch the full server list and insert each profile into
 * Room with its date of birth rewritten from yyyy-MM-dd to dd-MM-yyyy and no picture path, while
 * callers receive the profiles with picture paths; an empty server list clears the local rows
 * instead. Every subscription goes into one shared CompositeDisposable, which clearRepoInstance
 * and dropDatabase clear. Measurement unit preferences go through a separate server repository and
 * are stored in shared preferences.
 */
package com.jalbebex.framework.norlera.babyprofile.model.local;

import android.app.Application;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.jalbebex.framework.norlera.babyprofile.model.remote.BabyProfile.BabyProfileServerData;
import com.jalbebex.framework.norlera.babyprofile.model.remote.BabyProfile.BabyProfileServerRepository;
import com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit.MeasurementKeyValue;
import com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit.MeasurementRequest;
import com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit.MeasurementServerRepository;
import com.jalbebex.framework.norlera.babyprofile.model.remote.MeasurementUnit.MeasurementValue;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Singleton: callers get the one instance through getInstance, and dropDatabase resets it so the
 * next getInstance builds a new one.
 */
public class BabyProfileRepository {

    /**
     * The full class name is used as the log tag for every Log.d call here.
     */
    private static final String TAG = BabyProfileRepository.class.getName();

    /**
     * String.matches needs the whole string to fit, so "2020-01-05" matches and "05-01-2020" does
     * not; getCorrectDobFormat only converts strings that match.
     */
    private final String NEW_FORMAT_REGEX = "([0-9]{4})-([0-9]{2})-([0-9]{2})";

    /**
     * Created lazily in getInstance and set back to null by dropDatabase.
     */
    private static BabyProfileRepository mBabyProfileRepository;
    private BabyProfileDao mBabyProfileDao;
    /**
     * Each method adds its subscription here, so one clear() in clearRepoInstance cancels all
     * pending server requests and Room streams of this instance.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private BabyProfileServerRepository mBabyProfileServerRepository;
    private MeasurementServerRepository mMeasurementServerRepository;
    private MutableLiveData<Boolean> mIsDataCreated;
    private MutableLiveData<BabyProfileData> mProfileData;
    /**
     * Each execute call starts a new Thread, so submitted tasks run at once and in no set order
     * relative to each other or to the code that submitted them.
     */
    private Executor executor;

    /**
     * Private so that instances come only from getInstance; it takes the DAO from the Room
     * database and looks up the two server repository singletons.
     */
    private BabyProfileRepository(Application application) {
        HubbleRoomDatabase db = HubbleRoomDatabase.getDatabase(application);
        mBabyProfileDao = db.babyProfileDao();
        initServerRepo();
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                (new Thread(command)).start();
            }
        };
    }

    /**
     * Synchronized so that two threads making the first call still create a single instance. The
     * application is only used on that first call; later arguments are ignored.
     */
    public static synchronized BabyProfileRepository getInstance(Application application) {
        if (mBabyProfileRepository == null) {
            mBabyProfileRepository = new BabyProfileRepository(application);
        }
        return mBabyProfileRepository;
    }

    /**
     * Public, so it can be called again to re-read the server repository singletons, for example
     * after they were cleared.
     */
    public void initServerRepo() {
        mBabyProfileServerRepository = BabyProfileServerRepository.getInstance();
        mMeasurementServerRepository = MeasurementServerRepository.getInstance();
    }

    /**
     * The server payload carries only name, date of birth, gender and country code. On success the
     * caller's own object is changed in place with the server-assigned ids, country, update time
     * and converted date, stored in Room, and emitted. On failure the result is null. The returned
     * LiveData stays empty until the response arrives.
     */
    public LiveData<BabyProfileData> insert(String api_key,
                                            final BabyProfileData babyProfileData) {
        BabyProfileServerData babyProfileServerData = new BabyProfileServerData(babyProfileData.getName(),
                babyProfileData.getDateOfBirth(),
                babyProfileData.getGender(),
                babyProfileData.getCountryCode());
        MutableLiveData<BabyProfileData> mProfileData = new MutableLiveData<>();

        Disposable disposable = mBabyProfileServerRepository.createBabyProfile(api_key, babyProfileServerData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    babyProfileData.setUserId(response.getUserId());
                    babyProfileData.setBabyProfileId(response.getBabyProfileId());
                    babyProfileData.setCountryCode(response.getmProfileSettings().getmCountry());
                    babyProfileData.setUpdatedAtTime(response.getUpdatedAt());
                    // The date is rewritten before the Room insert, so "2021-03-09" is stored and
                    // emitted as "09-03-2021"; a date already in dd-MM-yyyy stays as it is.
                    babyProfileData.setDateOfBirth(getCorrectDobFormat(babyProfileData.getDateOfBirth()));


                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the new thread and only reads the object that is
                            // handed to observers on the main thread below.
                            mBabyProfileDao.insert(babyProfileData);
                        }
                    });

                    // setValue is allowed here because observeOn moved the callback to the main
                    // thread; the Room insert above may still be running when observers receive
                    // the object.
                    mProfileData.setValue(babyProfileData);

                }, e -> {
                    // A null value is how observers of insert learn that the server call failed.
                    Log.d(TAG, "Error:" + e.getMessage());
                    mProfileData.setValue(null);
                });

        mCompositeDisposable.add(disposable);
        return mProfileData;
    }

    /**
     * The payload also carries the user and profile ids so the server can address the existing
     * profile. On success the Room row is updated on a new thread and true is emitted; on any
     * server error false is emitted and Room is left untouched.
     */
    public LiveData<Boolean> update(String api_key, BabyProfileData babyProfileData) {
        BabyProfileServerData babyProfileServerData = new BabyProfileServerData(babyProfileData.getName(),
                babyProfileData.getDateOfBirth(),
                babyProfileData.getGender(),
                babyProfileData.getCountryCode());
        babyProfileServerData.setUserId(babyProfileData.getUserId());
        babyProfileServerData.setBabyProfileId(babyProfileData.getBabyProfileId());

        MutableLiveData<Boolean> result = new MutableLiveData<>();

        Disposable disposable = mBabyProfileServerRepository.updateBabyProfile(api_key,
                babyProfileData.getBabyProfileId(), babyProfileServerData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(babyProfileServerDataResponse -> {

                    //update profile in room db
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Country and update time are copied from the response inside the
                            // background task. So true can reach observers before the Room row
                            // holds these values.
                            babyProfileData.setCountryCode(babyProfileServerDataResponse.getmProfileSettings().getmCountry());
                            babyProfileData.setUpdatedAtTime(babyProfileServerDataResponse.getUpdatedAt());
                            mBabyProfileDao.update(babyProfileData);
                        }
                    });

                    result.setValue(true);
                }, e -> {
                    Log.d(TAG, "Error:" + e.getMessage());
                    result.setValue(false);
                });
        mCompositeDisposable.add(disposable);
        return result;
    }

    /**
     * observeOn(Schedulers.io()) keeps the callbacks off the main thread, so the DAO delete can
     * run inline and the result must use postValue. The local row is removed only after the server
     * confirms the delete.
     */
    public LiveData<Boolean> delete(String apiKey, BabyProfileData babyProfileData) {
        // A new LiveData is created per call and kept in a local, which the lambdas below read
        // when the response arrives.
        MutableLiveData<Boolean> mIsDataCreated = new MutableLiveData<>();
        Disposable disposable = mBabyProfileServerRepository.deleteBabyProfile(apiKey,
                babyProfileData.getBabyProfileId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(responseBody -> {

                    //delete profile from room db
                    mBabyProfileDao.delete(babyProfileData);
                    mIsDataCreated.postValue(true);
                }, e -> {
                    Log.d(TAG, "Error:" + e.getMessage());
                    mIsDataCreated.postValue(false);

                });
        mCompositeDisposable.add(disposable);
        return mIsDataCreated;
    }

    /**
     * AsyncTask.execute runs the task on AsyncTask's serial executor. Nothing tells the caller
     * when the table is empty, and the server is not contacted.
     */
    public void deleteAll() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                mBabyProfileDao.deleteAll();
            }
        });
    }

    /**
     * Every emission of the DAO stream is posted. A null or empty list becomes a new empty
     * ArrayList and a stream error becomes null, so observers can tell "no profiles" from a
     * failure.
     */
    public LiveData<List<BabyProfileData>> getAllProfile(String apiKey) {
        MutableLiveData<List<BabyProfileData>> result = new MutableLiveData<>();

        Disposable disposable = mBabyProfileDao.getAllProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(babyProfileDataList -> {
                    if (babyProfileDataList != null && babyProfileDataList.size() > 0) {
                        result.postValue(babyProfileDataList);
                    } else {
                        result.postValue(new ArrayList<BabyProfileData>());
                    }
                }, e -> {
                    result.postValue(null);
                    Log.d(TAG, "Error:" + e.getMessage());
                });

        mCompositeDisposable.add(disposable);
        return result;
    }

    /**
     * The server fetch starts as soon as this method is called, while the Room stream opens only
     * when the mediator gets its first active observer. Both write to the same mediator, so
     * whichever list arrives last is what observers see.
     */
    public synchronized LiveData<List<BabyProfileData>> syncAllProfile(String apiKey) {
        MediatorLiveData<List<BabyProfileData>> mediatorBabyProfileData = new MediatorLiveData<List<BabyProfileData>>() {
            private Disposable roomDisposable;

            @Override
            protected void onActive() {
                super.onActive();
                // get the response from local room and post it on screen
                roomDisposable = mBabyProfileDao.getAllBabyProfileDistinct()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(babyProfileDataList -> {
                            // Empty Room lists are not forwarded, so an empty table never replaces
                            // a list that already came from the server.
                            if (babyProfileDataList != null && babyProfileDataList.size() > 0) {
                                setValue(babyProfileDataList);
                            }
                        }, e -> {
                            setValue(null);
                            Log.d(TAG, "Error:" + e.getMessage());
                        });
                mCompositeDisposable.add(roomDisposable);
            }

            @Override
            protected void onInactive() {
                super.onInactive();
                // CompositeDisposable.remove also disposes the removed item, so the Room stream
                // stops while no one observes, and the next onActive opens a new one.
                mCompositeDisposable.remove(roomDisposable);
            }
        };

        // get data from server
        LiveData<List<BabyProfileData>> fetchAllProfileResponse = fetchAllProfileFromServer(apiKey);
        // The mediator observes this source only while it has active observers. Because LiveData
        // keeps its latest value, an observer that arrives after the response still receives the
        // server list.
        mediatorBabyProfileData.addSource(fetchAllProfileResponse, new Observer<List<BabyProfileData>>() {
            @Override
            public void onChanged(List<BabyProfileData> babyProfileDataList) {
                // The server path posts null on failure, so null can reach observers from either
                // source.
                mediatorBabyProfileData.setValue(babyProfileDataList);
            }
        });

        return mediatorBabyProfileData;
    }


    /**
     * Returns the DAO stream without choosing schedulers; the subscriber must pick threads for the
     * database work.
     */
    public Flowable<BabyProfileData> getBabyProfile(UUID babyProfileId) {

        return mBabyProfileDao.getBabyProfileDistinct(babyProfileId);
    }

    public Single<BabyProfileData> getBabyProfileById(UUID babyProfileId) {

        return mBabyProfileDao.getBabyProfileById(babyProfileId);
    }

    /**
     * Like the other pass-through getters, this adds nothing to the DAO's Single and does not
     * touch the shared container.
     */
    public Single<List<UUID>> getAllProfileId() {

        return mBabyProfileDao.getAllProfileId();
    }

    public Single<List<BabyProfileNameIdData>> getAllProfileIdName() {

        return mBabyProfileDao.getAllProfileIdName();
    }

    /**
     * Builds the request chain under the instance lock and processes the response under it again.
     * Callers receive the server profiles with picture paths and the date as the server sent it,
     * an empty list when the server has none, or null when the request fails.
     */
    public synchronized LiveData<List<BabyProfileData>> fetchAllProfileFromServer(String apiKey) {
        MutableLiveData<List<BabyProfileData>> result = new MutableLiveData<>();

        Disposable disposable = mBabyProfileServerRepository.getAllBabyProfile(apiKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(babyProfileServerList -> {
                    // Inside a lambda, this is the repository itself. So this block shares the
                    // monitor of the synchronized methods, and two responses are never processed
                    // at the same time.
                    synchronized (this) {
                        List<BabyProfileData> babyProfileData = new ArrayList<>();

                        List<UUID> cloudSelectedProfileId = new ArrayList<>();

                        // if babyProfileServerList is null or size is zero then clear the local room
                        if (babyProfileServerList == null || babyProfileServerList.isEmpty()) {

                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // read the local room and delete the stored profiles
                                        Disposable disposable1 = mBabyProfileDao.getAllProfile()
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(Schedulers.io())
                                                .subscribe(babyProfileDataList -> {
                                                    Log.d(TAG, "Profile from Db is fetched");
                                                    if (babyProfileDataList != null && babyProfileDataList.size() > 0) {
                                                        mBabyProfileDao.deleteAll();
                                                    }
                                                }, e -> {
                                                    // A corrupt database found by the read drops the
                                                    // database. That also clears the shared container,
                                                    // which cancels this very subscription.
                                                    if (e instanceof SQLiteDatabaseCorruptException) {
                                                        Log.d(TAG, "testDB SQLiteDatabaseCorruptException" + e.getMessage());

                                                        dropDatabase();
                                                    }
                                                    Log.d(TAG, "Error DB:" + e.getMessage());
                                                });
                                        mCompositeDisposable.add(disposable1);
                                    } catch (SQLiteDatabaseCorruptException e) {
                                        Log.d(TAG, "SQLiteDatabaseCorruptException");
                                        dropDatabase();
                                    }
                                }
                            });
                        } else {

                            // insert each member in the mediator as well as in the local room
                            try {
                                // Each server profile yields two objects: one for callers, with
                                // its picture path and the server date, and one for Room, with a
                                // null picture path and the date converted by getCorrectDobFormat.
                                for (BabyProfileServerData member : babyProfileServerList) {

                                    // insert with profile image
                                    BabyProfileData insertInMediator = new BabyProfileData(member.getBabyProfileId(),
                                            member.getUserId(),
                                            member.getDateOfBirth(),
                                            member.getGender(),
                                            member.getName(),
                                            member.getmProfileSettings().getmCountry(),
                                            member.getPicturePath(),
                                            member.getUpdatedAt());
                                    babyProfileData.add(insertInMediator);
                                    cloudSelectedProfileId.add(insertInMediator.getBabyProfileId());

                                    // insert without profile image
                                    BabyProfileData insertInRoom = new BabyProfileData(member.getBabyProfileId(),
                                            member.getUserId(),
                                            member.getDateOfBirth(),
                                            member.getGender(),
                                            member.getName(),
                                            member.getmProfileSettings().getmCountry(),
                                            null,
                                            member.getUpdatedAt());

                                    insertInRoom.setDateOfBirth(getCorrectDobFormat(insertInRoom.getDateOfBirth()));
                                    mBabyProfileDao.insert(insertInRoom);
                                }

                                // Runs only after every profile in the list has been inserted, and
                                // receives the ids of all server profiles in server order.
                                mBabyProfileDao.deleteSelected(cloudSelectedProfileId);
                            } catch (SQLiteDiskIOException e) {
                                Log.d(TAG, "SQLiteDiskIOException ");
                            }
                        }

                        // object available on mediator for UI
                        result.postValue(babyProfileData);


                    }
                }, e -> {
                    // Null tells observers the server request failed; Room is not read as a
                    // fallback here.
                    result.postValue(null);
                    Log.d(TAG, "Error:" + e.getMessage());
                });
        mCompositeDisposable.add(disposable);
        return result;
    }

    /**
     * Same server request as fetchAllProfileFromServer, but Room is never written. Callers get the
     * server profiles with picture paths and unconverted dates, an empty list for a null or empty
     * response, or null on error.
     */
    public synchronized LiveData<List<BabyProfileData>> fetcProfileFromServer(String apiKey) {
        MutableLiveData<List<BabyProfileData>> result = new MutableLiveData<>();

        Disposable disposable = mBabyProfileServerRepository.getAllBabyProfile(apiKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(babyProfileServerList -> {
                    synchronized (this) {
                        List<BabyProfileData> babyProfileData = new ArrayList<>();

                        List<UUID> selectedProfileId = new ArrayList<>();


                        if (babyProfileServerList != null && !babyProfileServerList.isEmpty()) {

                            // collect each member for the mediator

                            for (BabyProfileServerData member : babyProfileServerList) {

                                // insert with profile image
                                BabyProfileData insertInMediator = new BabyProfileData(member.getBabyProfileId(),
                                        member.getUserId(),
                                        member.getDateOfBirth(),
                                        member.getGender(),
                                        member.getName(),
                                        member.getmProfileSettings().getmCountry(),
                                        member.getPicturePath(),
                                        member.getUpdatedAt());
                                babyProfileData.add(insertInMediator);
                            }
                        }

                        // object available on mediator for UI
                        result.postValue(babyProfileData);


                    }
                }, e -> {
                    result.postValue(null);
                    Log.d(TAG, "Error:" + e.getMessage());
                });
        mCompositeDisposable.add(disposable);
        return result;
    }

    /**
     * Clears the whole table before looking at the response, even when the server returns nothing.
     * It then inserts and posts the same objects, so here callers also see the converted
     * dd-MM-yyyy date and the picture path.
     */
    private LiveData<List<BabyProfileData>> fetchAllProfileFromServer1(String apiKey) {
        MutableLiveData<List<BabyProfileData>> result = new MutableLiveData<>();

        Disposable disposable = mBabyProfileServerRepository.getAllBabyProfile(apiKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(babyProfileServerList -> {
                    List<BabyProfileData> babyProfileData = new ArrayList<>();
                    mBabyProfileDao.deleteAll();
                    if (babyProfileServerList != null && !babyProfileServerList.isEmpty()) {


                        // insert each member in the mediator as well as in the local room

                        for (BabyProfileServerData member : babyProfileServerList) {

                            BabyProfileData insertInMediator = new BabyProfileData(member.getBabyProfileId(),
                                    member.getUserId(),
                                    member.getDateOfBirth(),
                                    member.getGender(),
                                    member.getName(),
                                    member.getmProfileSettings().getmCountry(),
                                    member.getPicturePath(),
                                    member.getUpdatedAt());

                            insertInMediator.setDateOfBirth(getCorrectDobFormat(insertInMediator.getDateOfBirth()));
                            babyProfileData.add(insertInMediator);
                            mBabyProfileDao.insert(insertInMediator);

                        }
                    }

                    result.postValue(babyProfileData);
                }, e -> {
                    result.postValue(null);
                    Log.d(TAG, "Error:" + e.getMessage());
                });
        mCompositeDisposable.add(disposable);

        return result;
    }


    /**
     * Reconciles a local list with a server list by profile id. Example: local {A updated at t1,
     * B} and server {A updated at t2, C}. The first loop inserts the server copy of A because the
     * update times differ and deletes B, which the server lacks; the second loop inserts C. Each
     * DAO call runs on its own thread, so the writes finish in no fixed order.
     */
    private void updateDBWithServerData(List<BabyProfileData> babyProfileDataList,
                                        List<BabyProfileData> babyProfileServerList) {
        for (BabyProfileData member : babyProfileDataList) {
            boolean isFound = false;
            for (BabyProfileData serverData : babyProfileServerList) {
                if (member.getBabyProfileId().equals(serverData.getBabyProfileId())) {
                    isFound = true;
                    if (!member.getUpdatedAtTime().equals(serverData.getUpdatedAtTime())) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // This changes the date on the element of the server list itself,
                                // not on a copy.
                                serverData.setDateOfBirth(getCorrectDobFormat(serverData.getDateOfBirth()));
                                mBabyProfileDao.insert(serverData);
                            }
                        });
                    }
                }
            }
            if (!isFound) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mBabyProfileDao.delete(member);
                    }
                });

            }
        }

        for (BabyProfileData serverProfile : babyProfileServerList) {
            boolean isFound = false;
            for (BabyProfileData localProfile : babyProfileDataList) {
                if (localProfile.getBabyProfileId().equals(serverProfile.getBabyProfileId())) {
                    isFound = true;
                }
            }
            // Only server profiles with no matching local id are inserted here; matching ones were
            // handled in the first loop.
            if (!isFound) executor.execute(new Runnable() {
                @Override
                public void run() {
                    serverProfile.setDateOfBirth(getCorrectDobFormat(serverProfile.getDateOfBirth()));
                    mBabyProfileDao.insert(serverProfile);
                }
            });
        }
    }

    /**
     * The server result is only logged; nothing is stored locally and the caller gets no signal
     * either way.
     */
    public void insertMeasurementPref(String api_key, final MeasurementKeyValue measurementKeyValue) {
        MeasurementRequest measurementRequest = new MeasurementRequest(measurementKeyValue);

        Disposable disposable = mMeasurementServerRepository.addMeasurementUserPref(api_key, measurementRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(measurementServerData -> {
                    Log.d(TAG, "MeasurementUnitAddedSuccessFully");
                }, throwable -> {
                    Log.d(TAG, "MeasurementUnitAddition failed");
                    Log.d(TAG, "Error:" + throwable.getMessage());
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Stores only the keys Weight, Volume, Length and unit_pref, matched without regard to case
     * and saved under the key as the server spelled it. It then always overwrites unit_pref from
     * the stored Length value.
     */
    public void getMeasurementPref(String api_key) {
        Disposable disposable = mMeasurementServerRepository.getMeasurementUserPref(api_key)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(measurementServerData -> {

                    List<MeasurementValue> measurementValueList = java.util.Arrays.asList(measurementServerData.getMeasurementValues());

                    for (MeasurementValue value : measurementValueList) {
                        if (value.mKey.equalsIgnoreCase("Weight") || value.mKey.equalsIgnoreCase("Volume")
                                || value.mKey.equalsIgnoreCase("Length") || value.mKey.equalsIgnoreCase("unit_pref")) {
                            SDKSharedPreferenceHelper.getInstance().putString(value.mKey, value.mValue);
                        }
                    }
                    // If no Length is stored the default "cm" applies, so unit_pref becomes
                    // "metric". Example: Length "in" gives "standard", while "CM" gives "metric".
                    String lengthValue = SDKSharedPreferenceHelper.getInstance().getString("Length", "cm");
                    if (lengthValue.equalsIgnoreCase("cm")) {
                        SDKSharedPreferenceHelper.getInstance().putString("unit_pref", "metric");
                    } else {
                        SDKSharedPreferenceHelper.getInstance().putString("unit_pref", "standard");

                    }
                }, throwable -> {
                    Log.d(TAG, "Error:" + throwable.getMessage());
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Cold Observable: each subscription starts its own server request. On success it processes
     * the list the same way as fetchAllProfileFromServer, without the lock, and emits the server
     * list. On a server error it falls back to the rows in Room. It never calls onComplete or
     * onError, so subscribers must dispose.
     */
    public synchronized Observable<List<BabyProfileData>> getProfileDBServer(String apiKey) {

        return Observable.create(new ObservableOnSubscribe<List<BabyProfileData>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BabyProfileData>> emitter) throws Exception {
                // The per-subscription container sits inside the shared one, so clearRepoInstance
                // and dropDatabase also cancel an in-flight subscription.
                CompositeDisposable requests = new CompositeDisposable();
                mCompositeDisposable.add(requests);
                emitter.setCancellable(() -> mCompositeDisposable.remove(requests));

                Disposable disposable = mBabyProfileServerRepository.getAllBabyProfile(apiKey)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(babyProfileServerList -> {
                            Log.d(TAG, "Profile from server is fetched");
                            List<BabyProfileData> babyProfileData = new ArrayList<>();

                            List<UUID> cloudSelectedProfileId = new ArrayList<>();


                            // if babyProfileServerList is null or size is zero then clear the local room
                            if (babyProfileServerList == null || babyProfileServerList.isEmpty()) {

                                // The Room read started here is added to the shared container, not
                                // to requests, so disposing the subscriber does not stop it.
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // read the local room and delete the stored profiles
                                            Disposable disposable1 = mBabyProfileDao.getAllProfile()
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(Schedulers.io())
                                                    .subscribe(babyProfileDataList -> {
                                                        Log.d(TAG, "Profile from Db is fetched");
                                                        if (babyProfileDataList != null && babyProfileDataList.size() > 0) {
                                                            mBabyProfileDao.deleteAll();
                                                        }
                                                    }, e -> {
                                                        if (e instanceof SQLiteDatabaseCorruptException) {
                                                            Log.d(TAG, "SQLiteDatabaseCorruptException" + e.getMessage());

                                                            dropDatabase();
                                                        }
                                                        Log.d("hello", "Error DB:" + e.getMessage());
                                                    });
                                            mCompositeDisposable.add(disposable1);
                                        } catch (SQLiteDatabaseCorruptException e) {
                                            Log.d(TAG, "SQLiteDatabaseCorruptException");
                                            dropDatabase();
                                        }
                                    }
                                });
                            } else {

                                // insert each member in the mediator as well as in the local room
                                try {
                                    for (BabyProfileServerData member : babyProfileServerList) {

                                        // insert with profile image
                                        BabyProfileData insertInMediator = new BabyProfileData(member.getBabyProfileId(),
                                                member.getUserId(),
                                                member.getDateOfBirth(),
                                                member.getGender(),
                                                member.getName(),
                                                member.getmProfileSettings().getmCountry(),
                                                member.getPicturePath(),
                                                member.getUpdatedAt());
                                        babyProfileData.add(insertInMediator);
                                        cloudSelectedProfileId.add(insertInMediator.getBabyProfileId());

                                        // insert without profile image
                                        BabyProfileData insertInRoom = new BabyProfileData(member.getBabyProfileId(),
                                                member.getUserId(),
                                                member.getDateOfBirth(),
                                                member.getGender(),
                                                member.getName(),
                                                member.getmProfileSettings().getmCountry(),
                                                null,
                                                member.getUpdatedAt());

                                        insertInRoom.setDateOfBirth(getCorrectDobFormat(insertInRoom.getDateOfBirth()));
                                        mBabyProfileDao.insert(insertInRoom);
                                    }

                                    mBabyProfileDao.deleteSelected(cloudSelectedProfileId);
                                } catch (SQLiteDiskIOException e) {
                                    Log.d(TAG, "SQLiteDiskIOException ");
                                }
                            }

                            // object available on mediator for UI
                            emitter.onNext(babyProfileData);

                        }, e -> {
                            // get the response from local room and post it on screen
                            Disposable disposable1 = mBabyProfileDao.getAllProfile()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io())
                                    .subscribe(babyProfileDataList -> {
                                        Log.d(TAG, "Profile from Db is fetched");
                                        if (babyProfileDataList != null && babyProfileDataList.size() > 0) {
                                            Log.d(TAG, "Number of profile from Db : " + babyProfileDataList.size());
                                            // An empty table emits nothing, so a subscriber sees
                                            // no value at all when the server fails and Room has
                                            // no rows.
                                            emitter.onNext(babyProfileDataList);
                                        }
                                    }, er -> {
                                        Log.d(TAG, "Error DB:" + er.getMessage());

                                    });

                            requests.add(disposable1);
                            Log.d(TAG, "Error Server:" + e.getMessage());
                        });
                // The inner requests are held by this subscription's container, which the emitter
                // releases when the subscriber disposes.
                requests.add(disposable);
            }
        });
    }

    /**
     * Reads Room only and never contacts the server. Unlike syncAllProfile it posts an empty list
     * for an empty table and null on error, and it posts from the IO thread.
     */
    public synchronized LiveData<List<BabyProfileData>> getAllProfileFlowable(String apiKey) {
        MutableLiveData<List<BabyProfileData>> result = new MutableLiveData<List<BabyProfileData>>() {
            private Disposable roomDisposable;

            @Override
            protected void onActive() {
                roomDisposable = mBabyProfileDao.getAllBabyProfileDistinct()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(babyProfileDataList -> {
                            if (babyProfileDataList != null && babyProfileDataList.size() > 0) {
                                postValue(babyProfileDataList);
                            } else {
                                postValue(new ArrayList<BabyProfileData>());
                            }
                        }, e -> {
                            postValue(null);
                            Log.d(TAG, "Error:" + e.getMessage());
                        });
                mCompositeDisposable.add(roomDisposable);
            }

            @Override
            protected void onInactive() {
                // remove disposes the Room stream, so it stops while there are no observers and
                // restarts in the next onActive.
                mCompositeDisposable.remove(roomDisposable);
            }
        };

        return result;

    }

    /**
     * Subscriptions are cleared before the database is dropped, and the singleton is reset only
     * after that.
     */
    public void dropDatabase() {
        // Clearing the shared container also cancels every pending request and Room subscription
        // started through this instance, which stays usable for later calls. Clearing the static
        // field makes the next getInstance build a new repository over a fresh database.
        this.clearRepoInstance();
        // The base context from BaseContext is used, not the Application that was passed to
        // getInstance.
        HubbleRoomDatabase.getDatabase(BaseContext.getBaseContext()).dropDatabase(BaseContext.getBaseContext());
        mBabyProfileRepository = null;
    }

    /**
     * Asks the server repository to clear its own state first, then disposes every subscription in
     * the shared container, including the nested containers of getProfileDBServer.
     */
    public void clearRepoInstance() {
        mBabyProfileServerRepository.clearRepoInstance();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    /**
     * Turns yyyy-MM-dd into dd-MM-yyyy, for example "2019-12-31" into "31-12-2019". Null and every
     * other shape come back unchanged. The parser is lenient by default, so a matching but
     * impossible date rolls over: "2019-13-40" becomes "09-02-2020".
     */
    public String getCorrectDobFormat(String dob) {
        if (dob != null && dob.matches(NEW_FORMAT_REGEX)) {
            // New formatter instances on every call mean that callers on different threads never
            // share one, as SimpleDateFormat is not thread-safe.
            SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat requiredFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            try {
                dob = requiredFormat.format(dbFormat.parse(dob));
            } catch (ParseException e) {
                // After a parse failure the input string is returned as it came in.
                e.printStackTrace();
            }
        }
        return dob;
    }
}
