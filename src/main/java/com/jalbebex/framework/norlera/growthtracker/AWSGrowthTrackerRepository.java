/*
 * Keeps a profile's growth measurements (epoch, height, weight, head size, note) in step between
 * an AppSync GraphQL backend and the client's local cache, through one lazily created instance.
 * Each add, update or delete first merges the change into the cached profile list with
 * addDeleteGrowthOffline, then sends the matching mutation, and joins both outcomes into one
 * LiveData<Boolean> for the caller. Per-profile create, update and delete subscriptions feed
 * remote changes through the same cache merge and report each result on getGrowthSubscription. The
 * mIsLocalData flags make a subscription skip the next event of its kind after a local write.
 * Reads return one item, a page as an Observable, or a date range, and syncGrowthDataForProfile
 * walks every page in a chain. Whenever the client is null or a call fails, refreshAppSyncClient
 * builds a new one, and clearGrowthRepoInstance drops it so that the next call rebuilds it.
 */
package com.jalbebex.framework.norlera.growthtracker;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import norlera.growth.AddGrowthMutation;
import norlera.growth.DeleteGrowthMutation;
import norlera.growth.GetGrowthForProfileByDateQuery;
import norlera.growth.GetGrowthForProfileQuery;
import norlera.growth.GetGrowthQuery;
import norlera.growth.OnCreateGrowthSubscription;
import norlera.growth.OnDeleteGrowthSubscription;
import norlera.growth.OnUpdateGrowthSubscription;
import norlera.growth.UpdateGrowthMutation;
import norlera.growth.type.CreateNorleRaGrowthInput;
import norlera.growth.type.DeleteNorleRaGrowthInput;
import norlera.growth.type.ListNorleRaGrowthInputWithDate;
import norlera.growth.type.UpdateNorleRaGrowthInput;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public class AWSGrowthTrackerRepository implements GrowthTrackerRepository {

    private static String TAG = AWSGrowthTrackerRepository.class.getSimpleName();
    /**
     * The single instance handed out by getInstance; it is created on the first call and kept for
     * the life of the process.
     */
    private static AWSGrowthTrackerRepository mGrowthTrackerRepository;
    /**
     * The GraphQL client every query, mutation, subscription and cache write goes through. It is
     * null after clearGrowthRepoInstance, and each public method rebuilds it through
     * refreshAppSyncClient before use.
     */
    private AWSAppSyncClient mAWSAppSyncClient;
    /**
     * Bound to the main looper. It runs the delayed flag resets, the delayed image fetch and the
     * MediatorLiveData source changes for subscription results, so all of these run on the main
     * thread.
     */
    private Handler mHandler;
    /**
     * Used only after a subscription add or update event, to fetch the image stored for that
     * profile and epoch.
     */
    private ImageTrackerRepository mImageTrackerRepository;

    /**
     * Receives true or false each time a subscription event has been merged into the cache. The
     * same instance is returned by getGrowthSubscription, so observers stay attached across
     * events.
     */
    private MediatorLiveData<Boolean> mGrowthDataFromSubscription = new MediatorLiveData<>();
    /**
     * Set just before a local add is sent. The create subscription skips one event while it is
     * set. It is cleared by that event, by a subscription failure, or 5 seconds after the mutation
     * answers, whichever comes first.
     */
    private boolean mIsLocalDataAdd = false;
    /**
     * Same role as mIsLocalDataAdd, for the update subscription and updateGrowthItem.
     */
    private boolean mIsLocalDataUpdate = false;
    /**
     * Same role as mIsLocalDataAdd, for the delete subscription and deleteGrowthItem.
     */
    private boolean mIsLocalDataDelete = false;
    /**
     * Static, so the calls outlive any one instance. Each register call replaces the stored call
     * of its kind, and unRegisterSubscription cancels whichever call is stored.
     */
    private static AppSyncSubscriptionCall<OnCreateGrowthSubscription.Data> onAddsubscriptionWatcher;
    private static AppSyncSubscriptionCall<OnUpdateGrowthSubscription.Data> onUpdatesubscriptionWatcher;
    private static AppSyncSubscriptionCall<OnDeleteGrowthSubscription.Data> onDeletesubscriptionWatcher;

    private String mNextToken;
    private String mEditToken;

    /**
     * Private, so instances come only from getInstance. It builds the client for the growth
     * endpoint and takes the shared image repository for the same application.
     */
    private AWSGrowthTrackerRepository(Application application) {
        Log.d(TAG, "AWSGrowthTrackerRepository is initialized");
        AWSClientFactory clientFactory = new AWSClientFactory();
        mAWSAppSyncClient = clientFactory.getAwsAppSyncClientInstance(application, AWSConstants.getGrowthUrl());
        mHandler = new Handler(Looper.getMainLooper());

        mImageTrackerRepository = ImageTrackerRepository.getInstance(application);

    }

    /**
     * Synchronized so that two threads calling first at the same time cannot create two instances.
     * The application argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static synchronized AWSGrowthTrackerRepository getInstance(Application application) {
        if (mGrowthTrackerRepository == null) {
            mGrowthTrackerRepository = new AWSGrowthTrackerRepository(application);
        }
        return mGrowthTrackerRepository;
    }

    /**
     * Resets the stored init time to 0 and then asks the factory for a new client on the growth
     * endpoint. It runs when the client is null and after every failed query or mutation, so the
     * next call gets a new client.
     */
    private void refreshAppSyncClient(Context application) {
        SDKSharedPreferenceHelper.getInstance().putLong("appsync_cognito_init_time", 0);
        AWSClientFactory clientFactory = new AWSClientFactory();
        mAWSAppSyncClient = clientFactory.getAwsAppSyncClientInstance(application, AWSConstants.getGrowthUrl());
    }


    /**
     * Opens the create, update and delete subscriptions for one profile. Call
     * unRegisterSubscription to cancel them.
     */
    @Override
    public void registerSubscription(String profileId) {
        registerOnAdd(profileId);
        registerOnUpdate(profileId);
        registerOnDelete(profileId);
        Log.d(TAG, "AWSGrowthTrackerRepository subscription is added " + profileId);
    }

    /**
     * The subscription is filtered on profileId, so only this profile's creates arrive. If the
     * client is still null after a rebuild, nothing is registered and no error is reported.
     */
    private void registerOnAdd(final String profileId) {
        OnCreateGrowthSubscription subscribe = OnCreateGrowthSubscription
                .builder().profileId(profileId).build();
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        if (mAWSAppSyncClient != null) {
            onAddsubscriptionWatcher = mAWSAppSyncClient.subscribe(subscribe);
            onAddsubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnCreateGrowthSubscription.Data>() {
                @Override
                public void onResponse(@Nonnull Response<OnCreateGrowthSubscription.Data> response) {
                    if (response.data() != null && response.data().onCreateNorleRaGrowth() != null)
                        Log.d(TAG, "subscription onCreate of growth " + mIsLocalDataAdd + " for epoch " + response.data().onCreateNorleRaGrowth().fragments().growthData().epochValue());
                    // A remote create is merged into the cache only when no local add is pending.
                    // For example, after this device adds epoch 1000 the flag is true, so the
                    // server's create event for epoch 1000 is skipped and the flag is cleared; a
                    // later create from another device is then merged.
                    if (!mIsLocalDataAdd && response.data() != null && response.data().onCreateNorleRaGrowth() != null) {
                        setSubscriptionResult(profileId, response.data().onCreateNorleRaGrowth().fragments().growthData(), TrackerUtil.OfflineOp.ADD);
                    }

                    // The first event after a local add uses up the flag, whether or not it was
                    // this device's own.
                    if (mIsLocalDataAdd) mIsLocalDataAdd = false;
                }

                @Override
                public void onFailure(@Nonnull com.apollographql.apollo.exception.ApolloException e) {
                    Log.d(TAG, "onFailure subscription onCreate of Growth");
                    // A failed subscription clears the flag too, so later remote creates are not
                    // skipped.
                    if (mIsLocalDataAdd) mIsLocalDataAdd = false;
                }

                @Override
                public void onCompleted() {
                    Log.d(TAG, "subscription onComplete of OnCreate Growth ");
                }
            });

        }
    }

    /**
     * Mirrors registerOnAdd for updates. The client is checked before the subscription is built,
     * and the event is handed on as an UPDATE.
     */
    private void registerOnUpdate(final String profileId) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        if (mAWSAppSyncClient != null) {
            OnUpdateGrowthSubscription subscribe = OnUpdateGrowthSubscription
                    .builder().profileId(profileId).build();
            onUpdatesubscriptionWatcher = mAWSAppSyncClient.subscribe(subscribe);
            onUpdatesubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnUpdateGrowthSubscription.Data>() {
                @Override
                public void onResponse(@Nonnull Response<OnUpdateGrowthSubscription.Data> response) {
                    if (response.data() != null && response.data().onUpdateNorleRaGrowth() != null)
                        Log.d(TAG, "subscription onUpdate of Growth " + mIsLocalDataUpdate + "epoch " + response.data().onUpdateNorleRaGrowth().fragments().growthData().epochValue());
                    // This check covers the data, the updated entry and its fragments.
                    if (!mIsLocalDataUpdate && response.data() != null && response.data().onUpdateNorleRaGrowth() != null && response.data().onUpdateNorleRaGrowth().fragments() != null) {
                        setSubscriptionResult(profileId, response.data().onUpdateNorleRaGrowth().fragments().growthData(), TrackerUtil.OfflineOp.UPDATE);
                    }

                    // As with adds, one event uses up the pending local-update flag.
                    if (mIsLocalDataUpdate) mIsLocalDataUpdate = false;
                }

                @Override
                public void onFailure(@Nonnull com.apollographql.apollo.exception.ApolloException e) {
                    Log.d(TAG, "onFailure subscription onUpdate of growth");
                    // Clears the flag on failure so later remote updates are not skipped.
                    if (mIsLocalDataUpdate) mIsLocalDataUpdate = false;
                }

                @Override
                public void onCompleted() {
                    Log.d(TAG, "subscription onComplete of OnCreate feeding ");
                }
            });

        }
    }

    /**
     * Mirrors registerOnAdd for deletes; the deleted item's data is handed to
     * setSubscriptionResult as a DELETE.
     */
    private void registerOnDelete(final String profileId) {

        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        if (mAWSAppSyncClient != null) {
            OnDeleteGrowthSubscription subscribe = OnDeleteGrowthSubscription
                    .builder().profileId(profileId).build();
            onDeletesubscriptionWatcher = mAWSAppSyncClient.subscribe(subscribe);
            onDeletesubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnDeleteGrowthSubscription.Data>() {
                @Override
                public void onResponse(@Nonnull Response<OnDeleteGrowthSubscription.Data> response) {
                    Log.d(TAG, "subscription onDelete of growth " + mIsLocalDataDelete);
                    // The delete event's item supplies the epoch to remove. setSubscriptionResult
                    // reads it, so the cache merge needs no separate epoch here.
                    if (!mIsLocalDataDelete && response.data() != null && response.data().onDeleteNorleRaGrowth() != null) {
                        setSubscriptionResult(profileId, response.data().onDeleteNorleRaGrowth().fragments().growthData(), TrackerUtil.OfflineOp.DELETE);
                    }

                    // One event uses up the pending local-delete flag, as in the other two
                    // subscriptions.
                    if (mIsLocalDataDelete) mIsLocalDataDelete = false;
                }

                @Override
                public void onFailure(@Nonnull com.apollographql.apollo.exception.ApolloException e) {
                    Log.d(TAG, "onFailure subscription onDelete of Growth");
                    if (mIsLocalDataDelete) mIsLocalDataDelete = false;
                }

                @Override
                public void onCompleted() {
                    Log.d(TAG, "subscription onComplete of onDelete Growth ");
                }
            });
        }
    }

    /**
     * Replays a remote change into the cached profile list and reports the outcome on
     * mGrowthDataFromSubscription. A null item is ignored. For a DELETE the epoch comes from the
     * item, so the merge removes it. For an ADD or UPDATE the epoch stays 0 and the item itself is
     * merged.
     */
    private void setSubscriptionResult(String profileId, final norlera.growth.fragment.GrowthData data, TrackerUtil.OfflineOp op) {
        if (data != null) {
            // Stays 0 unless the event is a DELETE. An UPDATE therefore also passes through the
            // DELETE branch of the merge without removing anything.
            int epoch = 0;
            if (op == TrackerUtil.OfflineOp.DELETE) {
                epoch = data.epochValue();
            } else {
                Log.d(TAG, "fetch image data");
                // Runs 10 seconds later on the main thread and asks the image repository for this
                // profile's image at the item's epoch, using the current access token. Deletes
                // never trigger this fetch.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImageTrackerRepository.getImageByProfileEpochId(AppSDKConfiguration.getInstance(BaseContext.getBaseContext()).getAccessToken()
                                , data.profileId(), "hubble_baby_growth_tracker", String.valueOf(data.epochValue()));
                    }
                }, 10000);
            }
            // A fresh LiveData for each event, so the merge pass gets its own entry in mMergeItems
            // and its own result.
            MutableLiveData<Boolean> isDataModified = new MutableLiveData<>();
            // Wraps the fragment in a list item with the same typename the cache stores, so it can
            // be merged into the cached list.
            LiveData<Boolean> modifiedData = addDeleteGrowthOffline(profileId, new GetGrowthForProfileQuery.Item("NorleRaGrowth", new GetGrowthForProfileQuery.Item.Fragments(data)), epoch, op, null, isDataModified);
            // A new source is added on the main thread for every event, and it is removed again
            // once it has reported its outcome.
            mHandler.post(() -> mGrowthDataFromSubscription.addSource(modifiedData, isModified -> {
                Log.d(TAG, "Add Growth data offline" + String.valueOf(isModified));
                mGrowthDataFromSubscription.removeSource(modifiedData);
                mGrowthDataFromSubscription.postValue(isModified);
            }));
        }

    }

    /**
     * Returns the shared mediator. It emits once per merged subscription event: true when the
     * cache write succeeded, false when it failed.
     */
    @Override
    public LiveData<Boolean> getGrowthSubscription() {
        return mGrowthDataFromSubscription;
    }

    /**
     * Writes one measurement in two ways at once: it merges the measurement into the cached list
     * and sends the add mutation to the server. The returned LiveData gets one value once both
     * have answered, or once the cache has answered while offline. MediatorLiveData watches its
     * sources only while it has an active observer, so the caller must observe the result for
     * anything to be posted.
     */
    @Override
    public LiveData<Boolean> addGrowthItem(String profileId, int epoch, double height, double weight, double headCirumference, String note) {
        Log.d(TAG, "Add growth data for " + profileId + " at" + epoch);
        if (mAWSAppSyncClient == null) {
            Log.d(TAG, "App sync client is null-> refresh");
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MediatorLiveData<Boolean> isDataAdded = new MediatorLiveData<>();
        if (mAWSAppSyncClient != null) {

            // Set before the mutation is sent, so that the server's create event for this same
            // item is skipped and not merged a second time. It is only set when a client exists.
            mIsLocalDataAdd = true;
            Log.d(TAG, "Add Growth data");

            CreateNorleRaGrowthInput.Builder growthData = CreateNorleRaGrowthInput
                    .builder()
                    .profileId(profileId)
                    .epochValue(epoch)
                    .height(height)
                    .weight(weight)
                    .headSize(headCirumference)

            ;
            // The note goes into the mutation input only when it is neither null nor empty. The
            // cached item below keeps the note exactly as it was passed in.
            if (!TextUtils.isEmpty(note)) {
                growthData.notes(note);
            }

            norlera.growth.fragment.GrowthData localItem = new norlera.growth.fragment.GrowthData("NorleRaGrowth", epoch, profileId, height, weight, headCirumference, note);
            MutableLiveData<Boolean> isDataModified = new MutableLiveData<>();
            // Epoch 0 is passed because the ADD merge matches on the item's own epoch and does not
            // read this argument.
            LiveData<Boolean> modifiedData = addDeleteGrowthOffline(profileId, new GetGrowthForProfileQuery.Item("NorleRaGrowth", new GetGrowthForProfileQuery.Item.Fragments(localItem)), 0, TrackerUtil.OfflineOp.ADD, null, isDataModified);


            CreateNorleRaGrowthInput growthDataInput = growthData.build();
            AddGrowthMutation addGrowthMutation = AddGrowthMutation.builder().input(growthDataInput).build();
            // The mutation also refetches the profile's list query once it completes.
            LiveData<Boolean> isDataAddedSuccess = addDataServer(addGrowthMutation, profileId);

            // These holders are shared by the two source callbacks below. mIsAddSuccess holds the
            // server result. mIsAddFailure turns true once the server has answered, with any
            // result. mIsDataModified turns true once the cache has answered, and
            // mIsDataModfiedFailure holds the cache result.
            AtomicBoolean mIsAddSuccess = new AtomicBoolean(false);
            AtomicBoolean mIsAddFailure = new AtomicBoolean(false);
            AtomicBoolean mIsDataModified = new AtomicBoolean(false);
            AtomicBoolean mIsDataModfiedFailure = new AtomicBoolean(false);
            // Check if data added or not
            isDataAdded.addSource(modifiedData, isModified -> {
                if (isModified != null) {
                    mIsDataModified.set(true);
                    mIsDataModfiedFailure.set(isModified);
                    // Worked cases: online, with the server already true and the cache true, true
                    // is posted. Offline with the cache true, true is posted even though the
                    // server has not answered. Online, with the server already false and the cache
                    // true, the branch below posts false.
                    if (mIsAddSuccess.get() || !TrackerUtil.isInternetAvailable()) {
                        // Both sources are removed before posting, so the mediator posts exactly
                        // one value even if either source emits again.
                        isDataAdded.removeSource(modifiedData);
                        isDataAdded.removeSource(isDataAddedSuccess);
                        isDataAdded.postValue(isModified);
                    } else {
                        if (mIsAddFailure.get()) {
                            isDataAdded.removeSource(modifiedData);
                            isDataAdded.removeSource(isDataAddedSuccess);
                            isDataAdded.postValue(false);
                        }
                    }
                }
            });

            // Server result arrives. It is posted only if the cache has already answered;
            // otherwise the cache callback above decides. For example, cache true then server
            // false posts false.
            isDataAdded.addSource(isDataAddedSuccess, isAdded -> {
                if (isAdded != null) {
                    mIsAddSuccess.set(isAdded);
                    mIsAddFailure.set(true);
                    if (mIsDataModified.get() || mIsDataModfiedFailure.get()) {
                        isDataAdded.removeSource(modifiedData);
                        isDataAdded.removeSource(isDataAddedSuccess);
                        isDataAdded.postValue(isAdded);
                    }
                }
            });
            // Returned at once. The value comes later, from the callbacks above.
            return isDataAdded;
        }
        // Posts false when no client can be built, as the update and delete paths do.
        isDataAdded.postValue(false);
        return isDataAdded;
    }


    /**
     * Same two-way write and result-joining as addGrowthItem, using the update mutation and the
     * update flag.
     */
    @Override
    public LiveData<Boolean> updateGrowthItem(String profileId, int epoch, double height, double weight, double headCirumference, String note) {
        Log.d(TAG, "Update growth data for " + profileId + " at" + epoch);
        if (mAWSAppSyncClient == null) {
            Log.d(TAG, "App sync client is null-> refresh");
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MediatorLiveData<Boolean> isDataUpdate = new MediatorLiveData<>();
        if (mAWSAppSyncClient != null) {
            // Marks the next update event from the subscription as this device's own change.
            mIsLocalDataUpdate = true;
            Log.d(TAG, "Update Growth data");

            UpdateNorleRaGrowthInput.Builder growthData = UpdateNorleRaGrowthInput
                    .builder()
                    .profileId(profileId)
                    .epochValue(epoch)
                    .height(height)
                    .weight(weight)
                    .headSize(headCirumference)

            ;
            if (!TextUtils.isEmpty(note)) {
                // As for adds, an empty note is left out of the mutation but kept as passed in the
                // cached item.
                growthData.notes(note);
            }

            norlera.growth.fragment.GrowthData localItem = new norlera.growth.fragment.GrowthData("NorleRaGrowth", epoch, profileId, height, weight, headCirumference, note);
            MutableLiveData<Boolean> isDataModified = new MutableLiveData<>();
            // The cache is merged with ADD, not UPDATE. That drops any cached item with the same
            // epoch and inserts the new one in epoch order, so the change shows up in the cache
            // even when the epoch was not cached before.
            LiveData<Boolean> modifiedData = addDeleteGrowthOffline(profileId, new GetGrowthForProfileQuery.Item("NorleRaGrowth", new GetGrowthForProfileQuery.Item.Fragments(localItem)), 0, TrackerUtil.OfflineOp.ADD, null, isDataModified);


            UpdateNorleRaGrowthInput growthDataInput = growthData.build();
            UpdateGrowthMutation updateGrowthMutation = UpdateGrowthMutation.builder().input(growthDataInput).build();
            // Like the add mutation, this refetches the profile's list query after it completes.
            LiveData<Boolean> isDataUpdatedSuccess = updateDataServer(updateGrowthMutation, profileId);

            // Same meaning as in addGrowthItem: server result, server answered, cache answered,
            // and cache result.
            AtomicBoolean mIsUpdateSuccess = new AtomicBoolean(false);
            AtomicBoolean mIsUpdateFailure = new AtomicBoolean(false);
            AtomicBoolean mIsDataModified = new AtomicBoolean(false);
            AtomicBoolean mIsDataModfiedFailure = new AtomicBoolean(false);
            // Check if data updated or not
            isDataUpdate.addSource(modifiedData, isModified -> {
                if (isModified != null) {
                    mIsDataModified.set(true);
                    mIsDataModfiedFailure.set(isModified);
                    // Posts the cache result when the server has already succeeded or there is no
                    // internet. It posts false when the server has already answered false, and
                    // otherwise waits.
                    if (mIsUpdateSuccess.get() || !TrackerUtil.isInternetAvailable()) {
                        isDataUpdate.removeSource(modifiedData);
                        isDataUpdate.removeSource(isDataUpdatedSuccess);
                        isDataUpdate.postValue(isModified);
                    } else {
                        if (mIsUpdateFailure.get()) {
                            isDataUpdate.removeSource(modifiedData);
                            isDataUpdate.removeSource(isDataUpdatedSuccess);
                            isDataUpdate.postValue(false);
                        }
                    }
                }
            });

            // Posts the server result only when the cache has already answered; otherwise the
            // cache callback decides.
            isDataUpdate.addSource(isDataUpdatedSuccess, isAdded -> {
                if (isAdded != null) {
                    mIsUpdateSuccess.set(isAdded);
                    mIsUpdateFailure.set(true);
                    if (mIsDataModified.get() || mIsDataModfiedFailure.get()) {
                        isDataUpdate.removeSource(modifiedData);
                        isDataUpdate.removeSource(isDataUpdatedSuccess);
                        isDataUpdate.postValue(isAdded);
                    }
                }
            });
            return isDataUpdate;
        }
        // No client: false is posted, and neither the cache nor the server is touched.
        isDataUpdate.postValue(false);
        return isDataUpdate;
    }

    @Override
    public LiveData<Boolean> deleteGrowthItem(String profileId, int epoch) {
        Log.d(TAG, "Delete growth data for " + profileId + " at" + epoch);
        if (mAWSAppSyncClient == null) {
            Log.d(TAG, "App sync client is null-> refresh");
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MediatorLiveData<Boolean> isDataDeletedMediator = new MediatorLiveData<>();
        if (mAWSAppSyncClient != null) {

            // Makes the delete subscription skip its next event, which is expected to be this
            // device's own delete.
            mIsLocalDataDelete = true;
            Log.d(TAG, "Delete Growth data");
            DeleteNorleRaGrowthInput.Builder growthData = DeleteNorleRaGrowthInput
                    .builder()
                    .profileId(profileId);
            // Epoch 0 is treated as "no epoch", so the input then holds only profileId.
            if (epoch != 0) {
                growthData.epochValue(epoch);
            }

            MutableLiveData<Boolean> isDataModified = new MutableLiveData<>();
            // No item is passed, because the DELETE merge matches on the epoch argument alone.
            LiveData<Boolean> modifiedData = addDeleteGrowthOffline(profileId, null, epoch, TrackerUtil.OfflineOp.DELETE, null, isDataModified);
            DeleteNorleRaGrowthInput growthDataInput = growthData.build();
            DeleteGrowthMutation deleteGrowthMutation = DeleteGrowthMutation.builder().input(growthDataInput).build();
            LiveData<Boolean> isDataDeleted = deleteDataFromServer(deleteGrowthMutation, profileId);


            // Same meaning as in addGrowthItem: server result, server answered, cache answered,
            // and cache result.
            AtomicBoolean mIsDeleteSuccess = new AtomicBoolean(false);
            AtomicBoolean mIsDeleteFailure = new AtomicBoolean(false);
            AtomicBoolean mIsDataModified = new AtomicBoolean(false);
            AtomicBoolean mIsDataModfiedFailure = new AtomicBoolean(false);
            // Check if data deleted or not
            isDataDeletedMediator.addSource(modifiedData, isModified -> {
                if (isModified != null) {
                    mIsDataModfiedFailure.set(isModified);
                    mIsDataModified.set(true);
                    if (mIsDeleteSuccess.get() || !TrackerUtil.isInternetAvailable()) {
                        isDataDeletedMediator.removeSource(modifiedData);
                        isDataDeletedMediator.removeSource(isDataDeleted);
                        isDataDeletedMediator.postValue(isModified);
                    } else {
                        if (mIsDeleteFailure.get()) {
                            isDataDeletedMediator.removeSource(modifiedData);
                            isDataDeletedMediator.removeSource(isDataDeleted);
                            isDataDeletedMediator.postValue(false);
                        }
                    }
                }
            });

            // Server result: posted only once the cache has answered, as in addGrowthItem.
            isDataDeletedMediator.addSource(isDataDeleted, isAdded -> {
                if (isAdded != null) {
                    mIsDeleteSuccess.set(isAdded);
                    mIsDeleteFailure.set(true);
                    if (mIsDataModified.get() || mIsDataModfiedFailure.get()) {
                        isDataDeletedMediator.removeSource(modifiedData);
                        isDataDeletedMediator.removeSource(isDataDeleted);
                        isDataDeletedMediator.postValue(isAdded);
                    }
                }
            });
            return isDataDeletedMediator;
        }
        // No client: false is posted without any cache or server work.
        isDataDeletedMediator.postValue(false);
        return isDataDeletedMediator;
    }

    @Override
    public void deleteAllGrowthItemForProfile(String profileId) {
        deleteGrowthItem(profileId, 0);
    }

    @Override
    public LiveData<GrowthData> getGrowthData(String profileId, int epoch, TrackerUtil.ResponseType responseType) {
        Log.d(TAG, "Get growth data for " + profileId + " at" + epoch);
        if (mAWSAppSyncClient == null) {
            Log.d(TAG, "App sync client is null-> refresh");
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MutableLiveData<GrowthData> growthData = new MutableLiveData<>();
        if (mAWSAppSyncClient != null) {

            GetGrowthQuery query = GetGrowthQuery.builder().epochValue(epoch).profileId(profileId).build();

            mAWSAppSyncClient.query(query)
                    .responseFetcher(TrackerUtil.getResponseType(responseType))
                    .enqueue(new GraphQLCall.Callback<GetGrowthQuery.Data>() {
                        @Override
                        public void onResponse(@Nonnull Response<GetGrowthQuery.Data> response) {
                            if (response.data() == null || response.data().getNorleRaGrowth() == null || response.data().getNorleRaGrowth().fragments() == null) {
                                growthData.postValue(null);
                            } else {
                                // Height and head size go through the length conversion and weight
                                // through the weight conversion, so the values differ from the raw
                                // stored numbers in whatever way TrackerUtil defines. The note is
                                // passed as is.
                                GrowthData gDataResponse = new GrowthData(response.data().getNorleRaGrowth().fragments().growthData().profileId()
                                        , response.data().getNorleRaGrowth().fragments().growthData().epochValue()
                                        , TrackerUtil.unitConversionLength(response.data().getNorleRaGrowth().fragments().growthData().height())
                                        , TrackerUtil.unitConversionWeight(response.data().getNorleRaGrowth().fragments().growthData().weight())
                                        , TrackerUtil.unitConversionLength(response.data().getNorleRaGrowth().fragments().growthData().headSize())
                                        , response.data().getNorleRaGrowth().fragments().growthData().notes());
                                growthData.postValue(gDataResponse);
                            }
                        }

                        @Override
                        public void onFailure(@Nonnull ApolloException e) {
                            // Rebuilds the client so the next call starts on a new one. The caller
                            // still gets null for this call.
                            refreshAppSyncClient(BaseContext.getBaseContext());
                            Log.e(TAG, "Failed to make events api call", e);
                            Log.e(TAG, e.getMessage());
                            growthData.postValue(null);
                        }
                    });
            return growthData;
        }
        growthData.postValue(null);
        return growthData;
    }

    @Override
    public Observable<GrowthDataList> getGrowthDataForProfile(String profileId, boolean sortedByEpoch, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        Log.d(TAG, "Get all growth data for " + profileId);
        if (mAWSAppSyncClient == null) {
            Log.d(TAG, "App sync client is null-> refresh");
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        if (mAWSAppSyncClient != null) {
            GetGrowthForProfileQuery.Builder builder = GetGrowthForProfileQuery.builder();
            builder.profileId(profileId);
            builder.scanIndexForward(sortedByEpoch);
            // A limit of 0 leaves the limit off the query, so the server's own page size applies.
            if (limit != 0) {
                builder.limit(limit);
            }
            // A null or empty token leaves it off, which asks for the first page.
            if (!TextUtils.isEmpty(nextToken)) {
                builder.nextToken(nextToken);
            }
            // Each subscription runs the query once and emits at most one GrowthDataList.
            // onComplete is never called, and a failure is passed on through onError.
            return Observable.create(new ObservableOnSubscribe<GrowthDataList>() {
                @Override
                public void subscribe(ObservableEmitter<GrowthDataList> emitter) throws Exception {

                    GraphQLCall.Callback<GetGrowthForProfileQuery.Data> myEventsQueryCallback = new GraphQLCall.Callback<GetGrowthForProfileQuery.Data>() {
                        @Override
                        public void onResponse(@Nonnull Response<GetGrowthForProfileQuery.Data> response) {
                            List<GrowthData> listGrowth = new ArrayList<>();
                            // The token is kept per call, so calls that overlap do not overwrite
                            // each other's token.
                            String pageToken;
                            // A response with no list still emits a GrowthDataList: an empty list
                            // with a null token.
                            if (response.data() == null || response.data().listNorleRaGrowths() == null || response.data().listNorleRaGrowths().items() == null) {
                                pageToken = null;
                                Log.d(TAG, "Get growth data for profile : Empty list");
                            } else {
                                Log.d(TAG, "Get growth data for profile is present");
                                for (int i = 0; i < response.data().listNorleRaGrowths().items().size(); i++) {
                                    GrowthData gDataResponse = new GrowthData(response.data().listNorleRaGrowths().items().get(i).fragments().growthData().profileId()
                                            , response.data().listNorleRaGrowths().items().get(i).fragments().growthData().epochValue()
                                            , TrackerUtil.unitConversionLength(response.data().listNorleRaGrowths().items().get(i).fragments().growthData().height())
                                            , TrackerUtil.unitConversionWeight(response.data().listNorleRaGrowths().items().get(i).fragments().growthData().weight())
                                            , TrackerUtil.unitConversionLength(response.data().listNorleRaGrowths().items().get(i).fragments().growthData().headSize())
                                            , response.data().listNorleRaGrowths().items().get(i).fragments().growthData().notes());
                                    listGrowth.add(gDataResponse);
                                }
                                // Handing the server's token back to the caller lets it request
                                // the next page by passing it as nextToken.
                                pageToken = response.data().listNorleRaGrowths().nextToken();
                            }
                            GrowthDataList growthDataList = new GrowthDataList();
                            growthDataList.setGrowthDataList(listGrowth);
                            growthDataList.setNextToken(pageToken);
                            emitter.onNext(growthDataList);
                        }

                        @Override
                        public void onFailure(@Nonnull ApolloException e) {
                            // Rebuilds the client, then passes the error on only if the subscriber
                            // is still attached.
                            refreshAppSyncClient(BaseContext.getBaseContext());
                            Log.e(TAG, "Failed to make events api call", e);
                            Log.e(TAG, e.getMessage());
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                        }
                    };
                    mAWSAppSyncClient.query(builder.build()).responseFetcher(TrackerUtil.getResponseType(responseType))
                            .enqueue(myEventsQueryCallback);
                }
            });
        }
        return null;
    }

    /**
     * One shared callback that chains pages for syncGrowthDataForProfile. Each page that has a
     * next token and at least one item starts the next request: 100 items, network only,
     * scanIndexForward false. The chain stops at the first page with a null token, an empty item
     * list or a failure. Page contents are not handed to any caller.
     */
    private GraphQLCall.Callback<GetGrowthForProfileQuery.Data> syncDataQuery = new GraphQLCall.Callback<GetGrowthForProfileQuery.Data>() {
        @Override
        public void onResponse(@Nonnull Response<GetGrowthForProfileQuery.Data> response) {
            // Locks on this callback object, so page callbacks on different threads handle their
            // responses one at a time.
            synchronized (this) {
                if (response != null && response.data() != null && response.data().listNorleRaGrowths() != null) {
                    String nextToken = response.data().listNorleRaGrowths().nextToken();
                    if (nextToken != null && !response.data().listNorleRaGrowths().items().isEmpty()) {
                        // The profile id is read from the first item, so paging continues only
                        // when the page holds at least one item.
                        String profileId = response.data().listNorleRaGrowths().items().get(0).fragments().growthData().profileId();
                        Log.d("CognitoTest", "Sync nextset growth data for profile " + profileId);
                        // Later pages always use scanIndexForward false and limit 100, whatever
                        // the first call asked for.
                        syncGrowthDataForProfile(profileId, false, 100, nextToken, TrackerUtil.ResponseType.NETWORK_ONLY);
                    } else {
                        Log.d("CognitoTest", "Sync growth data for profile is complete ");
                    }
                }
            }
        }

        @Override
        public void onFailure(@Nonnull ApolloException e) {
            // A failure only prints the trace. The chain ends there and no one is notified.
            e.printStackTrace();
        }
    };

    @Override
    public synchronized void syncGrowthDataForProfile(String profileId, boolean sortedByEpoch, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        if (mAWSAppSyncClient != null) {
            GetGrowthForProfileQuery.Builder builder = GetGrowthForProfileQuery.builder();
            builder.profileId(profileId);
            builder.scanIndexForward(sortedByEpoch);
            // As in getGrowthDataForProfile, a limit of 0 and an empty token are left off the
            // query.
            if (limit != 0) {
                builder.limit(limit);
            }
            if (!TextUtils.isEmpty(nextToken)) {
                builder.nextToken(nextToken);
            }
            if (mAWSAppSyncClient == null) {
                refreshAppSyncClient(BaseContext.getBaseContext());
            }
            if (mAWSAppSyncClient != null) {
                Log.d("CognitoTest", "Sync growth data for profile " + profileId);
                mAWSAppSyncClient.query(builder.build()).responseFetcher(TrackerUtil.getResponseType(responseType))
                        .enqueue(syncDataQuery);
            }
        }
    }

    @Override
    public LiveData<List<GrowthData>> getGrowthDataForProfileByDate(String profileId, boolean sortedByEpoch, int fromEpoch, int toEpoch, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MutableLiveData<List<GrowthData>> growthDataList = new MutableLiveData<>();
        if (mAWSAppSyncClient != null) {

            ListNorleRaGrowthInputWithDate listInput = ListNorleRaGrowthInputWithDate.builder()
                    .fromEpochValue(fromEpoch)
                    .toEpochValue(toEpoch)
                    .profileId(profileId)
                    .scanIndexForward(sortedByEpoch).build();

            GetGrowthForProfileByDateQuery.Builder builder = GetGrowthForProfileByDateQuery.builder();
            builder.input(listInput);
            // A limit of 0 leaves it off, and an empty token asks for the first page.
            if (limit != 0) {
                builder.limit(limit);
            }

            if (!TextUtils.isEmpty(nextToken)) {
                builder.nextToken(nextToken);
            }

            GetGrowthForProfileByDateQuery query = builder.build();


            mAWSAppSyncClient.query(query)
                    .responseFetcher(TrackerUtil.getResponseType(responseType))
                    .enqueue(new GraphQLCall.Callback<GetGrowthForProfileByDateQuery.Data>() {
                        @Override
                        public void onResponse(@Nonnull Response<GetGrowthForProfileByDateQuery.Data> response) {

                            List<GrowthData> gDataResponseList = new ArrayList<>();
                            // With no data the loop is skipped and an empty list is posted.
                            if (response.data() == null || response.data().listNorleRaGrowthsWithDate() == null || response.data().listNorleRaGrowthsWithDate().items() == null) {
                                Log.d(TAG, "Get growth data for profile by date : Empty list");
                            } else {
                                Log.d(TAG, "Get growth data for profile by date is present");
                                for (int i = 0; i < response.data().listNorleRaGrowthsWithDate().items().size(); i++) {
                                    GrowthData gDataResponse = new GrowthData(response.data().listNorleRaGrowthsWithDate().items().get(i).fragments().growthData().profileId()
                                            , response.data().listNorleRaGrowthsWithDate().items().get(i).fragments().growthData().epochValue()
                                            , TrackerUtil.unitConversionLength(response.data().listNorleRaGrowthsWithDate().items().get(i).fragments().growthData().height())
                                            , TrackerUtil.unitConversionWeight(response.data().listNorleRaGrowthsWithDate().items().get(i).fragments().growthData().weight())
                                            , TrackerUtil.unitConversionLength(response.data().listNorleRaGrowthsWithDate().items().get(i).fragments().growthData().headSize())
                                            , response.data().listNorleRaGrowthsWithDate().items().get(i).fragments().growthData().notes());
                                    gDataResponseList.add(gDataResponse);
                                }
                            }
                            // Only the items are posted; the response's next token is not part of
                            // the result.
                            growthDataList.postValue(gDataResponseList);
                        }

                        @Override
                        public void onFailure(@Nonnull ApolloException e) {
                            // Rebuilds the client and posts null for this call.
                            refreshAppSyncClient(BaseContext.getBaseContext());
                            growthDataList.postValue(null);
                            Log.e(TAG, "Failed to make events api call", e);
                            Log.e(TAG, e.getMessage());
                        }
                    });
            return growthDataList;

        }
        growthDataList.postValue(null);
        return growthDataList;
    }

    List<GetGrowthForProfileQuery.Item> items = new ArrayList<>();
    /**
     * Holds, for each running merge pass, the list that collects cached pages, keyed by that
     * pass's result LiveData. An entry is added when a pass starts and removed when the pass
     * merges, fails, or finds no client. A concurrent map lets callbacks on different threads add
     * and remove entries.
     */
    private final Map<MutableLiveData<Boolean>, List<GetGrowthForProfileQuery.Item>> mMergeItems = new ConcurrentHashMap<>();

    /**
     * Brings the locally cached profile list in line with one change, without waiting for the
     * server. It pages through the cache only, 100 items per page and newest first, collecting
     * every page into a list kept for this pass. It then applies op, writes the merged list back as
     * one page, and posts true or false to isDataModified when the write finishes. A null
     * nextToken marks a fresh pass, and later pages arrive through recursive calls that pass the
     * token on.
     */
    private LiveData<Boolean> addDeleteGrowthOffline(String profileId, GetGrowthForProfileQuery.Item growhItemParam, int epoch, TrackerUtil.OfflineOp op, String nextToken, MutableLiveData<Boolean> isDataModified) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (nextToken == null) {
            // Each fresh pass collects into its own list, keyed by its result LiveData, so passes
            // that overlap do not share a list.
            mMergeItems.put(isDataModified, new ArrayList<>());
        }

        if (mAWSAppSyncClient != null) {
            // Every call in one pass, the first one and each recursive one, gets the same list
            // from the map, so the pages build up in one place.
            final List<GetGrowthForProfileQuery.Item> items = mMergeItems.get(isDataModified);

            // Reads from the cache only, newest first, 100 per page. The write-back below uses
            // these same variables with a null token, so the merged list is stored where the next
            // first-page read of this shape finds it.
            GetGrowthForProfileQuery query = GetGrowthForProfileQuery.builder().profileId(profileId).scanIndexForward(false).limit(100).nextToken(nextToken).build();
            mAWSAppSyncClient.query(query)
                    .responseFetcher(AppSyncResponseFetchers.CACHE_ONLY)
                    .enqueue(new GraphQLCall.Callback<GetGrowthForProfileQuery.Data>() {
                        @Override
                        public void onResponse(@Nonnull Response<GetGrowthForProfileQuery.Data> response) {

                            String editToken;
                            if (response.data() != null && response.data().listNorleRaGrowths() != null && response.data().listNorleRaGrowths().items() != null) {
                                // Items from this page are appended to the pass's list. A response
                                // with no list adds nothing and ends the pass.
                                items.addAll(response.data().listNorleRaGrowths().items());
                                editToken = response.data().listNorleRaGrowths().nextToken();
                            } else {
                                editToken = null;
                            }
                            // A non-null token means more cached pages remain. The recursive call
                            // fetches the next one, and this callback returns, so only the last
                            // page's callback merges and writes. For example, with 150 cached
                            // items in pages of 100 and 50, the first callback recurses and the
                            // second merges all 150.
                            if (editToken != null) {
                                addDeleteGrowthOffline(profileId, growhItemParam, epoch, op, editToken, isDataModified);
                                return;
                            }
                            // The entry is dropped before the merge; the list stays reachable
                            // through the local reference.
                            mMergeItems.remove(isDataModified);

                            switch (op) {
                                case ADD:
                                    // Replaces the first item with the same epoch, if any.
                                    // Breaking right after the removal keeps the for-each from
                                    // going on over the changed list.
                                    for (GetGrowthForProfileQuery.Item item : items) {
                                        if (item.fragments().growthData().epochValue() == growhItemParam.fragments().growthData().epochValue()) {
                                            items.remove(item);
                                            break;
                                        }
                                    }
                                    items.add(growhItemParam);
                                    // Sorts newest first. For example, cached epochs [300, 200,
                                    // 100] plus a new 200 become [300, 200 (new), 100].
                                    Collections.sort(items, new SortingHelper());
                                    break;
                                case UPDATE:
                                    // Replaces in place the first item whose epoch matches. If no
                                    // item matches, the list is unchanged and the item is not
                                    // added.
                                    if (items.size() > 0) {
                                        for (int i = 0; i < items.size(); i++) {
                                            if (items.get(i).fragments().growthData().epochValue() == growhItemParam.fragments().growthData().epochValue()) {
                                                items.set(i, growhItemParam);
                                                break;
                                            }
                                        }
                                    }
                                // UPDATE continues into this case. With the epoch 0 that
                                // setSubscriptionResult passes for updates, nothing is removed
                                // here.
                                case DELETE:
                                    // Epoch 0 means no removal, which is how
                                    // deleteAllGrowthItemForProfile's call leaves the cached list
                                    // unchanged.
                                    if (epoch != 0) {
                                        if (items.size() > 0) {
                                            for (GetGrowthForProfileQuery.Item item : items) {
                                                if (item.fragments().growthData().epochValue() == epoch) {
                                                    // remove the first matching item and stop iterating
                                                    items.remove(item);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    break;
                            }

                            // The whole merged list becomes one connection with a null next token,
                            // so the cache then holds it as a single page however many pages were
                            // read.
                            GetGrowthForProfileQuery.Data data = new GetGrowthForProfileQuery.Data(new GetGrowthForProfileQuery.ListNorleRaGrowths("NorleRaGrowthConnection", items, null));

                            if (mAWSAppSyncClient == null) {
                                refreshAppSyncClient(BaseContext.getBaseContext());
                            }
                            if (mAWSAppSyncClient != null) {
                                GetGrowthForProfileQuery query = GetGrowthForProfileQuery.builder().profileId(profileId).scanIndexForward(false).limit(100).nextToken(null).build();
                                // Writes the merged list into the normalized cache. Its success or
                                // failure is what the caller's isDataModified receives.
                                mAWSAppSyncClient.getStore().write(query, data).enqueue(new GraphQLStoreOperation.Callback<Set<String>>() {
                                    @Override
                                    public void onSuccess(Set<String> result) {
                                        isDataModified.postValue(true);
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        isDataModified.postValue(false);
                                        Log.e(TAG, "Failed to make" + " update growthData api call" + " offline", t);
                                    }
                                });
                            }


                        }

                        @Override
                        public void onFailure(@Nonnull ApolloException e) {
                            // A failed cache read ends the pass: the entry is cleared, false is
                            // posted and the client is rebuilt.
                            mMergeItems.remove(isDataModified);
                            isDataModified.postValue(false);
                            refreshAppSyncClient(BaseContext.getBaseContext());
                            Log.e(TAG, "Failed to update event query list.", e);
                        }
                    });
            // Returns the same LiveData the caller passed in, so recursive calls and the caller
            // all refer to the one result.
            return isDataModified;
        }
        // With no client, the entry created above is dropped and no value is posted.
        mMergeItems.remove(isDataModified);
        return isDataModified;
    }

    /**
     * Orders list items by epoch, newest first, for the cached list.
     */
    private class SortingHelper implements Comparator<GetGrowthForProfileQuery.Item> {
        @Override
        public int compare(GetGrowthForProfileQuery.Item lhs, GetGrowthForProfileQuery.Item rhs) {

            // The arguments are compared in reverse to get descending order. For example, items
            // with epochs 100 and 300 give Integer.compare(300, 100) = 1, so 300 sorts first.
            // Integer.compare cannot overflow the way subtracting the two values could.
            return Integer.compare(rhs.fragments().growthData().epochValue(), lhs.fragments().growthData().epochValue());
        }
    }

    /**
     * Sends the add mutation and posts true, or posts false when the response carries GraphQL
     * errors or the call fails. The client is used without a null check, so callers must have
     * confirmed it exists. The mutation refetches the profile's list query afterwards.
     */
    private LiveData<Boolean> addDataServer(AddGrowthMutation addGrowthMutation, String profileId) {

        MutableLiveData<Boolean> isDataAdded = new MutableLiveData<>();
        mAWSAppSyncClient.mutate(addGrowthMutation)
                .refetchQueries(GetGrowthForProfileQuery.builder().profileId(profileId).build())
                .enqueue(new GraphQLCall.Callback<AddGrowthMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<AddGrowthMutation.Data> response) {
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while adding growth data: " + response.toString());
                            for (com.apollographql.apollo.api.Error err : response.errors()) {
                                Log.e(TAG, "Error: " + err.message());
                            }
                            isDataAdded.postValue(false);
                        } else {
                            Log.d(TAG, "Add growth data succeeded");
                            isDataAdded.postValue(true);
                        }
                        // On both success and error responses, the local-add flag is scheduled to
                        // clear 5 seconds later.
                        setLocalDataAdd();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        // A transport failure rebuilds the client, posts false and still schedules
                        // the flag reset.
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to make Add growthData api call", e);
                        Log.e(TAG, e.getMessage());
                        isDataAdded.postValue(false);
                        setLocalDataAdd();
                    }
                });
        return isDataAdded;
    }

    /**
     * Same pattern as addDataServer for the update mutation. The returned value is the server
     * outcome, and the local-update flag is scheduled to clear on every path.
     */
    private LiveData<Boolean> updateDataServer(UpdateGrowthMutation updateGrowthMutation, String profileId) {

        MutableLiveData<Boolean> isDataAdded = new MutableLiveData<>();
        mAWSAppSyncClient.mutate(updateGrowthMutation)
                .refetchQueries(GetGrowthForProfileQuery.builder().profileId(profileId).build())
                .enqueue(new GraphQLCall.Callback<UpdateGrowthMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<UpdateGrowthMutation.Data> response) {
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while updating growth data: " + response.toString());
                            for (com.apollographql.apollo.api.Error err : response.errors()) {
                                Log.e(TAG, "Error: " + err.message());
                            }
                            isDataAdded.postValue(false);
                        } else {
                            Log.d(TAG, "update growth data succeeded");
                            isDataAdded.postValue(true);
                        }
                        setLocalDataUpdate();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to make update growthData api call", e);
                        Log.e(TAG, e.getMessage());
                        isDataAdded.postValue(false);
                        setLocalDataUpdate();
                    }
                });
        return isDataAdded;
    }

    /**
     * Same pattern as addDataServer for the delete mutation. The local-delete flag is scheduled to
     * clear on every path.
     */
    private LiveData<Boolean> deleteDataFromServer(DeleteGrowthMutation deleteGrowthMutation, String profileId) {

        MutableLiveData<Boolean> isDataDeleted = new MutableLiveData<>();
        mAWSAppSyncClient.mutate(deleteGrowthMutation)
                .refetchQueries(GetGrowthForProfileQuery.builder().profileId(profileId).build())
                .enqueue(new GraphQLCall.Callback<DeleteGrowthMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<DeleteGrowthMutation.Data> response) {
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while deleting growth data: " + response.toString());
                            for (com.apollographql.apollo.api.Error err : response.errors()) {
                                Log.e(TAG, "Error: " + err.message());
                            }
                            isDataDeleted.postValue(false);
                        } else {
                            Log.d(TAG, "Delete growth data succeeded");
                            isDataDeleted.postValue(true);
                        }
                        setLocalDataDelete();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to delete growthData api call", e);
                        Log.e(TAG, e.getMessage());
                        isDataDeleted.postValue(false);
                        setLocalDataDelete();
                    }
                });
        return isDataDeleted;
    }

    @Override
    public void unRegisterSubscription() {
        if (onAddsubscriptionWatcher != null)
            onAddsubscriptionWatcher.cancel();
        if (onUpdatesubscriptionWatcher != null)
            onUpdatesubscriptionWatcher.cancel();
        if (onDeletesubscriptionWatcher != null)
            onDeletesubscriptionWatcher.cancel();
        Log.d(TAG, "AWSGrowthTrackerRepository subscription is removed");
    }

    /**
     * Clears the local-add flag 5 seconds later on the main thread, in case the create event never
     * arrived to clear it. Until then, any create event, from any device, is treated as this
     * device's own and skipped.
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
     * Clears the local-update flag after 5 seconds; until then update events are skipped, as for
     * adds.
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
     * Clears the local-delete flag after 5 seconds; until then delete events are skipped, as for
     * adds.
     */
    private void setLocalDataDelete() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsLocalDataDelete = false;
            }
        }, 5000);
    }

    @Override
    public void clearGrowthRepoInstance() {
        mAWSAppSyncClient = null;
    }
}
