/*
 * Keeps a user's pumping-session records in step between an AppSync GraphQL backend and the
 * client's local normalized cache, and hands results back as LiveData or an RxJava Observable.
 * Each add, update or delete runs two paths at once: a mutation to the server, and a rewrite of
 * the cached per-user list by addUpdateDeleteOffline. The two boolean results are then merged into
 * one answer for the caller. Real-time create, update and delete subscriptions feed remote changes
 * into the same cache rewrite, while the mIsLocalData flags skip events that echo this client's
 * own mutations. Read methods query by user, by user and epoch, or by epoch range, and a sync
 * chain pages through all of a user's server data.
 */
package com.jalbebex.framework.norlera.PumpingTracker;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import norlera.pumping.AddPumpingMutation;
import norlera.pumping.DeletePumpingMutation;
import norlera.pumping.GetPumpingForUserByDateQuery;
import norlera.pumping.GetPumpingForUserQuery;
import norlera.pumping.GetPumpingQuery;
import norlera.pumping.OnCreatePumpingSubscription;
import norlera.pumping.OnDeletePumpingSubscription;
import norlera.pumping.OnUpdatePumpingSubscription;
import norlera.pumping.UpdatePumpingMutation;
import norlera.pumping.type.CreateNorleRaPumpingInput;
import norlera.pumping.type.DeleteNorleRaPumpingInput;
import norlera.pumping.type.ListNorleRaPumpingsInputWithDate;
import norlera.pumping.type.UpdateNorleRaPumpingInput;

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
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * One AppSync client, held in mAWSAppSyncClient, serves every call. The methods that read or write
 * data first rebuild the client if it is null. If it is still null, they report false, null or
 * nothing instead of calling the network.
 */
public class AWSPumpingTrackerRepository implements PumpingTrackerRepository {
    private static final String TAG = "AWSPumpingTrackerRepository";
    /**
     * The shared instance handed out by getInstance. Only clearPumpingRepoInstance sets it back to
     * null.
     */
    private static AWSPumpingTrackerRepository mPumpingTrackerRepository;
    /**
     * refreshAppSyncClient replaces this after each failed request and whenever it is found null.
     * A callback may therefore finish on an older client than the one that later calls use.
     */
    private AWSAppSyncClient mAWSAppSyncClient;
    /**
     * Emits true or false each time a remote subscription event has been written, or failed to be
     * written, into the cache. setSubscriptionResult adds and removes one source per event.
     */
    private MediatorLiveData<Boolean> mPumpingDataFromSubscription = new MediatorLiveData<>();
    /**
     * Set to true just before this client sends its own create mutation. The create subscription
     * then skips the echo of a record the local cache path already holds. It is cleared by the
     * next create event, by a subscription failure, or 5000 ms after the mutation callback.
     */
    private boolean mIsLocalDataAdd = false;
    /**
     * Same role as mIsLocalDataAdd, for updatePumpingItem and the update subscription.
     */
    private boolean mIsLocalDataUpdate = false;
    /**
     * Same role as mIsLocalDataAdd, for deletePumpingItem and the delete subscription.
     */
    private boolean mIsLocalDataDelete = false;
    /**
     * Bound to the main looper. MediatorLiveData.addSource must be called on the main thread, so
     * source registration goes through this handler, as do the 5000 ms flag resets.
     */
    private Handler mHandler;
    private String mEditToken;
    /**
     * Token of the last page returned by getPumpingDataForProfile. Every response overwrites it,
     * and it becomes null when a response carries no list.
     */
    private String mNextToken;
    /**
     * Sort direction of the sync started in syncPumpingDataForProfile. syncDataQuery reads it to
     * request later pages in the same order. It is volatile because the query callbacks can run on
     * a different thread from the caller.
     */
    private volatile boolean mSyncScanIndexForward;
    /**
     * These are static, so they outlive a cleared instance. Registering again overwrites the
     * references, so unRegisterSubscription can cancel only the most recent three calls.
     */
    private static AppSyncSubscriptionCall<OnCreatePumpingSubscription.Data> onAddsubscriptionWatcher;
    private static AppSyncSubscriptionCall<OnUpdatePumpingSubscription.Data> onUpdatesubscriptionWatcher;
    private static AppSyncSubscriptionCall<OnDeletePumpingSubscription.Data> onDeletesubscriptionWatcher;

