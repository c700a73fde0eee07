/*
 * Keeps a profile's sleep records in step between an AppSync backend and the client's local
 * normalized cache, and returns the outcomes as LiveData or an RxJava Observable. Each add, update
 * or delete runs two paths at once: a mutation sent to the server, and a rewrite of the cached
 * list query. Their two Boolean results are merged into the single value the caller observes.
 * Cache rewrites go through a queue so only one at a time walks and rewrites the cached pages, and
 * the running one owns the shared items list and page token. Subscriptions push remote changes
 * through the same cache rewrite and out via getSleepSubscription, while three flags let a
 * subscription skip the event caused by a change this instance has just sent.
 */
package com.jalbebex.framework.norlera.sleeptracker;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import norlera.sleepdata.AddSleepDataMutation;
import norlera.sleepdata.DeleteSleepDataMutation;
import norlera.sleepdata.GetSleepDataForProfileByDateQuery;
import norlera.sleepdata.GetSleepDataForProfileQuery;
import norlera.sleepdata.OnCreateSleepSubscription;
import norlera.sleepdata.OnDeleteSleepSubscription;
import norlera.sleepdata.OnUpdateSleepSubscription;
import norlera.sleepdata.UpdateSleepDataMutation;
import norlera.sleepdata.type.CreateNorleRaSleepDataInput;
import norlera.sleepdata.type.DeleteNorleRaSleepDataInput;
import norlera.sleepdata.type.ListNorleRaSleepDataInputWithDate;
import norlera.sleepdata.type.UpdateNorleRaSleepDataInput;

import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.cache.normalized.GraphQLStoreOperation;
import com.apollographql.apollo.exception.ApolloException;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.awsAuth.AWSClientFactory;
import com.jalbebex.framework.norlera.awsAuth.AWSConstants;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerRepository;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.service.configuration.AppSDKConfiguration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Used as a singleton. The instance and the three subscription watchers are static; the client,
 * handler, flags and cache-edit state belong to that one instance.
 */
public class AWSSleepTrackerRepository implements SleepTrackerRepository {
    private static AWSSleepTrackerRepository mSleepTrackerRepository;
    private static String TAG = "AWSSleepTrackerRepository";

    /**
     * This field is replaced by refreshAppSyncClient and set to null by clearSleepRepoInstance.
     * Methods and callbacks therefore read it when they run, so a callback that fires after a
     * refresh uses the new client.
     */
    private AWSAppSyncClient mAWSAppSyncClient;
    /**
     * Bound to the main looper. It runs the delayed flag resets and image fetches, and it is where
     * MediatorLiveData sources are added, because addSource has to be called on the main thread.
     */
    private Handler mHandler;
    /**
     * Next-page token of the cache walk in addUpdateDeleteOffline. It is null once the last cached
     * page has been read, which is the signal to apply the pending edit.
     */
    private String mEditToken;
    /**
     * Token from the latest getSleepDataForProfile response. It is copied into each emitted
     * SleepDataList and reset to null when a response has no list.
     */
    private String mNextToken;
    /**
     * Receives one Boolean for each cache rewrite triggered by a subscription event. The value is
     * true when the store write succeeded and false when it or the cache read failed.
     */
    private MediatorLiveData<Boolean> mSleepDataFromSubscription = new MediatorLiveData<>();
    /**
     * These watchers are static and are overwritten each time registerSubscription runs.
     * unRegisterSubscription cancels whichever watchers the fields hold at that moment.
     */
    private static AppSyncSubscriptionCall<OnCreateSleepSubscription.Data> onAddsubscriptionWatcher;
    private static AppSyncSubscriptionCall<OnUpdateSleepSubscription.Data> onUpdatesubscriptionWatcher;
    private static AppSyncSubscriptionCall<OnDeleteSleepSubscription.Data> onDeletesubscriptionWatcher;

    /**
     * Each flag is set just before this instance sends its own mutation of that kind. The next
     * subscription event of the same kind is then skipped, because the local cache was already
     * edited directly. The flag is cleared by that event, by a subscription failure, or 5 s after
     * the server replies.
     */
    private boolean mIsLocalDataAdd = false;
    private boolean mIsLocalDataUpdate = false;
    private boolean mIsLocalDataDelete = false;

    /**
     * Asked for images only for subscription events that add or update a record. Delete events do
     * not use it.
     */
    private ImageTrackerRepository mImageTrackerRepository;

    /**
     * Builds the client for the sleep endpoint through the factory and binds the handler to the
     * main looper, so delayed tasks and LiveData source changes run on the UI thread.
     */
    private AWSSleepTrackerRepository(Application application) {
        Log.d(TAG, "AWSSleepTrackerRepository is initialized");
        AWSClientFactory clientFactory = new AWSClientFactory();
        mAWSAppSyncClient = clientFactory.getAwsAppSyncClientInstance(application, AWSConstants.getSleepUrl());
        mHandler = new Handler(Looper.getMainLooper());
        mImageTrackerRepository = ImageTrackerRepository.getInstance(application);
    }

    /**
     * Lazily creates the single instance. The method is synchronized, so two threads calling at
     * the same moment still get the same object. The application passed on later calls is ignored.
     */
    public static synchronized AWSSleepTrackerRepository getInstance(Application application) {
        if (mSleepTrackerRepository == null) {
            mSleepTrackerRepository = new AWSSleepTrackerRepository(application);
        }

        return mSleepTrackerRepository;
    }

    /**
     * Writes 0 under the stored preference key before asking the factory for a client, then
     * replaces the field. It is called when the client is null and after most failed network or
     * cache calls.
     */
    private void refreshAppSyncClient(Context context) {
        SDKSharedPreferenceHelper.getInstance().putLong("appsync_cognito_init_time", 0L);
        AWSClientFactory clientFactory = new AWSClientFactory();
        mAWSAppSyncClient = clientFactory.getAwsAppSyncClientInstance(context, AWSConstants.getSleepUrl());
    }

    /**
     * Opens the create, update and delete subscriptions filtered by profileId. Each helper
     * refreshes a null client first and does nothing more if the client is still null, so some of
     * the three may be missing.
     */
    public void registerSubscription(String profileId) {
        registerOnAdd(profileId);
        registerOnUpdate(profileId);
        registerOnDelete(profileId);

        Log.d(TAG, "AWSSleepTrackerRepository subscription is added " + profileId);
    }

    /**
     * Starts the create subscription. Incoming records go through setSubscriptionResult with ADD
     * unless mIsLocalDataAdd shows the event comes from this instance's own addSleepItem.
     */
    private void registerOnAdd(final String profileId) {
        if(mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            OnCreateSleepSubscription addSubscription = OnCreateSleepSubscription.builder().
                    profileId(profileId).
                    build();

            onAddsubscriptionWatcher = mAWSAppSyncClient.subscribe(addSubscription);
            onAddsubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnCreateSleepSubscription.Data>() {
                @Override
                public void onResponse(@Nonnull Response<OnCreateSleepSubscription.Data> response) {
                    Log.d(TAG, "subscription onCreate of sleep " + mIsLocalDataAdd);
                    // All four levels are null-checked because a subscription payload can arrive
                    // with any part missing. In that case the event is dropped with no cache
                    // rewrite.
                    if(!mIsLocalDataAdd && response.data() != null && response.data().onCreateNorleRaSleepData() != null && response.data().onCreateNorleRaSleepData().fragments() != null) {
                        setSubscriptionResult(response.data().onCreateNorleRaSleepData().fragments().sleepData(), TrackerUtil.OfflineOp.ADD);
                    }

                    // Clears the flag on the first event after a local add, whether or not that
                    // event was used, so only one event is skipped for each local add.
                    if(mIsLocalDataAdd) {
                        mIsLocalDataAdd = false;
                    }
                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    Log.d(TAG, "onFailure subscription onCreate of sleep");
                    // A failed subscription also clears the pending-local flag. Otherwise, until
                    // the 5 s reset runs, a later event would be skipped for a change that never
                    // arrived.
                    if(mIsLocalDataAdd) {
                        mIsLocalDataAdd = false;
                    }
                }

                @Override
                public void onCompleted() {
                    Log.d(TAG, "subscription onComplete of OnCreate sleep ");
                }
            });
        }
    }

    /**
     * Same flow as registerOnAdd for update events: mIsLocalDataUpdate gates the echo, and
     * accepted records are passed on as UPDATE.
     */
    private void registerOnUpdate(final String profileId) {
        if(mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            OnUpdateSleepSubscription addSubscription = OnUpdateSleepSubscription.builder().
                    profileId(profileId).
                    build();

            onUpdatesubscriptionWatcher = mAWSAppSyncClient.subscribe(addSubscription);
            onUpdatesubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnUpdateSleepSubscription.Data>() {
                @Override
                public void onResponse(@Nonnull Response<OnUpdateSleepSubscription.Data> response) {
                    Log.d(TAG, "subscription onCreate of sleep " + mIsLocalDataUpdate);
                    if(!mIsLocalDataUpdate && response.data() != null && response.data().onUpdateNorleRaSleepData() != null && response.data().onUpdateNorleRaSleepData().fragments() != null) {
                        setSubscriptionResult(response.data().onUpdateNorleRaSleepData().fragments().sleepData(), TrackerUtil.OfflineOp.UPDATE);
                    }

                    if(mIsLocalDataUpdate) {
                        mIsLocalDataUpdate = false;
                    }
                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    Log.d(TAG, "onFailure subscription onCreate of sleep");
                    if(mIsLocalDataUpdate) {
                        mIsLocalDataUpdate = false;
                    }
                }

                @Override
                public void onCompleted() {
                    Log.d(TAG, "subscription onComplete of OnCreate sleep ");
                }
            });
        }
    }

    /**
     * Same flow for delete events: mIsLocalDataDelete gates the echo, and accepted records are
     * passed on as DELETE. The deleted record's own sleepDate picks what to remove from the cache.
     */
    private void registerOnDelete(final String profileId) {
        if(mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            OnDeleteSleepSubscription deleteSubscription = OnDeleteSleepSubscription.builder().
                    profileId(profileId).
                    build();

            onDeletesubscriptionWatcher = mAWSAppSyncClient.subscribe(deleteSubscription);
            onDeletesubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnDeleteSleepSubscription.Data>() {
                @Override
                public void onResponse(@Nonnull Response<OnDeleteSleepSubscription.Data> response) {
                    Log.d(TAG, "subscription onDelete of sleep " + mIsLocalDataDelete);
                    if(!mIsLocalDataDelete && response.data() != null && response.data().onDeleteNorleRaSleepData() != null && response.data().onDeleteNorleRaSleepData().fragments() != null) {
                        setSubscriptionResult(response.data().onDeleteNorleRaSleepData().fragments().sleepData(), TrackerUtil.OfflineOp.DELETE);
                    }

                    if(mIsLocalDataDelete) {
                        mIsLocalDataDelete = false;
                    }
                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    Log.d(TAG, "onFailure subscription onDelete of sleep");
                    if(mIsLocalDataDelete) {
                        mIsLocalDataDelete = false;
                    }
                }

                @Override
                public void onCompleted() {
                    Log.d(TAG, "subscription onComplete of onDelete sleep ");
                }
            });
        }
    }

    /**
     * Turns a remote change into a cache rewrite and forwards its outcome to
     * mSleepDataFromSubscription. For added or updated records it also schedules an image lookup.
     * A null record is ignored.
     */
    private void setSubscriptionResult(norlera.sleepdata.fragment.SleepData data, TrackerUtil.OfflineOp offlineOp) {
        if(data != null) {
            // Stays 0 for ADD and UPDATE because addUpdateDeleteOffline reads sleepDate only for
            // DELETE. For those two cases the pending item carries the date instead.
            int sleepDate = 0;
            if (offlineOp == TrackerUtil.OfflineOp.DELETE) {
                sleepDate  = data.sleepDate();
            } else {
                Log.d(TAG, "fetch image data");
                // Runs 10 s later on the main looper. It parses the record's metadata into entries
                // and requests images keyed by their start epochs. If parsing yields null or an
                // empty list, no request is made.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<SleepMetaData> sleepList = SleepUtil.getSleepMetaDataFromString(data.sleepMetaData());
                        if (sleepList != null && sleepList.size() > 0) {
                            String sleepListEpoch = "";
                            for (SleepMetaData sleepMetaData : sleepList) {
                                // Builds a comma-joined list of start epochs. For example, two
                                // entries with starts 100 and 200 give "100,200,", and the next
                                // step trims the trailing comma to "100,200".
                                sleepListEpoch = sleepListEpoch + sleepMetaData.getStartEpochValue() + ",";
                            }

                            // Safe from an out-of-range substring because the list is known to be
                            // non-empty here, so the string ends with at least one comma.
                            sleepListEpoch = sleepListEpoch.substring(0, sleepListEpoch.length() - 1);

                            Log.d(TAG, "Sleep list " + sleepListEpoch);

                            // Requests images for the record's profile with the access token from
                            // the SDK configuration, the fixed tracker key and the joined epochs.
                            // The result is not read here.
                            mImageTrackerRepository.getImageByProfileEpochId(AppSDKConfiguration.getInstance(BaseContext.getBaseContext()).getAccessToken(),
                                    data.profileId(), "hubble_baby_sleep_tracker", sleepListEpoch);
                        }
                    }
                }, 10000);
            }

            // A fresh holder for each event. The cache edit posts exactly into this object, so
            // concurrent events do not share results.
            MutableLiveData<Boolean> isTrackerUpdated = new MutableLiveData<>();
            LiveData<Boolean> result = addUpdateDeleteOffline(data.profileId(),
                    new GetSleepDataForProfileQuery.Item(
                            "NorleRaSleepData",
                            new GetSleepDataForProfileQuery.Item.Fragments(data)),
                    sleepDate, offlineOp, null, isTrackerUpdated);

            // Each subscription event adds one source on the main looper, removed after its first
            // value. Every cache result is forwarded through postValue to whoever observes
            // getSleepSubscription().
            mHandler.post(() -> mSleepDataFromSubscription.addSource(result, value -> {
                Log.d(TAG, "Add sleep data offline" + String.valueOf(value));
                mSleepDataFromSubscription.removeSource(result);
                mSleepDataFromSubscription.postValue(value);
            }));
        }
    }

    /**
     * Observers get true or false for each remote change applied to the cache. LiveData may merge
     * rapid posts, so an observer can miss intermediate values.
     */
    public LiveData<Boolean> getSleepSubscription() {
        return mSleepDataFromSubscription;
    }

    /**
     * Writes one record to the cache and the server in parallel and returns one merged Boolean. If
     * no client can be built, the result is false.
     */
    @Override
    public LiveData<Boolean> addSleepItem(SleepData sleepData) {
        Log.d(TAG, "Add sleep data for " + sleepData.getProfileId() + " on " + sleepData.getSleepDate());

        // Rebuilds a missing client once. If the factory still returns null, the else branch below
        // reports false.
        if(mAWSAppSyncClient == null) {
            Log.d(TAG, "App sync client is null-> refresh");
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        MediatorLiveData<Boolean> results = new MediatorLiveData<>();
        if (mAWSAppSyncClient != null) {
            // Set before the mutation is sent so that the subscription event this add produces is
            // skipped instead of being applied to the cache a second time.
            mIsLocalDataAdd = true;
            CreateNorleRaSleepDataInput.Builder builder = CreateNorleRaSleepDataInput.builder();

            builder.profileId(sleepData.getProfileId());
            builder.sleepDate(sleepData.getSleepDate());
            // The raw sleep curve bytes are decoded as UTF-8 text, the same form the fetch methods
            // encode back with getBytes(UTF_8).
            String sleepCurve = new String(sleepData.getSleepData(), StandardCharsets.UTF_8);
            builder.sleepData(sleepCurve);

            String breathRate = null;
            if(sleepData.getBreathRate() != null) {
                // Arrays.toString gives the bracketed form, so an array {12, 14} is stored as
                // "[12, 14]". A null array leaves the field unset and the local fragment gets
                // null.
                breathRate = Arrays.toString(sleepData.getBreathRate());
                builder.avgBreathRate(breathRate);
            }

            String heartRate = null;
            if(sleepData.getHeartRate() != null) {
                heartRate = Arrays.toString(sleepData.getHeartRate());
                builder.avgHeartRate(heartRate);
            }

            String metaData = sleepData.getSleepMetaDataString();
            // Metadata goes to the server only when non-empty, but the cached fragment gets
            // metaData as it is, even if empty or null.
            if(!TextUtils.isEmpty(metaData)) {
                builder.sleepMetaData(metaData);
            }

            // A local copy of the record in the fragment shape, so it can be placed straight into
            // the cached list query without waiting for the server.
            norlera.sleepdata.fragment.SleepData sleepDataFragment = new norlera.sleepdata.fragment.SleepData("NorleRaSleepData",
                    sleepData.getProfileId(),
                    sleepData.getSleepDate(),
                    metaData, breathRate, heartRate, sleepCurve);

            MutableLiveData<Boolean> isDataAdded = new MutableLiveData<>();
            // Passes sleepDate 0 and a null token. The null token makes this the first page read
            // of a new, possibly queued, cache edit, and ADD then takes its date from the
            // fragment.
            LiveData<Boolean> partResult1 = addUpdateDeleteOffline(sleepData.getProfileId(),
                    new GetSleepDataForProfileQuery.Item(
                            "NorleRaSleepData",
                            new GetSleepDataForProfileQuery.Item.Fragments(sleepDataFragment)),
                    0, TrackerUtil.OfflineOp.ADD, null, isDataAdded);

            // The server call starts right after the cache edit is queued. The two run
            // independently and their results arrive in either order on the main thread.
            LiveData<Boolean> partResult2 = addSleepDataIntoServer(builder, sleepData.getProfileId());

            // Two results are merged here: partResult1 from the local cache and partResult2 from
            // the server. The callers' LiveData get one value in total.
            AtomicBoolean cacheResult = new AtomicBoolean(false);
            AtomicBoolean cacheArrived = new AtomicBoolean(false);
            AtomicBoolean serverArrived = new AtomicBoolean(false);
            AtomicBoolean serverResult = new AtomicBoolean(false);
            // Local cache result.
            results.addSource(partResult1, value -> {
                if (value != null) {
                    cacheArrived.set(true);
                    cacheResult.set(value);
                    // Post the offline result directly once the online call succeeded or when there
                    // is no connection.
                    if (serverResult.get() || !TrackerUtil.isInternetAvailable()) {
                        results.removeSource(partResult1);
                        results.removeSource(partResult2);
                        results.postValue(value);
                    } else {
                        if (serverArrived.get()) {
                            // Something wrong with the online one.
                            results.removeSource(partResult1);
                            results.removeSource(partResult2);
                            results.postValue(false);
                        }
                    }
                }
            });


            // Worked orders: cache true then server true posts true; server false then cache true
            // posts false from the cache branch; cache true while offline posts true at once and
            // the later server value is ignored because both sources are gone.
            results.addSource(partResult2, value -> {
                Log.d(TAG, "add online response " + value);
                if (value != null) {
                    serverResult.set(value);
                    serverArrived.set(true);
                    // Post once the offline result has arrived.
                    if (cacheResult.get() || cacheArrived.get()) {
                        results.removeSource(partResult1);
                        results.removeSource(partResult2);
                        results.postValue(value);
                    }
                }
            });
        } else {
            // postValue is used even here, so callers observe false on the next main-loop pass,
            // not synchronously.
            results.postValue(false);
        }

        return results;
    }

    /**
     * Sends the create mutation and, after it, asks AppSync to refetch the profile's list query
     * with default ordering. It returns a LiveData that gets exactly one Boolean from the response
     * or the failure.
     */
    private LiveData<Boolean> addSleepDataIntoServer(CreateNorleRaSleepDataInput.Builder modelBuilder, String profileID) {
        MutableLiveData<Boolean> isDataAdded = new MutableLiveData<>();

        CreateNorleRaSleepDataInput model = modelBuilder.build();

        AddSleepDataMutation addSleepDataMutation = AddSleepDataMutation.builder()
                .input(model)
                .build();

        mAWSAppSyncClient.mutate(addSleepDataMutation).refetchQueries(GetSleepDataForProfileQuery.builder().profileId(profileID).build())
                .enqueue(new GraphQLCall.Callback<AddSleepDataMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<AddSleepDataMutation.Data> response) {
                        // A response with GraphQL errors counts as a failure, even though the
                        // network call itself completed.
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while adding sleep data: " + response.toString());
                            isDataAdded.postValue(false);
                        } else {
                            Log.d(TAG, "Add sleep data succeeded");
                            isDataAdded.postValue(true);
                        }
                        // The pending-local flag is cleared 5 s after the reply, not at once,
                        // leaving time for the subscription echo to arrive and be skipped.
                        setLocalDataAdd();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        // Rebuilds the client after a transport failure so that the next call
                        // starts with a fresh one. This call still reports false.
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to make Add sleepTrackerData api call", e);
                        Log.e(TAG, e.getMessage());
                        isDataAdded.postValue(false);
                        setLocalDataAdd();
                    }
                });
        return isDataAdded;
    }

    /**
     * Same merged cache-plus-server flow as addSleepItem, using UPDATE in the cache. A record
     * whose sleepDate is not in the cached list is left out of the cache, because UPDATE only
     * replaces.
     */
    @Override
    public LiveData<Boolean> updateSleepItem(SleepData sleepData) {
        if(mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        MediatorLiveData<Boolean> results = new MediatorLiveData<>();
        if (mAWSAppSyncClient != null) {
            // Set before sending so the matching update subscription event is skipped.
            mIsLocalDataUpdate = true;
            UpdateNorleRaSleepDataInput.Builder builder = UpdateNorleRaSleepDataInput.builder();

            builder.profileId(sleepData.getProfileId());
            builder.sleepDate(sleepData.getSleepDate());
            String sleepCurve = new String(sleepData.getSleepData(), StandardCharsets.UTF_8);
            builder.sleepData(sleepCurve);

            String breathRate = null;
            if(sleepData.getBreathRate() != null) {
                breathRate = Arrays.toString(sleepData.getBreathRate());
                builder.avgBreathRate(breathRate);
            }

            String heartRate = null;
            if(sleepData.getHeartRate() != null) {
                heartRate = Arrays.toString(sleepData.getHeartRate());
                builder.avgHeartRate(heartRate);
            }

            String metaData = sleepData.getSleepMetaDataString();
            if(!TextUtils.isEmpty(metaData)) {
                builder.sleepMetaData(metaData);
            }

            norlera.sleepdata.fragment.SleepData sleepDataFragment = new norlera.sleepdata.fragment.SleepData("NorleRaSleepData",
                    sleepData.getProfileId(),
                    sleepData.getSleepDate(),
                    metaData, breathRate, heartRate, sleepCurve);

            MutableLiveData<Boolean> isDataUpdated = new MutableLiveData<>();
            // UPDATE finds the cached item by the fragment's sleepDate; the 0 passed as sleepDate
            // is not read for this operation.
            LiveData<Boolean> partResult1 = addUpdateDeleteOffline(sleepData.getProfileId(),
                    new GetSleepDataForProfileQuery.Item(
                            "NorleRaSleepData",
                            new GetSleepDataForProfileQuery.Item.Fragments(sleepDataFragment)),
                    0, TrackerUtil.OfflineOp.UPDATE, null, isDataUpdated);

            LiveData<Boolean> partResult2 = updateSleepDataIntoServer(builder, sleepData.getProfileId());

            AtomicBoolean cacheResult = new AtomicBoolean(false);
            AtomicBoolean cacheArrived = new AtomicBoolean(false);
            AtomicBoolean serverArrived = new AtomicBoolean(false);
            AtomicBoolean serverResult = new AtomicBoolean(false);
            // Local cache result.
            results.addSource(partResult1, value -> {
                // Same merge rules as in addSleepItem: false from a failed server call wins once
                // both results are in, and the cache value is used alone when there is no
                // connection.
                Log.d(TAG, "update offline response " + value);
                if (value != null) {
                    cacheArrived.set(true);
                    cacheResult.set(value);
                    // Post the offline result directly once the online call succeeded or when there
                    // is no connection.
                    if (serverResult.get() || !TrackerUtil.isInternetAvailable()) {
                        results.removeSource(partResult1);
                        results.removeSource(partResult2);
                        results.postValue(value);
                    } else {
                        if (serverArrived.get()) {
                            // Something wrong with the online one.
                            results.removeSource(partResult1);
                            results.removeSource(partResult2);
                            results.postValue(false);
                        }
                    }
                }
            });


            results.addSource(partResult2, value -> {
                Log.d(TAG, "update online response " + value);
                if (value != null) {
                    serverResult.set(value);
                    serverArrived.set(true);
                    // Post once the offline result has arrived.
                    if (cacheResult.get() || cacheArrived.get()) {
                        results.removeSource(partResult1);
                        results.removeSource(partResult2);
                        results.postValue(value);
                    }
                }
            });
        } else {
            results.postValue(false);
        }

        return results;
    }

    /**
     * Sends the update mutation and then refetches the list query in descending order. The
     * returned LiveData gets exactly one Boolean.
     */
    private LiveData<Boolean> updateSleepDataIntoServer(UpdateNorleRaSleepDataInput.Builder modelBuilder, String profileID) {
        MutableLiveData<Boolean> isDataUpdated = new MutableLiveData<>();

        UpdateNorleRaSleepDataInput model = modelBuilder.build();

        UpdateSleepDataMutation updateSleepDataMutation = UpdateSleepDataMutation.builder()
                .input(model)
                .build();

        // The refetch uses scanIndexForward(false), unlike the add and delete refetches, which
        // leave ordering at the query's default.
        mAWSAppSyncClient.mutate(updateSleepDataMutation).refetchQueries(GetSleepDataForProfileQuery.builder().profileId(profileID).scanIndexForward(false).build())
                .enqueue(new GraphQLCall.Callback<UpdateSleepDataMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<UpdateSleepDataMutation.Data> response) {
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while adding sleep data: " + response.toString());
                            isDataUpdated.postValue(false);
                        } else {
                            Log.d(TAG, "Add sleep data succeeded");
                            isDataUpdated.postValue(true);
                        }
                        setLocalDataUpdate();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to make Add sleepTrackerData api call", e);
                        Log.e(TAG, e.getMessage());
                        isDataUpdated.postValue(false);
                        setLocalDataUpdate();
                    }
                });
        return isDataUpdated;
    }

    /**
     * Deletes one record by date, or with sleepDate 0 sends a delete that names only the profile.
     * Unlike add and update, it does not try to rebuild a null client; it reports false at once.
     */
    @Override
    public LiveData<Boolean> deleteSleepItem(String profileId, int sleepDate) {
        MediatorLiveData<Boolean> results = new MediatorLiveData<>();
        if (mAWSAppSyncClient != null) {
            mIsLocalDataDelete = true;
            DeleteNorleRaSleepDataInput.Builder deleteNorleRaSleepDataInputBuilder = DeleteNorleRaSleepDataInput.builder();
            deleteNorleRaSleepDataInputBuilder.profileId(profileId);

            // 0 means "no date", so the date field is left unset in the delete input.
            if(sleepDate != 0) {
                deleteNorleRaSleepDataInputBuilder.sleepDate(sleepDate);
            }
            MutableLiveData<Boolean> isDataAdded = new MutableLiveData<>();
            // There is no pending item for DELETE. The cache edit removes the cached entry whose
            // date equals sleepDate; with 0 it removes nothing but still rewrites the cached list.
            LiveData<Boolean> partResult1 = addUpdateDeleteOffline(profileId,
                    null, sleepDate, TrackerUtil.OfflineOp.DELETE, null, isDataAdded);

            LiveData<Boolean> partResult2 = deleteSleepDataFromServer(deleteNorleRaSleepDataInputBuilder, profileId);

            AtomicBoolean cacheArrived = new AtomicBoolean(false);
            AtomicBoolean cacheResult = new AtomicBoolean(false);
            AtomicBoolean serverArrived = new AtomicBoolean(false);
            AtomicBoolean serverResult = new AtomicBoolean(false);
            // Local cache result.
            results.addSource(partResult1, value -> {
                if (value != null) {
                    cacheResult.set(value);
                    cacheArrived.set(true);
                    // Post the offline result directly once the online call succeeded or when there
                    // is no connection.
                    if (serverResult.get() || !TrackerUtil.isInternetAvailable()) {
                        results.removeSource(partResult1);
                        results.removeSource(partResult2);
                        results.postValue(value);
                    } else {
                        if (serverArrived.get()) {
                            // Something wrong with the online one.
                            results.removeSource(partResult1);
                            results.removeSource(partResult2);
                            results.postValue(false);
                        }
                    }
                }
            });


            // Same merge as the other writes: a true server reply posts true once the cache value
            // exists, and a false server reply followed by the cache value posts false.
            results.addSource(partResult2, value -> {
                if (value != null) {
                    serverResult.set(value);
                    serverArrived.set(true);
                    // Post once the offline result has arrived.
                    if (cacheArrived.get() || cacheResult.get()) {
                        results.removeSource(partResult1);
                        results.removeSource(partResult2);
                        results.postValue(value);
                    }
                }
            });
        } else {
            results.postValue(false);
        }

        return results;
    }

    /**
     * Sends the delete mutation and refetches the profile's list query. The LiveData gets one
     * Boolean and the delete flag is cleared 5 s after the reply.
     */
    private LiveData<Boolean> deleteSleepDataFromServer(DeleteNorleRaSleepDataInput.Builder deleteNorleRaSleepDataInputBuilder, String profileID) {
        MutableLiveData<Boolean> isDataDeleted = new MutableLiveData<>();

        DeleteNorleRaSleepDataInput model = deleteNorleRaSleepDataInputBuilder.build();

        DeleteSleepDataMutation deleteSleepDataMutation = DeleteSleepDataMutation.builder()
                .input(model)
                .build();

        mAWSAppSyncClient.mutate(deleteSleepDataMutation).refetchQueries(GetSleepDataForProfileQuery.builder().profileId(profileID).build())
                .enqueue(new GraphQLCall.Callback<DeleteSleepDataMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<DeleteSleepDataMutation.Data> response) {
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while deleting sleep data: " + response.toString());
                            isDataDeleted.postValue(false);
                        } else {
                            Log.d(TAG, "Delete sleep data succeeded");
                            isDataDeleted.postValue(true);
                        }

                        setLocalDataDelete();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to delete sleep api call", e);
                        Log.e(TAG, e.getMessage());
                        isDataDeleted.postValue(false);
                        setLocalDataDelete();
                    }
                });
        return isDataDeleted;
    }

    /**
     * Sends a delete with only the profile set, through deleteSleepItem with date 0. The cached
     * list is rewritten without removing any entry.
     */
    @Override
    public void deleteAllSleepItemForProfile(String profileId) {
        deleteSleepItem(profileId, 0);
    }

    /**
     * Builds a list query for one page and wraps it in a cold Observable, so the query runs anew
     * on each subscribe. It returns null when no client can be built.
     */
    @Override
    public Observable<SleepDataList> getSleepDataForProfile(String profileId, boolean ascending,
                                                                          int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        Log.d(TAG, "Get all sleep data for " + profileId);
        if(mAWSAppSyncClient == null) {
            Log.d(TAG, "App sync client is null-> refresh");
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            GetSleepDataForProfileQuery.Builder getSleepDataForProfileQueryBuilder = GetSleepDataForProfileQuery.builder();
            getSleepDataForProfileQueryBuilder.profileId(profileId);
            getSleepDataForProfileQueryBuilder.scanIndexForward(ascending);
            // A limit of 0 leaves the query's own limit in place, and an empty or null token
            // starts from the first page.
            if (limit != 0) {
                getSleepDataForProfileQueryBuilder.limit(limit);
            }
            if (!TextUtils.isEmpty(nextToken)) {
                getSleepDataForProfileQueryBuilder.nextToken(nextToken);
            }

            // Emits one SleepDataList per response through onNext. A failure is logged, rebuilds
            // the client and is passed to the subscriber as an error.
            return Observable.create(new ObservableOnSubscribe<SleepDataList>() {
                @Override
                public void subscribe(ObservableEmitter<SleepDataList> e) throws Exception {
                    // Keeps the emitter under a second name because the failure callback's
                    // parameter, also named e, hides the outer parameter inside onFailure.
                    final ObservableEmitter<SleepDataList> emitter = e;
                    final GraphQLCall.Callback<GetSleepDataForProfileQuery.Data> queryCallback = new GraphQLCall.Callback<GetSleepDataForProfileQuery.Data>() {
                        @Override
                        public void onResponse(@Nonnull Response<GetSleepDataForProfileQuery.Data> response) {
                            List<SleepData> items = new ArrayList<>();
                            if (response.data() != null && response.data().listNorleRaSleepData() != null && response.data().listNorleRaSleepData().items() != null) {
                                Log.d(TAG, "Get sleep data for profile is present");
                                int size = response.data().listNorleRaSleepData().items().size();
                                for (int index = 0; index < size; index++) {
                                    GetSleepDataForProfileQuery.Item data = response.data().listNorleRaSleepData().items().get(index);
                                    norlera.sleepdata.fragment.SleepData sleepDataInfo = data.fragments().sleepData();

                                    SleepData sleepDataItem = new SleepData(sleepDataInfo.profileId(), sleepDataInfo.sleepDate());
                                    if (!TextUtils.isEmpty(sleepDataInfo.sleepData())) {
                                        sleepDataItem.setSleepData(sleepDataInfo.sleepData().getBytes(StandardCharsets.UTF_8));
                                    }

                                    // Breath and heart rates stored as the literal text "null", in
                                    // any case, are treated as absent instead of being parsed into
                                    // an array.
                                    if (!TextUtils.isEmpty(sleepDataInfo.avgBreathRate()) && sleepDataInfo.avgBreathRate().compareToIgnoreCase("null") != 0) {
                                        sleepDataItem.setBreatRate(SleepUtil.toIntArray(sleepDataInfo.avgBreathRate()));
                                    }

                                    if (!TextUtils.isEmpty(sleepDataInfo.avgHeartRate()) && sleepDataInfo.avgHeartRate().compareToIgnoreCase("null") != 0) {
                                        sleepDataItem.setHeartRate(SleepUtil.toIntArray(sleepDataInfo.avgHeartRate()));
                                    }

                                    if (!TextUtils.isEmpty(sleepDataInfo.sleepMetaData())) {
                                        sleepDataItem.setSleepMetaDataString(sleepDataInfo.sleepMetaData());
                                    }

                                    items.add(sleepDataItem);
                                }

                                // The page token is kept on the instance and copied into the
                                // emitted list. An absent list sets it to null, which marks the
                                // end of paging.
                                mNextToken = response.data().listNorleRaSleepData().nextToken();
                            } else {
                                mNextToken = null;
                                Log.d(TAG, "Get sleep data for profile : Empty list");
                            }

                            SleepDataList list = new SleepDataList();
                            list.setSleepTrackerDataList(items);
                            list.setNextToken(mNextToken);

                            // Calls onNext for every response the fetcher delivers. The Observable
                            // does not call onComplete here, so subscribers see values until they
                            // dispose or get an error.
                            e.onNext(list);
                        }

                        @Override
                        public void onFailure(@Nonnull ApolloException e) {
                            refreshAppSyncClient(BaseContext.getBaseContext());
                            Log.e(TAG, "Failed to make events api call", e);
                            Log.e(TAG, e.getMessage());
                            // tryOnError drops the error instead of throwing when the subscriber
                            // has already disposed.
                            emitter.tryOnError(e);
                        }
                    };

                    // The fetcher comes from the caller's response type, so this can read the
                    // cache, the network or both, depending on what TrackerUtil maps it to.
                    mAWSAppSyncClient.query(getSleepDataForProfileQueryBuilder.build()).responseFetcher(TrackerUtil.getResponseType(responseType)).enqueue(queryCallback);
                }
            });
        }

        // Reached only when the client is still null after the refresh attempt; callers must
        // handle a null Observable.
        return null;
    }

    /**
     * Queries one page of records between dateFrom and dateTo for a profile. The LiveData gets the
     * parsed list, which is empty when the response has no data, or null on failure or when there
     * is no client.
     */
    @Override
    public LiveData<List<SleepData>> getSleepDataForProfileByDate(String profileId, boolean ascending, int dateFrom, int dateTo,
                                                                  int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        MutableLiveData<List<SleepData>> list = new MutableLiveData<>();
        if (mAWSAppSyncClient != null) {
            ListNorleRaSleepDataInputWithDate listNorleRaSleepDataInput = ListNorleRaSleepDataInputWithDate.builder()
                    .fromSleepDate(dateFrom).toSleepDate(dateTo).profileId(profileId).scanIndexForward(ascending).build();

            GetSleepDataForProfileByDateQuery.Builder getSleepDataForProfileQueryBuilder = GetSleepDataForProfileByDateQuery.builder();
            getSleepDataForProfileQueryBuilder.input(listNorleRaSleepDataInput);

            if (limit != 0) {
                getSleepDataForProfileQueryBuilder.limit(limit);
            }
            if (!TextUtils.isEmpty(nextToken)) {
                getSleepDataForProfileQueryBuilder.nextToken(nextToken);
            }

            GetSleepDataForProfileByDateQuery sleepDataForProfilebyDateQuery = getSleepDataForProfileQueryBuilder.build();

            mAWSAppSyncClient.query(sleepDataForProfilebyDateQuery).responseFetcher(TrackerUtil.getResponseType(responseType)).enqueue(new GraphQLCall.Callback<GetSleepDataForProfileByDateQuery.Data>() {
                @Override
                public void onResponse(@Nonnull Response<GetSleepDataForProfileByDateQuery.Data> response) {
                    List<SleepData> items = new ArrayList<>();
                    if (response.data() != null && response.data().listNorleRaSleepDataWithDate() != null
                            && response.data().listNorleRaSleepDataWithDate().items() != null) {
                        Log.d(TAG, "Get sleep data for profile is present");
                        int size = response.data().listNorleRaSleepDataWithDate().items().size();
                        for (int index = 0; index < size; index++) {
                            GetSleepDataForProfileByDateQuery.Item data = response.data().listNorleRaSleepDataWithDate().items().get(index);
                            norlera.sleepdata.fragment.SleepData sleepDataInfo = data.fragments().sleepData();
                            SleepData sleepDataItem = new SleepData(sleepDataInfo.profileId(), sleepDataInfo.sleepDate());
                            if (!TextUtils.isEmpty(sleepDataInfo.sleepData())) {
                                sleepDataItem.setSleepData(sleepDataInfo.sleepData().getBytes(StandardCharsets.UTF_8));
                            }

                            // Here rates are parsed whenever the text is non-empty, without the
                            // "null"-text check that getSleepDataForProfile applies.
                            if (!TextUtils.isEmpty(sleepDataInfo.avgBreathRate())) {
                                sleepDataItem.setBreatRate(SleepUtil.toIntArray(sleepDataInfo.avgBreathRate()));
                            }

                            if (!TextUtils.isEmpty(sleepDataInfo.avgHeartRate())) {
                                sleepDataItem.setHeartRate(SleepUtil.toIntArray(sleepDataInfo.avgHeartRate()));
                            }

                            if (!TextUtils.isEmpty(sleepDataInfo.sleepMetaData())) {
                                sleepDataItem.setSleepMetaDataString(sleepDataInfo.sleepMetaData());
                            }

                            items.add(sleepDataItem);
                        }
                    } else {
                        Log.d(TAG, "Get sleep data for profile by date : Empty list");
                    }

                    // Posted once for each response the fetcher delivers, so with a fetcher that
                    // reads cache and network the observer can see two lists in turn.
                    list.postValue(items);
                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    refreshAppSyncClient(BaseContext.getBaseContext());
                    // Null, not an empty list, signals failure, so observers can tell an error
                    // from a date range with no records.
                    list.postValue(null);
                    Log.e(TAG, "Failed to make events api call", e);
                    Log.e(TAG, e.getMessage());
                }
            });

            return list;
        } else {
            list.postValue(null);
        }

        return list;
    }

    @Override
    public LiveData<SleepData> getSleepData(String profileId, int epochStart, TrackerUtil.ResponseType responseType) {
        return null;
    }

    // Keeps syncing pages from the network until no next token is returned.
    private GraphQLCall.Callback<GetSleepDataForProfileQuery.Data> syncDataQuery = new GraphQLCall.Callback<GetSleepDataForProfileQuery.Data>() {
        @Override
        public void onResponse(@Nonnull Response<GetSleepDataForProfileQuery.Data> response) {
            // Each page that carries a token and at least one item triggers the next page request.
            // The caller's ordering, limit and fetcher are not carried over: later pages are
            // always descending, 100 per page, network only.
            if (response != null && response.data() != null && response.data().listNorleRaSleepData() != null) {
                String nextToken = response.data().listNorleRaSleepData().nextToken();
                if (nextToken != null && !response.data().listNorleRaSleepData().items().isEmpty()) {
                    // The profile is read from the first item of the page, so paging continues
                    // only when the page holds at least one item.
                    String profileId = response.data().listNorleRaSleepData().items().get(0).fragments().sleepData().profileId();
                    Log.d("CognitoTest", "Sync next set sleep data for profile " + profileId);
                    syncSleepDataForProfile(profileId, false, 100, nextToken, TrackerUtil.ResponseType.NETWORK_ONLY);
                } else {
                    Log.d("CognitoTest", "Sync sleep data for profile is complete");
                }
            }
        }

        @Override
        public void onFailure(@Nonnull ApolloException e) {
            // A failed page ends the sync chain without a retry or a client rebuild.
            e.printStackTrace();
        }
    };

    /**
     * Starts a background page-by-page network sync. The responses only feed AppSync's cache;
     * nothing is returned to the caller.
     */
    @Override
    public void syncSleepDataForProfile(String profileId, boolean ascending, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        if(mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            GetSleepDataForProfileQuery.Builder builder = GetSleepDataForProfileQuery.builder();
            builder.profileId(profileId);
            builder.scanIndexForward(ascending);

            // 0 keeps the query's default limit, and an empty token starts at the first page.
            if (limit != 0) {
                builder.limit(limit);
            }

            if (!TextUtils.isEmpty(nextToken)) {
                builder.nextToken(nextToken);
            }

            if(mAWSAppSyncClient == null) {
                refreshAppSyncClient(BaseContext.getBaseContext());
            }

            if (mAWSAppSyncClient != null) {
                Log.d("CognitoTest", "Sync sleep data for profile " + profileId);
                // Uses the shared syncDataQuery callback, which keeps issuing page requests until
                // a page has no token or no items.
                mAWSAppSyncClient.query(builder.build()).responseFetcher(TrackerUtil.getResponseType(responseType)).enqueue(syncDataQuery);
            }
        }
    }

    /**
     * Rewrites the cached list query for one profile. It reads every cached page of 100 items in
     * descending order into items, applies the ADD, UPDATE or DELETE, then writes the whole list
     * back as one page. The same result LiveData is passed down every step and gets true or false
     * exactly once, unless no client can be built.
     */
    private LiveData<Boolean> addUpdateDeleteOffline(String profileId, final GetSleepDataForProfileQuery.Item pendingItem,
                                                     final int sleepDate, final TrackerUtil.OfflineOp offlineOp, String nextToken,
                                                     MutableLiveData<Boolean> result) {

        if(mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        // Only the first page read of an operation has a null token, so this is where the
        // accumulated list starts empty. Later page reads pass mEditToken and append to what
        // earlier pages collected. An operation that starts while another runs waits for it.
        if(nextToken == null) {
            // The lock guards only the queue and the running flag. A queued call re-enters with a
            // null token, so it clears items and starts its own walk when it runs.
            synchronized (mPendingEdits) {
                if (mIsEditRunning) {
                    mPendingEdits.add(() -> addUpdateDeleteOffline(profileId, pendingItem, sleepDate, offlineOp, null, result));
                    return result;
                }
                mIsEditRunning = true;
            }
            // Cleared outside the lock, but only the call that has just taken the running slot
            // reaches this line, so no other edit is using the list.
            items.clear();
        }

        if (mAWSAppSyncClient != null) {
            // These variables (descending, limit 100, token) must match the cached query's key; a
            // different limit or order reads a different cache entry.
            GetSleepDataForProfileQuery query = GetSleepDataForProfileQuery.builder().
                    profileId(profileId).
                    scanIndexForward(false).
                    limit(100).
                    nextToken(nextToken).
                    build();

            // CACHE_ONLY reads local data without a network call, so the edit works offline and is
            // not affected by any pending server reply.
            mAWSAppSyncClient.query(query).responseFetcher(AppSyncResponseFetchers.CACHE_ONLY).
                    enqueue(new GraphQLCall.Callback<GetSleepDataForProfileQuery.Data>() {
                        @Override
                        public void onResponse(@Nonnull Response<GetSleepDataForProfileQuery.Data> response) {
                            if (response.data() != null && response.data().listNorleRaSleepData() != null
                                    && response.data().listNorleRaSleepData().items() != null) {
                                // Appends this page to what earlier pages gathered. A missing list
                                // is treated as the end, so an empty cache gives an empty starting
                                // list.
                                items.addAll(response.data().listNorleRaSleepData().items());
                                mEditToken = response.data().listNorleRaSleepData().nextToken();
                            } else {
                                mEditToken = null;
                            }

                            if (mEditToken == null) {
                                // Now update the items.
                                switch (offlineOp) {
                                    case ADD: {
                                        // Duplicates are not checked, so adding a date already
                                        // cached keeps both entries. Sorting keeps the list
                                        // newest-first: with [30, 20, 10], adding 25 gives [30,
                                        // 25, 20, 10].
                                        items.add(pendingItem);
                                        Collections.sort(items, new SortingHelper());
                                    }
                                    break;
                                    case UPDATE:
                                        // Replaces the first entry with the same sleepDate. If
                                        // none matches, the list is left unchanged, so an update
                                        // for an uncached date adds nothing.
                                        if(items.size() > 0) {
                                            for (int index = 0; index < items.size(); index++) {
                                                if (items.get(index).fragments().sleepData().sleepDate() == pendingItem.fragments().sleepData().sleepDate()) {
                                                    items.set(index, pendingItem);
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    case DELETE:
                                        if(sleepDate != 0 && items.size() > 0) {
                                            for (GetSleepDataForProfileQuery.Item data : items) {
                                                if (data.fragments().sleepData().sleepDate() == sleepDate) {
                                                    // Stopping right after remove matters: a for-each
                                                    // loop that went on after a removal would throw
                                                    // ConcurrentModificationException on the next step.
                                                    items.remove(data);
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                }

                                // The merged list is written with a null next token, so later
                                // reads of the first-page key see every record in one page and
                                // stop there.
                                GetSleepDataForProfileQuery.Data newData = new GetSleepDataForProfileQuery.Data(
                                        new GetSleepDataForProfileQuery.ListNorleRaSleepData("NorleRaSleepDataConnection",
                                                items, null));

                                if(mAWSAppSyncClient == null) {
                                    refreshAppSyncClient(BaseContext.getBaseContext());
                                }

                                if (mAWSAppSyncClient != null) {
                                    // The write targets the first-page key (null token) even when
                                    // the walk read several pages, so the merged list replaces
                                    // only that entry.
                                    GetSleepDataForProfileQuery originalQuery = GetSleepDataForProfileQuery.builder().
                                            profileId(profileId).
                                            scanIndexForward(false).
                                            limit(100).
                                            nextToken(null).
                                            build();

                                    // The store write is asynchronous, and the edit counts as
                                    // finished only in these callbacks, which is why runNextEdit
                                    // is called there and not after enqueue.
                                    mAWSAppSyncClient.getStore().write(originalQuery, newData).enqueue(new GraphQLStoreOperation.Callback<Set<String>>() {
                                        @Override
                                        public void onSuccess(Set<String> result1) {
                                            // Success is reported only when the store write
                                            // completes, not when the server confirms the change.
                                            result.postValue(true);
                                            runNextEdit();
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            Log.e(TAG, "Failed to make update sleepData api call offline", t);
                                            result.postValue(false);
                                            runNextEdit();
                                        }

                                    });

                                } else {
                                    runNextEdit();
                                }
                            } else {
                                // More cached pages remain, so the walk recurses with the new
                                // token. A non-null token skips the queue check and the clear, so
                                // the running edit keeps its slot and its items.
                                addUpdateDeleteOffline(profileId, pendingItem,
                                        sleepDate, offlineOp, mEditToken, result);
                            }
                        }

                        @Override
                        public void onFailure(@Nonnull ApolloException e) {
                            // A failed cache read reports false and releases the slot so the next
                            // queued edit can run.
                            refreshAppSyncClient(BaseContext.getBaseContext());
                            Log.e(TAG, "Failed to update event query list.", e);
                            result.postValue(false);
                            runNextEdit();
                        }
                    });
        } else {
            runNextEdit();
        }

        return result;
    }

    /**
     * Working buffer of the running cache edit. It is shared across the page recursion and is only
     * safe to touch while mIsEditRunning is held by that edit.
     */
    List<GetSleepDataForProfileQuery.Item> items = new ArrayList<>();

    /**
     * FIFO of cache edits that arrived while one was running. It also serves as the lock for
     * mIsEditRunning.
     */
    private final ArrayDeque<Runnable> mPendingEdits = new ArrayDeque<>();
    /**
     * True from the moment an edit takes the slot until runNextEdit releases it on every ending
     * path of that edit.
     */
    private boolean mIsEditRunning = false;

    // Ends the running cache edit and starts the next waiting one, if any.
    private void runNextEdit() {
        Runnable next;
        // The flag is cleared and the next task taken under one lock, but the task is run outside
        // it, so the lock is never held across network or store calls.
        synchronized (mPendingEdits) {
            mIsEditRunning = false;
            next = mPendingEdits.poll();
        }
        // The polled edit calls addUpdateDeleteOffline with a null token and takes the slot again.
        // If a new call took it first, the polled edit queues itself at the back.
        if (next != null) {
            next.run();
        }
    }
    /**
     * Orders cached items newest-first by sleepDate, matching the descending order the cached
     * query is read with.
     */
    private class SortingHelper implements Comparator<GetSleepDataForProfileQuery.Item> {
        @Override
        public int compare(GetSleepDataForProfileQuery.Item item1, GetSleepDataForProfileQuery.Item item2) {
            // Arguments are swapped for descending order. For dates 30 and 20, comparing (20, 30)
            // gives -1, so 30 sorts first. Integer.compare also avoids the overflow a plain
            // subtraction could hit.
            return Integer.compare(item2.fragments().sleepData().sleepDate(), item1.fragments().sleepData().sleepDate());
        }
    }

    /**
     * Cancels the three current subscriptions. The fields are not cleared, so calling this again
     * cancels the same calls again.
     */
    @Override
    public void unRegisterSubscription() {
        if (onAddsubscriptionWatcher != null) {
            onAddsubscriptionWatcher.cancel();
        }

        if (onUpdatesubscriptionWatcher != null) {
            onUpdatesubscriptionWatcher.cancel();
        }

        if (onDeletesubscriptionWatcher != null) {
            onDeletesubscriptionWatcher.cancel();
        }

        Log.d(TAG, "AWSSleepTrackerRepository subscription is removed");
    }

    /**
     * Clears the add flag after 5 s on the main looper. A subscription echo arriving later than
     * that is handled as a remote change and applied to the cache again.
     */
    private void setLocalDataAdd() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsLocalDataAdd = false;
            }
        }, 5000);
    }

    /**
     * Same 5 s delayed reset for the update flag, started after the update mutation replies or
     * fails.
     */
    private void setLocalDataUpdate() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsLocalDataUpdate = false;
            }
        }, 5000);
    }

    /**
     * Same 5 s delayed reset for the delete flag, started after the delete mutation replies or
     * fails.
     */
    private void setLocalDataDelete() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsLocalDataDelete = false;
            }
        }, 5000);
    }

    /**
     * Drops only the client. The singleton stays, and most later calls rebuild the client on first
     * use. deleteSleepItem and getSleepDataForProfileByDate do not rebuild it; they report false
     * or null until another method does.
     */
    @Override
    public void clearSleepRepoInstance() {
        mAWSAppSyncClient = null;
    }
}