    /**
     * Builds the client for the pumping endpoint. The handler is tied to the main looper, so
     * anything posted through it runs on the UI thread.
     */
    private AWSPumpingTrackerRepository(Application application) {
        Log.d(TAG, "AWSPumpingTrackerRepository is initialized");
        mAWSAppSyncClient = new AWSClientFactory().getAwsAppSyncClientInstance(application, AWSConstants.getPumpingUrl());
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the instance lazily. The method is synchronized, so two threads arriving first
     * cannot build two clients. The Application argument is used only on the call that creates the
     * instance.
     */
    public static synchronized AWSPumpingTrackerRepository getInstance(Application application) {
        if (mPumpingTrackerRepository == null) {
            mPumpingTrackerRepository = new AWSPumpingTrackerRepository(application);
        }
        return mPumpingTrackerRepository;
    }


    /**
     * Stores 0 under "appsync_cognito_init_time" before asking the factory for a fresh client for
     * the pumping endpoint. It is called whenever the client is null and after every failed
     * request.
     */
    private void refreshAppSyncClient(Context context) {
        SDKSharedPreferenceHelper.getInstance().putLong("appsync_cognito_init_time", 0L);
        mAWSAppSyncClient = new AWSClientFactory().getAwsAppSyncClientInstance(context, AWSConstants.getPumpingUrl());
    }

    /**
     * Opens the create, update and delete subscriptions filtered by userID. Each has its own
     * callback, and each passes accepted events to setSubscriptionResult.
     */
    @Override
    public void registerSubscription(String userID) {
        registerOnAdd(userID);
        registerOnUpdate(userID);
        registerOnDelete(userID);
        Log.d(TAG, "AWSPumpingTrackerRepository subscription is removed");
    }

    /**
     * A create event that arrives while mIsLocalDataAdd is true is taken as the echo of this
     * client's own add: it is skipped and the flag is cleared. Any other create is written to the
     * cache as ADDUPDATE, so a record already cached with the same epochValue is replaced rather
     * than added twice.
     */
    private void registerOnAdd(final String userID) {
        OnCreatePumpingSubscription subscription = OnCreatePumpingSubscription.builder().userId(userID).build();
        onAddsubscriptionWatcher = mAWSAppSyncClient.subscribe(subscription);
        onAddsubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnCreatePumpingSubscription.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<OnCreatePumpingSubscription.Data> response) {
                Log.d(TAG, "subscription onCreate of pumping " + mIsLocalDataAdd);
                // The event is dropped if any level from data down to fragments is null, so an
                // incomplete payload never reaches the cache.
                if (!mIsLocalDataAdd && response.data() != null && response.data().onCreateNorleRaPumping() != null && response.data().onCreateNorleRaPumping().fragments() != null) {
                    norlera.pumping.fragment.PumpingData pumpingData = response.data().onCreateNorleRaPumping().fragments().pumpingData();
                    setSubscriptionResult(pumpingData, TrackerUtil.OfflineOp.ADDUPDATE);
                }
                if (mIsLocalDataAdd) {
                    mIsLocalDataAdd = false;
                }
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.d(TAG, "onFailure subscription onCreate of pumping");
                // A failed subscription clears the flag too, so a later remote create is not
                // skipped because of a stale local mark.
                if (mIsLocalDataAdd) {
                    mIsLocalDataAdd = false;
                }
            }

            @Override
            public void onCompleted() {
                Log.d(TAG, "subscription onComplete of OnCreate pumping ");
            }
        });
    }

    /**
     * Update events go to the cache as UPDATE. That replaces the cached record with the same
     * epochValue and leaves the list as it was if none matches. Echoes of this client's own
     * updates are skipped through mIsLocalDataUpdate.
     */
    private void registerOnUpdate(final String userID) {
        OnUpdatePumpingSubscription subscription = OnUpdatePumpingSubscription.builder().userId(userID).build();
        onUpdatesubscriptionWatcher = mAWSAppSyncClient.subscribe(subscription);
        onUpdatesubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnUpdatePumpingSubscription.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<OnUpdatePumpingSubscription.Data> response) {
                Log.d(TAG, "subscription onUpdate of pumping");
                if (!mIsLocalDataUpdate && response.data() != null && response.data().onUpdateNorleRaPumping() != null && response.data().onUpdateNorleRaPumping().fragments() != null) {
                    norlera.pumping.fragment.PumpingData pumpingData = response.data().onUpdateNorleRaPumping().fragments().pumpingData();
                    setSubscriptionResult(pumpingData, TrackerUtil.OfflineOp.UPDATE);
                }

                if (mIsLocalDataUpdate) {
                    mIsLocalDataUpdate = false;
                }
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.d(TAG, "onFailure subscription onUpdate of pumping");
                if (mIsLocalDataUpdate) {
                    mIsLocalDataUpdate = false;
                }
            }

            @Override
            public void onCompleted() {
                Log.d(TAG, "subscription onComplete of onUpdate pumping ");
            }
        });
    }

    /**
     * Delete events go to the cache as DELETE together with the deleted record's epochValue, which
     * is the value the cache rewrite matches on. Echoes of this client's own deletes are skipped
     * through mIsLocalDataDelete.
     */
    private void registerOnDelete(final String userID) {
        OnDeletePumpingSubscription subscription = OnDeletePumpingSubscription.builder().userId(userID).build();
        onDeletesubscriptionWatcher = mAWSAppSyncClient.subscribe(subscription);
        onDeletesubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnDeletePumpingSubscription.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<OnDeletePumpingSubscription.Data> response) {
                Log.d(TAG, "subscription onDelete of pumping " + mIsLocalDataDelete);
                if (!mIsLocalDataDelete && response.data() != null && response.data().onDeleteNorleRaPumping() != null && response.data().onDeleteNorleRaPumping().fragments() != null) {
                    norlera.pumping.fragment.PumpingData pumpingData = response.data().onDeleteNorleRaPumping().fragments().pumpingData();
                    setSubscriptionResult(pumpingData, TrackerUtil.OfflineOp.DELETE);
                }
                if (mIsLocalDataDelete) {
                    mIsLocalDataDelete = false;
                }
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.d(TAG, "onFailure subscription onDelete of pumping");
                if (mIsLocalDataDelete) {
                    mIsLocalDataDelete = false;
                }
            }

            @Override
            public void onCompleted() {
                Log.d(TAG, "subscription onComplete of onDelete pumping ");
            }
        });
    }

    /**
     * Turns one remote record into a list item and runs the cache rewrite for it. A null record
     * does nothing. The outcome is forwarded to mPumpingDataFromSubscription once the rewrite
     * posts it.
     */
    private void setSubscriptionResult(norlera.pumping.fragment.PumpingData pumpingData, TrackerUtil.OfflineOp op) {
        if (pumpingData != null) {
            // Only DELETE passes the record's epochValue as the date. The other ops match on the
            // epochValue inside the item and receive 0. For example, a remote delete of epoch 1700
            // passes 1700, and the rewrite removes the cached item with that epoch.
            int epochValue = 0;
            if (op == TrackerUtil.OfflineOp.DELETE) {
                epochValue = pumpingData.epochValue();
            }

            Log.d(TAG, "Add Pumping data offline");
            // The item is built for every op, DELETE included, although the DELETE branch of the
            // rewrite never reads it.
            GetPumpingForUserQuery.Item.Fragments mFragments = new GetPumpingForUserQuery.Item.Fragments(pumpingData);
            GetPumpingForUserQuery.Item item = new GetPumpingForUserQuery.Item("NorleRaPumping", mFragments);
            // A fresh MutableLiveData per event keys its own working list in mPassItems, so
            // overlapping events never share a list.
            final MutableLiveData<Boolean> aLiveData = new MutableLiveData<>();
            final LiveData<Boolean> source = addUpdateDeleteOffline(pumpingData.userId(), item, epochValue, op, null, aLiveData);
            // Each remote event adds its own source on the main thread, and its cache write result
            // is forwarded, after which the source is removed.
            // Observers of getPumpingSubscription get true after a remote change reached the
            // cache, and false if it did not.
            mHandler.post(() -> mPumpingDataFromSubscription.addSource(source, totalResult -> {
                Log.d(TAG, "Add Pumping data offline" + totalResult);
                mPumpingDataFromSubscription.removeSource(source);
                mPumpingDataFromSubscription.postValue(totalResult);
            }));
        }
    }

    /**
     * One long-lived stream shared by every caller. Values come only from subscription events, not
     * from this client's own mutations.
     */
    @Override
    public LiveData<Boolean> getPumpingSubscription() {
        return mPumpingDataFromSubscription;
    }

    /**
     * Writes the record to the cache and to the server in parallel and merges the two answers into
     * one LiveData. The merge runs only while the returned LiveData has an active observer,
     * because a MediatorLiveData delivers from its sources only then.
     */
    @Override
    public LiveData<Boolean> addPumpingItem(PumpingData pumpingData) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MediatorLiveData<Boolean> results = new MediatorLiveData<>();
        if (mAWSAppSyncClient != null) {
            // Set before the mutation starts, so the create echo of this record is ignored by the
            // subscription.
            mIsLocalDataAdd = true;
            CreateNorleRaPumpingInput.Builder builder = CreateNorleRaPumpingInput.builder();
            builder.userId(pumpingData.getUserId());
            builder.epochValue(pumpingData.getEpochValue());
            builder.totalTime(pumpingData.getTotalTime());
            builder.leftQuantity(pumpingData.getLeftQuanity());
            builder.rightQuantity(pumpingData.getRightQuantity());
            // Null or empty notes go to the server as the four-character string "null". The cached
            // copy built below keeps pumpingData.getNotes() as it is.
            if (!TextUtils.isEmpty(pumpingData.getNotes())) {
                builder.notes(pumpingData.getNotes());
            } else {
                builder.notes("null");
            }

            norlera.pumping.fragment.PumpingData subscriptionData = new norlera.pumping.fragment.PumpingData(
                    "NorleRaPumping", pumpingData.getEpochValue(), pumpingData.getUserId(), pumpingData.getNotes(),
                    pumpingData.getLeftQuanity(), pumpingData.getRightQuantity(), pumpingData.getTotalTime());
            GetPumpingForUserQuery.Item.Fragments mFragments = new GetPumpingForUserQuery.Item.Fragments(subscriptionData);
            GetPumpingForUserQuery.Item item = new GetPumpingForUserQuery.Item("NorleRaPumping", mFragments);
            final MutableLiveData<Boolean> aLiveData = new MutableLiveData<>();
            // The cache pass with ADD appends the item and re-sorts the list newest first. It does
            // not check whether a record with the same epochValue is already cached.
            final LiveData<Boolean> source1 = addUpdateDeleteOffline(pumpingData.getUserId(), item, 0, TrackerUtil.OfflineOp.ADD, null, aLiveData);
            final LiveData<Boolean> source2 = addPumpingDataToServer(builder, pumpingData.getUserId());
            // These flags record whether each path has finished and what it returned. The two
            // observers below read them to decide which of them posts the final answer.
            final AtomicBoolean isOfflineValue = new AtomicBoolean(false);
            final AtomicBoolean isOnlineValue = new AtomicBoolean(false);
            final AtomicBoolean isOfflineCompleted = new AtomicBoolean(false);
            final AtomicBoolean isOnlineCompleted = new AtomicBoolean(false);
            // A cache result finishes at once if the server has already succeeded or no network is
            // available. Otherwise it waits for the server, or posts false if the server has
            // already failed. Example: the server posts false first, then the cache posts true
            // with the network up; isOnlineCompleted is true, so the answer is false.
            results.addSource(source1, result -> {
                if (result != null) {
                    isOfflineCompleted.set(true);
                    isOfflineValue.set(result);
                    if(isOnlineValue.get() || !TrackerUtil.isInternetAvailable()){
                        results.removeSource(source1);
                        results.removeSource(source2);
                        results.postValue(result);
                    }else{
                        if (isOnlineCompleted.get()) {
                            results.removeSource(source1);
                            results.removeSource(source2);
                            results.postValue(false);
                        }
                    }
                }
            });
            // A server result finishes as soon as the cache pass has finished, and posts the
            // server's own value. Example: the cache posts true, then the server posts false, so
            // the answer is false. If the server posts true first, it waits, and the cache later
            // posts its own value because isOnlineValue is true.
            results.addSource(source2, result -> {
                if (result != null) {
                    isOnlineValue.set(result);
                    isOnlineCompleted.set(true);
                    if(isOfflineValue.get() || isOfflineCompleted.get()){
                        results.removeSource(source1);
                        results.removeSource(source2);
                        results.postValue(result);
                    }
                }
            });
        } else {
            // No client could be built, so the caller gets false without any cache or server work.
            results.postValue(false);
        }
        return results;
    }

    /**
     * Sends the create mutation and asks AppSync to refetch the user's list query afterwards. It
     * posts true on a response without GraphQL errors, and false on errors or a transport failure.
     * Both outcomes schedule the 5000 ms reset of mIsLocalDataAdd.
     */
    private LiveData<Boolean> addPumpingDataToServer(CreateNorleRaPumpingInput.Builder builder, String user) {
        MutableLiveData<Boolean> isDataAdded = new MutableLiveData<>();
        CreateNorleRaPumpingInput input = builder.build();
        AddPumpingMutation addPumpingMutation = AddPumpingMutation.builder().input(input).build();
        mAWSAppSyncClient.mutate(addPumpingMutation).refetchQueries(GetPumpingForUserQuery.builder().userId(user).build()).enqueue(new GraphQLCall.Callback<AddPumpingMutation.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<AddPumpingMutation.Data> response) {
                if (response.hasErrors()) {
                    Log.e(TAG, "Error while adding pumping data: " + response.toString());
                    isDataAdded.postValue(false);
                } else {
                    Log.d(TAG, "Add pumping data succeeded");
                    isDataAdded.postValue(true);
                }
                setLocalDataAdd();
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                // The client is rebuilt here so that later calls use a fresh one. This call has
                // already failed, and it still reports false.
                refreshAppSyncClient(BaseContext.getBaseContext());
                Log.e(TAG, "Failed to make Add pumpingData api call", e);
                Log.e(TAG, e.getMessage());
                isDataAdded.postValue(false);
                setLocalDataAdd();
            }
        });
        return isDataAdded;
    }

    /**
     * Uses the same parallel cache and server write, and the same merge rule, as addPumpingItem,
     * with UPDATE as the cache op and mIsLocalDataUpdate guarding the echo.
     */
    @Override
    public LiveData<Boolean> updatePumpingItem(PumpingData pumpingData) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MediatorLiveData<Boolean> results = new MediatorLiveData<>();
        if (mAWSAppSyncClient != null) {
            mIsLocalDataUpdate = true;
            UpdateNorleRaPumpingInput.Builder builder = UpdateNorleRaPumpingInput.builder();
            builder.userId(pumpingData.getUserId());
            builder.epochValue(pumpingData.getEpochValue());
            builder.totalTime(pumpingData.getTotalTime());
            builder.leftQuantity(pumpingData.getLeftQuanity());
            builder.rightQuantity(pumpingData.getRightQuantity());
            // Null or empty notes become "null". The same value goes into the cached copy, so the
            // cache and the server hold the same notes text.
            String notes = "null";
            if (!TextUtils.isEmpty(pumpingData.getNotes())) {
                notes = pumpingData.getNotes();
            }
            builder.notes(notes);
            norlera.pumping.fragment.PumpingData subscriptionData = new norlera.pumping.fragment.PumpingData("NorleRaPumping",
                    pumpingData.getEpochValue(), pumpingData.getUserId(), notes, pumpingData.getLeftQuanity(), pumpingData.getRightQuantity(), pumpingData.getTotalTime());
            GetPumpingForUserQuery.Item.Fragments mFragments = new GetPumpingForUserQuery.Item.Fragments(subscriptionData);
            GetPumpingForUserQuery.Item item = new GetPumpingForUserQuery.Item("NorleRaPumping", mFragments);
            final MutableLiveData<Boolean> aLiveData = new MutableLiveData<>();
            // UPDATE replaces only the first cached item whose epochValue matches. If none
            // matches, the list is written back unchanged and the pass still reports true.
            final LiveData<Boolean> source1 = addUpdateDeleteOffline(pumpingData.getUserId(), item, 0, TrackerUtil.OfflineOp.UPDATE, null, aLiveData);
            final LiveData<Boolean> source2 = updatePumpingDataToServer(builder, pumpingData.getUserId());
            final AtomicBoolean isOfflineValue = new AtomicBoolean(false);
            final AtomicBoolean isOnlineValue = new AtomicBoolean(false);
            final AtomicBoolean isOfflineCompleted = new AtomicBoolean(false);
            final AtomicBoolean isOnlineCompleted = new AtomicBoolean(false);
            // A cache result finishes at once if the server has already succeeded or no network is
            // available. Otherwise it waits, or posts false once the server has failed.
            results.addSource(source1, result -> {
                if (result != null) {
                    isOfflineCompleted.set(true);
                    isOfflineValue.set(result);
                    if(isOnlineValue.get() || !TrackerUtil.isInternetAvailable()){
                        results.removeSource(source1);
                        results.removeSource(source2);
                        results.postValue(result);
                    }else{
                        if (isOnlineCompleted.get()) {
                            results.removeSource(source1);
                            results.removeSource(source2);
                            results.postValue(false);
                        }
                    }
                }
            });
            // A server result posts its own value as soon as the cache pass has finished.
            // Otherwise the cache observer posts the answer later.
            results.addSource(source2, result -> {
                if (result != null) {
                    isOnlineValue.set(result);
                    isOnlineCompleted.set(true);
                    if(isOfflineValue.get() || isOfflineCompleted.get()){
                        results.removeSource(source1);
                        results.removeSource(source2);
                        results.postValue(result);
                    }
                }
            });
        } else {
            results.postValue(false);
        }
        return results;
    }

    /**
     * Sends the update mutation and refetches the user's list query. It posts true or false in the
     * same way as addPumpingDataToServer, then schedules the 5000 ms reset of mIsLocalDataUpdate.
     */
    private LiveData<Boolean> updatePumpingDataToServer(UpdateNorleRaPumpingInput.Builder builder, String profileID) {
        MutableLiveData<Boolean> isDataUpdated = new MutableLiveData<>();
        UpdateNorleRaPumpingInput input = builder.build();
        UpdatePumpingMutation updatePumpingMutation = UpdatePumpingMutation.builder().input(input).build();
        mAWSAppSyncClient.mutate(updatePumpingMutation).refetchQueries(GetPumpingForUserQuery.builder().userId(profileID).build()).enqueue(new
                GraphQLCall.Callback<UpdatePumpingMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<UpdatePumpingMutation.Data> response) {
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while adding pumping data: " + response.toString());
                            isDataUpdated.postValue(false);
                        } else {
                            Log.d(TAG, "Add pumping data succeeded");
                            isDataUpdated.postValue(true);
                        }
                        setLocalDataUpdate();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to make Add pumpingData api call", e);
                        Log.e(TAG, e.getMessage());
                        isDataUpdated.postValue(false);
                        setLocalDataUpdate();
                    }
                });
        return isDataUpdated;
    }

    /**
     * Deletes in the cache and on the server in parallel, using the same merge rule as
     * addPumpingItem. An epochValue of 0 leaves epochValue out of the mutation input, so the
     * request carries only the user id.
     */
    @Override
    public LiveData<Boolean> deletePumpingItem(String userId, int epochValue) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MediatorLiveData<Boolean> results = new MediatorLiveData<>();
        if (mAWSAppSyncClient != null) {
            mIsLocalDataDelete = true;
            DeleteNorleRaPumpingInput.Builder deletePumpingInputBuilder = DeleteNorleRaPumpingInput.builder();
            deletePumpingInputBuilder.userId(userId);
            if (epochValue!=0) {
                deletePumpingInputBuilder.epochValue(epochValue);
            }
            final MutableLiveData<Boolean> offlineData = new MutableLiveData<>();
            // No item is passed, because DELETE matches on the date argument alone. When
            // epochValue is 0, the cache pass removes nothing and writes the list back as it was.
            final LiveData<Boolean> source1 = addUpdateDeleteOffline(userId, null, epochValue, TrackerUtil.OfflineOp.DELETE, null, offlineData);
            final LiveData<Boolean> source2 = deletePumpingDataFromServer(deletePumpingInputBuilder, userId);
            final AtomicBoolean isOfflineValue = new AtomicBoolean(false);
            final AtomicBoolean isOnlineValue = new AtomicBoolean(false);
            final AtomicBoolean isOfflineCompleted = new AtomicBoolean(false);
            final AtomicBoolean isOnlineCompleted = new AtomicBoolean(false);
            results.addSource(source1, result -> {
                if (result != null) {
                    isOfflineCompleted.set(true);
                    isOfflineValue.set(result);
                    if(isOnlineValue.get() || !TrackerUtil.isInternetAvailable()){
                        results.removeSource(source1);
                        results.removeSource(source2);
                        results.postValue(result);
                    }else{
                        if (isOnlineCompleted.get()) {
                            results.removeSource(source1);
                            results.removeSource(source2);
                            results.postValue(false);
                        }
                    }
                }
            });
            results.addSource(source2, result -> {
                if (result != null) {
                    isOnlineValue.set(result);
                    isOnlineCompleted.set(true);
                    if(isOfflineValue.get() || isOfflineCompleted.get()){
                        results.removeSource(source1);
                        results.removeSource(source2);
                        results.postValue(result);
                    }
                }
            });
        } else {
            results.postValue(false);
        }
        return results;
    }

    /**
     * Sends the delete mutation and refetches the user's list query. It posts true only on a
     * response without errors, and on every path schedules the 5000 ms reset of
     * mIsLocalDataDelete.
     */
    private LiveData<Boolean> deletePumpingDataFromServer(DeleteNorleRaPumpingInput.Builder deleteNorleRaPumpingInputBuilder, String userItem) {
        MutableLiveData<Boolean> isDataDeleted = new MutableLiveData<>();
        DeletePumpingMutation deletePumpingMutation = DeletePumpingMutation.builder().input(deleteNorleRaPumpingInputBuilder.build()).build();
        mAWSAppSyncClient.mutate(deletePumpingMutation).refetchQueries(GetPumpingForUserQuery.builder().userId(userItem).build()).enqueue(new GraphQLCall.Callback<DeletePumpingMutation.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<DeletePumpingMutation.Data> response) {
                if (response.hasErrors()) {
                    Log.e(TAG, "Error while deleting pumping data: " + response.toString());
                    isDataDeleted.postValue(false);
                } else {
                    Log.d(TAG, "Delete pumping data succeeded");
                    isDataDeleted.postValue(true);
                }
                setLocalDataDelete();
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                refreshAppSyncClient(BaseContext.getBaseContext());
                Log.e(TAG, "Failed to delete pumpingData api call", e);
                Log.e(TAG, e.getMessage());
                setLocalDataDelete();
                isDataDeleted.postValue(false);
            }
        });
        return isDataDeleted;
    }

    /**
     * Passes epochValue 0, so the server mutation carries only the profile id and the cache pass
     * removes no item.
     */
    @Override
    public void deleteAllPumpingItemForProfile(String profileID) {
        deletePumpingItem(profileID, 0);
    }

    /**
     * Posts one converted record. It posts null when the response holds no record, when the
     * request fails, or when no client exists, so observers must treat null as "no record".
     */
    @Override
    public LiveData<PumpingData> getPumpingData(String userId, int epochValue, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MutableLiveData<PumpingData> getPumpingData = new MutableLiveData<>();
        if (mAWSAppSyncClient != null) {
            GetPumpingQuery getPumpingQuery = GetPumpingQuery.builder().userId(userId).epochValue(epochValue).build();
            // TrackerUtil maps responseType to an AppSync response fetcher, which decides whether
            // the answer comes from the cache, the network, or both.
            mAWSAppSyncClient.query(getPumpingQuery).responseFetcher(TrackerUtil.getResponseType(responseType)).enqueue(new GraphQLCall.Callback<GetPumpingQuery.Data>() {
                @Override
                public void onResponse(@Nonnull Response<GetPumpingQuery.Data> response) {
                    if (response.data() != null && response.data().getNorleRaPumping() != null && response.data().getNorleRaPumping().fragments() != null) {
                        norlera.pumping.fragment.PumpingData pumpingData = response.data().getNorleRaPumping().fragments().pumpingData();
                        // totalTime is narrowed to int, and each quantity passes through
                        // TrackerUtil.unitConversionVolume in its string form. Notes are set only
                        // when they are non-empty.
                        PumpingData pumpingData1 = new PumpingData(pumpingData.epochValue(), pumpingData.userId(), pumpingData.totalTime().intValue(), TrackerUtil.unitConversionVolume(pumpingData.leftQuantity().toString()), TrackerUtil.unitConversionVolume(pumpingData.rightQuantity().toString()));
                        if (!TextUtils.isEmpty(pumpingData.notes())) {
                            pumpingData1.setNotes(pumpingData.notes());
                        }
                        getPumpingData.postValue(pumpingData1);
                    } else {
                        getPumpingData.postValue(null);
                    }
                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    refreshAppSyncClient(BaseContext.getBaseContext());
                    Log.e(TAG, "Failed to make events api call", e);
                    Log.e(TAG, e.getMessage());
                    getPumpingData.postValue(null);
                }
            });
        } else {
            getPumpingData.postValue(null);
        }
        return getPumpingData;
    }

    /**
     * Returns a deferred Observable that runs the paged list query each time it is subscribed to,
     * and emits one PumpingDataList per response. When no client can be built, it returns null
     * instead of an Observable.
     */
    @Override
    public Observable<PumpingDataList> getPumpingDataForProfile(String userId, boolean scanIndexForward, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        if (mAWSAppSyncClient != null) {
            GetPumpingForUserQuery.Builder getPumpingForUserQueryBuilder = GetPumpingForUserQuery.builder();
            getPumpingForUserQueryBuilder.userId(userId);
            getPumpingForUserQueryBuilder.scanIndexForward(scanIndexForward);
            // A limit of 0 leaves the page size to the server, and a null or empty token asks for
            // the first page.
            if (limit != 0) {
                getPumpingForUserQueryBuilder.limit(limit);
            }
            if (!TextUtils.isEmpty(nextToken)) {
                getPumpingForUserQueryBuilder.nextToken(nextToken);
            }
            return Observable.create(new ObservableOnSubscribe<PumpingDataList>() {
                @Override
                public void subscribe(final ObservableEmitter<PumpingDataList> emitter) throws Exception {
                    GraphQLCall.Callback<GetPumpingForUserQuery.Data> getPumpingForUserQueryDataCallback = new GraphQLCall.Callback<GetPumpingForUserQuery.Data>() {
                        @Override
                        public void onResponse(@Nonnull Response<GetPumpingForUserQuery.Data> response) {
                            List<PumpingData> pumpingDataList = new ArrayList<>();
                            // A response without a list yields an empty list with a null next
                            // token, so callers see the end of paging rather than an error.
                            if (response.data() != null && response.data().listNorleRaPumpings() != null && response.data().listNorleRaPumpings().items() != null) {
                                Log.d(TAG, "Get pumping data for profile is present");
                                int size = response.data().listNorleRaPumpings().items().size();
                                for (int index = 0; index < size; index++) {
                                    norlera.pumping.fragment.PumpingData pumpingData = response.data().listNorleRaPumpings().items().get(index).fragments().pumpingData();
                                    PumpingData pumpingData1 = new PumpingData(pumpingData.epochValue(), pumpingData.userId(), pumpingData.totalTime().intValue(), TrackerUtil.unitConversionVolume(pumpingData.leftQuantity().toString()), TrackerUtil.unitConversionVolume(pumpingData.rightQuantity().toString()));
                                    if (!TextUtils.isEmpty(pumpingData.notes())) {
                                        pumpingData1.setNotes(pumpingData.notes());
                                    }
                                    pumpingDataList.add(pumpingData1);
                                }
                                // The token is also stored in mNextToken, which later responses
                                // overwrite.
                                mNextToken = response.data().listNorleRaPumpings().nextToken();
                            } else {
                                Log.d(TAG, "Get pumping data for profile : Empty list");
                                mNextToken = null;
                            }
                            PumpingDataList pumpingModelClass = new PumpingDataList();
                            pumpingModelClass.setPumpingList(pumpingDataList);
                            pumpingModelClass.setNextToken(mNextToken);
                            emitter.onNext(pumpingModelClass);
                        }

                        @Override
                        public void onFailure(@Nonnull ApolloException e) {
                            refreshAppSyncClient(BaseContext.getBaseContext());
                            Log.e(TAG, "Failed to make events api call", e);
                            Log.e(TAG, e.getMessage());
                            // The error is delivered only while the subscriber is still attached.
                            // After disposal, the failure is only logged.
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                        }
                    };
                    mAWSAppSyncClient.query(getPumpingForUserQueryBuilder.build()).responseFetcher(TrackerUtil.getResponseType(responseType)).enqueue(getPumpingForUserQueryDataCallback);
                }
            });
        }
        // Callers must check for null here before subscribing.
        return null;
    }

        /**
         * Starts a chain that fetches a user's pages one after another. Nothing is returned. The
         * responses land in the cache through the chosen fetcher, and syncDataQuery asks for each
         * following page.
         */
        @Override
        public void syncPumpingDataForProfile(String userId, boolean scanIndexForward, int limit, String nextToken, TrackerUtil.ResponseType responseType){
            if (mAWSAppSyncClient == null) {
                refreshAppSyncClient(BaseContext.getBaseContext());
            }
            if (mAWSAppSyncClient != null) {
                GetPumpingForUserQuery.Builder getPumpingForUserQueryBuilder = GetPumpingForUserQuery.builder();
                getPumpingForUserQueryBuilder.userId(userId);
                getPumpingForUserQueryBuilder.scanIndexForward(scanIndexForward);
                // Stored before the query is enqueued, so the shared callback requests every later
                // page in the same order.
                mSyncScanIndexForward = scanIndexForward;
                if (limit != 0) {
                    getPumpingForUserQueryBuilder.limit(limit);
                }
                if (!TextUtils.isEmpty(nextToken)) {
                    getPumpingForUserQueryBuilder.nextToken(nextToken);
                }
                Log.d("CognitoTest", "Sync pumping data for user " + userId);
                // Every page of every sync goes to the single syncDataQuery callback. Concurrent
                // syncs for different users therefore share one callback and one stored direction.
                mAWSAppSyncClient.query(getPumpingForUserQueryBuilder.build()).responseFetcher(TrackerUtil.getResponseType(responseType)).enqueue(syncDataQuery);
            }
        }

        /**
         * Each page that carries a next token triggers the next fetch from the network, 100 items
         * in the order the sync started with, so pages chain until the token is null. The user id is taken from the
         * first item, so paging goes on only from a page that holds at least one item. A failure
         * only prints the stack trace and ends the chain.
         */
        private GraphQLCall.Callback<GetPumpingForUserQuery.Data> syncDataQuery = new GraphQLCall.Callback<GetPumpingForUserQuery.Data>() {
            @Override
            public void onResponse(@Nonnull Response<GetPumpingForUserQuery.Data> response) {
                if(response != null && response.data() != null && response.data().listNorleRaPumpings() != null){
                    String nextToken = response.data().listNorleRaPumpings().nextToken();
                    if(nextToken != null && !response.data().listNorleRaPumpings().items().isEmpty()) {
                        String user = response.data().listNorleRaPumpings().items().get(0).fragments().pumpingData().userId();
                        Log.d("CognitoTest", "Sync nextset pumping data for user " + user);
                        syncPumpingDataForProfile(user, mSyncScanIndexForward, 100, nextToken, TrackerUtil.ResponseType.NETWORK_ONLY);
                    }else{
                        Log.d("CognitoTest", "Sync pumping data for user is complete ");
                    }
                }
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                e.printStackTrace();
            }
        };


    /**
     * Queries one user's records whose epochValue lies between startDate and endDate, in the given
     * order. It posts a list, possibly empty, on any response, and posts null when the request
     * fails or no client exists.
     */
    @Override
    public LiveData<List<PumpingData>> getPumpingDataForProfileByDate(String userId, boolean scanIndexForward, int startDate, int endDate, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MutableLiveData<List<PumpingData>> listMutableLiveData = new MutableLiveData<>();
        if (mAWSAppSyncClient != null) {
            // The range, user and order go into one input object. Limit and token are set on the
            // query itself, under the same rules as getPumpingDataForProfile.
            ListNorleRaPumpingsInputWithDate input = ListNorleRaPumpingsInputWithDate.builder().fromEpochValue(startDate).toEpochValue(endDate).userId(userId).scanIndexForward(scanIndexForward).build();
            GetPumpingForUserByDateQuery.Builder getPumpingForUserByDateQueryBuilder = GetPumpingForUserByDateQuery.builder();
            getPumpingForUserByDateQueryBuilder.input(input);
            if (limit != 0) {
                getPumpingForUserByDateQueryBuilder.limit(limit);
            }
            if (!TextUtils.isEmpty(nextToken)) {
                getPumpingForUserByDateQueryBuilder.nextToken(nextToken);
            }

            GetPumpingForUserByDateQuery getPumpingForUserByDateQuery = getPumpingForUserByDateQueryBuilder.build();
            mAWSAppSyncClient.query(getPumpingForUserByDateQuery).responseFetcher(TrackerUtil.getResponseType(responseType)).enqueue(new GraphQLCall.Callback<GetPumpingForUserByDateQuery.Data>() {
                @Override
                public void onResponse(@Nonnull Response<GetPumpingForUserByDateQuery.Data> response) {
                    List<PumpingData> pumpingDataList = new ArrayList<>();
                    if (response.data() != null && response.data().listNorleRaPumpingsWithDate() != null && response.data().listNorleRaPumpingsWithDate().items() != null) {
                        Log.d(TAG, "Get pumping data for profile is present");
                        int size = response.data().listNorleRaPumpingsWithDate().items().size();
                        for (int index = 0; index < size; index++) {
                            norlera.pumping.fragment.PumpingData pumpingData = response.data().listNorleRaPumpingsWithDate().items().get(index).fragments().pumpingData();
                            PumpingData pumpingData1 = new PumpingData(pumpingData.epochValue(), pumpingData.userId(), pumpingData.totalTime().intValue(), TrackerUtil.unitConversionVolume(pumpingData.leftQuantity().toString()), TrackerUtil.unitConversionVolume(pumpingData.rightQuantity().toString()));
                            if (!TextUtils.isEmpty(pumpingData.notes())) {
                                pumpingData1.setNotes(pumpingData.notes());
                            }

                            pumpingDataList.add(pumpingData1);
                        }
                    } else {
                        Log.d(TAG, "Get pumping data for profile by date : Empty list");
                    }
                    // An empty list here means the range holds no records. A failure posts null
                    // instead, so callers can tell the two cases apart.
                    listMutableLiveData.postValue(pumpingDataList);
                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    refreshAppSyncClient(BaseContext.getBaseContext());
                    listMutableLiveData.postValue(null);
                    Log.e(TAG, "Failed to make events api call", e);
                    Log.e(TAG, e.getMessage());
                }
            });
        } else {
            listMutableLiveData.postValue(null);
        }
        return listMutableLiveData;
    }

    /**
     * Orders items by epochValue, largest first. For example, epochs 100, 300 and 200 sort as 300,
     * 200, 100. Integer.compare is used rather than subtraction, so large differences cannot
     * overflow.
     */
    private class SortingHelper implements Comparator<GetPumpingForUserQuery.Item> {
        @Override
        public int compare(GetPumpingForUserQuery.Item one, GetPumpingForUserQuery.Item other) {
            return Integer.compare(other.fragments().pumpingData().epochValue(), one.fragments().pumpingData().epochValue());

        }
    }

    /**
     * Not used by addUpdateDeleteOffline, which keeps one working list per pass in mPassItems.
     */
    List<GetPumpingForUserQuery.Item> items = new ArrayList<>();

    /**
     * Keyed by the identity of each pass's dataModified LiveData, since MutableLiveData does not
     * override equals, so overlapping passes keep separate lists. An entry lives from a pass's
     * first page until it writes or fails.
     */
    private final Map<MutableLiveData<Boolean>, List<GetPumpingForUserQuery.Item>> mPassItems = new ConcurrentHashMap<>();

    /**
     * Reads the user's cached list page by page, applies op to the complete list, and writes it
     * back to the cache. It then posts true or false on dataModified and returns it. If no client
     * can be built, nothing is posted.
     */
    private LiveData<Boolean> addUpdateDeleteOffline(String profileId, final GetPumpingForUserQuery.Item pendingItem, int pumpingDate, final TrackerUtil.OfflineOp op, String nextToken, final MutableLiveData<Boolean> dataModified) {

        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            // A null token marks the first page of a new pass, which starts its own list, kept
            // under dataModified until the pass ends. Later pages pass the page token and keep
            // appending to it.
            if (nextToken == null) {
                mPassItems.put(dataModified, new ArrayList<>());
            }
            final List<GetPumpingForUserQuery.Item> items = mPassItems.get(dataModified);
            // The reads come only from the cache: newest first, 100 per page. The key fields
            // (user, descending order, limit 100) match the write below, apart from the token.
            GetPumpingForUserQuery getPumpingForUserQuery = GetPumpingForUserQuery.builder().userId(profileId)
                    .scanIndexForward(false)
                    .limit(100).nextToken(nextToken).build();
            mAWSAppSyncClient.query(getPumpingForUserQuery).
                    responseFetcher(AppSyncResponseFetchers.CACHE_ONLY)
                    .enqueue(new GraphQLCall.Callback<GetPumpingForUserQuery.Data>() {
                        @Override
                        public void onResponse(@Nonnull Response<GetPumpingForUserQuery.Data> response) {
                            String editToken;
                            if (response.data() != null && response.data().listNorleRaPumpings() != null && response.data().listNorleRaPumpings().items() != null) {
                                // Each page is appended to the pass's list. A response without a
                                // list ends paging with whatever has been gathered so far.
                                items.addAll(response.data().listNorleRaPumpings().items());
                                editToken = response.data().listNorleRaPumpings().nextToken();
                            } else {
                                editToken = null;
                            }

                            if (editToken == null) {
                                switch (op) {
                                    case ADD:
                                        // ADD appends without a duplicate check and re-sorts, so
                                        // an item keeps the list newest first wherever its epoch
                                        // falls.
                                        items.add(pendingItem);
                                        Collections.sort(items, new SortingHelper());
                                        break;
                                    case UPDATE:
                                        // UPDATE replaces only the first item with a matching
                                        // epochValue and does not re-sort, since an item's epoch,
                                        // and so its place, stays the same.
                                        if (items.size() > 0) {
                                            for (int i = 0; i < items.size(); i++) {
                                                if (items.get(i).fragments().pumpingData().epochValue() == pendingItem.fragments().pumpingData().epochValue()) {
                                                    items.set(i, pendingItem);
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    case DELETE:
                                        // DELETE with a date of 0 removes nothing. Otherwise the
                                        // first item with that epoch is removed, and the loop
                                        // breaks at once, so the iterator is never advanced after
                                        // the list changed, which would throw
                                        // ConcurrentModificationException.
                                        if (pumpingDate != 0) {
                                            if (items.size() > 0) {
                                                Iterator<GetPumpingForUserQuery.Item> iterator = items.iterator();
                                                while (iterator.hasNext()) {
                                                    GetPumpingForUserQuery.Item item = iterator.next();
                                                    if (item.fragments().pumpingData().epochValue() == pumpingDate) {
                                                        items.remove(item);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case ADDUPDATE:
                                        // ADDUPDATE replaces an item with the same epochValue when
                                        // one exists. Otherwise it appends the item and re-sorts,
                                        // so a record never appears twice.
                                        boolean isAdded = false;
                                        if (items.size() > 0) {
                                            for (int i = 0; i < items.size(); i++) {
                                                if (items.get(i).fragments().pumpingData().epochValue() == pendingItem.fragments().pumpingData().epochValue()) {
                                                    items.set(i, pendingItem);
                                                    isAdded = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (!isAdded) {
                                            items.add(pendingItem);
                                            Collections.sort(items, new SortingHelper());
                                        }
                                        break;
                                }
                            } else {
                                // A page with a token continues the same pass: the same
                                // dataModified, and so the same list. The early return makes sure
                                // the op and the write happen only once, after the last page. For
                                // example, cached pages of 100, 100 and 30 items give three reads
                                // and one op on 230 items.
                                addUpdateDeleteOffline(profileId, pendingItem, pumpingDate, op, editToken, dataModified);
                                return;
                            }

                            // The whole list is stored with a null token, so after a write the
                            // first-page entry holds every item. The next pass then finds all of
                            // them in a single read.
                            GetPumpingForUserQuery.Data storeData = new GetPumpingForUserQuery.Data(new GetPumpingForUserQuery.ListNorleRaPumpings("NorleRaPumpingConnection", items, null));
                            // The working list is dropped before the write, so finished passes
                            // leave nothing in the map.
                            mPassItems.remove(dataModified);
                            if (mAWSAppSyncClient == null) {
                                refreshAppSyncClient(BaseContext.getBaseContext());
                            }

                            if (mAWSAppSyncClient != null) {
                                // This key must match the first-page read above, with user,
                                // descending order, limit 100 and a null token. Otherwise the next
                                // pass and other readers of that query would not see the written
                                // list.
                                GetPumpingForUserQuery storeQuery = GetPumpingForUserQuery.builder().userId(profileId)
                                        .scanIndexForward(false)
                                        .limit(100).nextToken(null).build();

                                mAWSAppSyncClient.getStore().write(storeQuery, storeData).enqueue(new GraphQLStoreOperation.Callback<Set<String>>() {
                                    @Override
                                    public void onSuccess(Set<String> result) {
                                        dataModified.postValue(true);
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        Log.e(TAG, "Failed to make update pumpingData api call offline", t);
                                        dataModified.postValue(false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(@Nonnull ApolloException e) {
                            // A failed cache read rebuilds the client, drops the pass's list and
                            // reports false. The merge in the add, update and delete methods then
                            // treats the cache path as finished.
                            refreshAppSyncClient(BaseContext.getBaseContext());
                            Log.e(TAG, "Failed to update pump query list.", e);
                            mPassItems.remove(dataModified);
                            dataModified.postValue(false);
                        }
                    });
        }
        return dataModified;
    }

    /**
     * Cancels the three most recently registered subscription calls. Watchers that are null,
     * because none were registered, are skipped.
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

        Log.d(TAG, "AWSPumpingTrackerRepository subscription is removed");
    }

    /**
     * Clears mIsLocalDataAdd 5000 ms after the server answers, on the main thread. This gives the
     * subscription time to deliver, and skip, the echo of this client's create.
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
     * Clears mIsLocalDataUpdate 5000 ms after the server answers, on the main thread, so the echo
     * of this client's update can be skipped first.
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
     * Clears mIsLocalDataDelete 5000 ms after the server answers, on the main thread, so the echo
     * of this client's delete can be skipped first.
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
     * Drops only the shared reference, so the next getInstance builds a new instance with a new
     * client. The static subscription watchers are not cancelled here.
     */
    @Override
    public void clearPumpingRepoInstance() {
        mPumpingTrackerRepository = null;
    }
}
