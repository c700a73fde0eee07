/*
 * Keeps a profile's nappy records in step with an AppSync GraphQL service and with the client's
 * normalized cache of that profile's newest-first list. Each add, update or delete runs two things
 * at once: a server mutation, and a cache edit through addDeleteNappyOffline. The two outcomes are
 * merged into one LiveData<Boolean> for the caller. Cache edits run one at a time through a queue,
 * and they reuse the shared items list and mEditToken. Subscription events from the service go
 * through the same cache edit and are reported on mNappyDataFromSubscription. The mIsLocalData
 * flags skip the echo of this client's own writes until the echo arrives, the subscription fails,
 * or 5 seconds pass after the mutation answers.
 */
package com.jalbebex.framework.norlera.nappytracker;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import norlera.nappy.AddNappyMutation;
import norlera.nappy.DeleteNappyMutation;
import norlera.nappy.GetNappiesByProfileAndDateQuery;
import norlera.nappy.GetNappiesByProfileQuery;
import norlera.nappy.GetNappyQuery;
import norlera.nappy.OnCreateNappySubscription;
import norlera.nappy.OnDeleteNappySubscription;
import norlera.nappy.OnUpdateNappySubscription;
import norlera.nappy.UpdateNappyMutation;
import norlera.nappy.type.CreateNorleRaNappyInput;
import norlera.nappy.type.DeleteNorleRaNappyInput;
import norlera.nappy.type.ListNorleRaNappiesInputWithDate;
import norlera.nappy.type.UpdateNorleRaNappyInput;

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

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Singleton implementation of INappyTrackerRepository. All mutable state lives on the one instance
 * that getInstance creates, except the static subscription watchers.
 */
public class AWSNappyTrackerRepository implements INappyTrackerRepository {

    /**
     * The single instance. clearNappyRepoInstance sets it back to null, so the next getInstance
     * builds a fresh repository and client.
     */
    private static AWSNappyTrackerRepository mNappyTrackerRepo;
    /**
     * The latest subscription calls of each kind, kept so unRegisterSubscription can cancel them.
     * Each registration overwrites its field, so only the most recent call per kind is held.
     */
    private static AppSyncSubscriptionCall<OnCreateNappySubscription.Data> onAddsubscriptionWatcher = null;
    private static AppSyncSubscriptionCall<OnDeleteNappySubscription.Data> onDeletesubscriptionWatcher = null;
    private static AppSyncSubscriptionCall<OnUpdateNappySubscription.Data> onUpdatesubscriptionWatcher = null;
    private static final String TAG = AWSNappyTrackerRepository.class.getSimpleName();
    /**
     * The next-page token from the latest getNappyDataByProfile response. It is shared by every
     * subscription of that Observable, and it is null when a response carried no data.
     */
    private String mNextToken;
    /**
     * May be null after clearNappyRepoInstance. Most methods rebuild it through
     * refreshAppSyncClient when null, and they report false or null if it is still null.
     */
    private AWSAppSyncClient mAWSAppSyncClient;
    /**
     * Bound to the main looper. It runs the delayed flag resets, the delayed image fetch and
     * MediatorLiveData.addSource, which must be called on the main thread.
     */
    private Handler mHandler;
    private ImageTrackerRepository mImageTrackerRepository;
    /**
     * Receives one true/false per subscription event applied to the cache; observers get it from
     * getNappySubscription.
     */
    private MediatorLiveData<Boolean> mNappyDataFromSubscription = new MediatorLiveData<>();
    /**
     * Next token of the cache page being read by the current addDeleteNappyOffline edit. Null
     * means the last page has been read.
     */
    private String mEditToken;
    /**
     * True from the start of a local add until its echo is seen, the create subscription fails, or
     * the reset posted by setLocalDataAdd runs. mLocalAddEpoch holds the epoch used to recognise
     * the echo.
     */
    private boolean mIsLocalDataAdd = false;
    private int mLocalAddEpoch;
    /**
     * Unlike the add flag, these two match no record. While either is true, the next event of that
     * kind is skipped whatever record it carries.
     */
    private boolean mIsLocalDataUpdate = false;
    private boolean mIsLocalDataDelete = false;


    /**
     * Private so that getInstance is the only way to build the repository; it creates the client
     * for the nappy endpoint.
     */
    private AWSNappyTrackerRepository(Application application) {
        Log.d(TAG, "AWSNappyTrackerRepository is initialized");
        mAWSAppSyncClient = new AWSClientFactory().getAwsAppSyncClientInstance(application, AWSConstants.getNappyUrl());
        mHandler = new Handler(Looper.getMainLooper());
        mImageTrackerRepository = ImageTrackerRepository.getInstance(application);

    }

    /**
     * Lazy and synchronized. The application argument is used only on the first call, or on the
     * first call after clearNappyRepoInstance.
     */
    public static synchronized AWSNappyTrackerRepository getInstance(Application application) {
        if (mNappyTrackerRepo == null) {
            mNappyTrackerRepo = new AWSNappyTrackerRepository(application);
        }
        return mNappyTrackerRepo;
    }

    /**
     * Called whenever the client is null and from every onFailure here. A single failed call
     * therefore replaces the client shared by all later calls.
     */
    private void refreshAppSyncClient(Context context){
        // reset the init time and overwrite the existing client instance
        SDKSharedPreferenceHelper.getInstance().putLong("appsync_cognito_init_time", 0);
        mAWSAppSyncClient = new AWSClientFactory().getAwsAppSyncClientInstance(context, AWSConstants.getNappyUrl());
    }

    @Override
    public void registerSubscription(String profileID) {
        registerOnAdd(profileID);
        registerOnUpdate(profileID);
        registerOnDelete(profileID);
        Log.d(TAG, "AWSNappyTrackerRepository subscription is added " + profileID);
    }

    /**
     * Rebuilds the client if needed. With no client it registers nothing and leaves
     * onAddsubscriptionWatcher as it was.
     */
    private void registerOnAdd(final String profileID) {
        if (mAWSAppSyncClient == null){
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        if (null == mAWSAppSyncClient) return;
        OnCreateNappySubscription subscription = OnCreateNappySubscription.builder()
                .profileId(profileID).build();
        onAddsubscriptionWatcher = mAWSAppSyncClient.subscribe(subscription);
        onAddsubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnCreateNappySubscription.Data>() {
            @Override
            public void onResponse(@Nonnull Response<OnCreateNappySubscription.Data> response) {
                Log.d(TAG, "subscription onCreate of nappy " + mIsLocalDataAdd);
                // An event that arrives while this client has its own add pending and carries that
                // add's epochValue is taken as the echo of that add and skipped. The flag is then
                // cleared, so the next event is applied.
                boolean isEcho = mIsLocalDataAdd && response.data() != null
                        && response.data().onCreateNorleRaNappy() != null
                        && response.data().onCreateNorleRaNappy().fragments() != null
                        && response.data().onCreateNorleRaNappy().fragments().nappyData() != null
                        && response.data().onCreateNorleRaNappy().fragments().nappyData().epochValue() == mLocalAddEpoch;
                // A non-echo event with data is applied to the cache like a remote add. An event
                // whose nappyData is null is passed on, and setSubscriptionResult ignores it.
                if(!isEcho) {
                    if (response.data() != null && response.data().onCreateNorleRaNappy() != null && response.data().onCreateNorleRaNappy().fragments() != null) {
                        setSubscriptionResult(response.data().onCreateNorleRaNappy().fragments().nappyData(), TrackerUtil.OfflineOp.ADD);
                    }
                }
                // The flag stays set when a different record arrives. Example: a local add of
                // epoch 1000 is pending; an event for 2000 is applied and the flag stays true; the
                // later event for 1000 is skipped and clears it.
                if (isEcho)
                    mIsLocalDataAdd = false;
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.d(TAG, "onFailure subscription onCreate of nappy");
                // A failed subscription clears the pending add, so later events are not skipped.
                if (mIsLocalDataAdd)
                    mIsLocalDataAdd = false;
            }

            @Override
            public void onCompleted() {
                Log.d(TAG, "subscription onComplete of OnCreate nappy ");
            }
        });
    }

    /**
     * Same null-client handling as registerOnAdd. Echo detection here compares nothing but
     * mIsLocalDataUpdate.
     */
    private void registerOnUpdate(final String profileID) {
        if (mAWSAppSyncClient == null){
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        if (null == mAWSAppSyncClient) return;
        OnUpdateNappySubscription subscription = OnUpdateNappySubscription.builder()
                .profileId(profileID).build();
        onUpdatesubscriptionWatcher = mAWSAppSyncClient.subscribe(subscription);
        onUpdatesubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnUpdateNappySubscription.Data>() {
            @Override
            public void onResponse(@Nonnull Response<OnUpdateNappySubscription.Data> response) {
                Log.d(TAG, "subscription onCreate of nappy " + mIsLocalDataUpdate);
                // While a local update is pending, the first update event is dropped and the flag
                // is cleared, even when the event belongs to another record.
                if(!mIsLocalDataUpdate) {
                    if (response.data() != null && response.data().onUpdateNorleRaNappy() != null && response.data().onUpdateNorleRaNappy().fragments() != null) {
                        setSubscriptionResult(response.data().onUpdateNorleRaNappy().fragments().nappyData(), TrackerUtil.OfflineOp.UPDATE);
                    }
                }
                if (mIsLocalDataUpdate)
                    mIsLocalDataUpdate = false;
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.d(TAG, "onFailure subscription onCreate of nappy");
                if (mIsLocalDataUpdate)
                    mIsLocalDataUpdate = false;
            }

            @Override
            public void onCompleted() {
                Log.d(TAG, "subscription onComplete of OnCreate nappy ");
            }
        });
    }

    /**
     * Unlike the add and update registrations, this one does not try to rebuild a null client; it
     * just returns.
     */
    private void registerOnDelete(final String profileID) {
        if (null == mAWSAppSyncClient) return;
        OnDeleteNappySubscription subscription = OnDeleteNappySubscription.builder()
                .profileId(profileID).build();
        onDeletesubscriptionWatcher = mAWSAppSyncClient.subscribe(subscription);
        onDeletesubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnDeleteNappySubscription.Data>() {
            @Override
            public void onResponse(@Nonnull Response<OnDeleteNappySubscription.Data> response) {
                Log.d(TAG, "subscription onDelete of nappy " + mIsLocalDataDelete);
                // Same rule as updates: one delete event is skipped per pending local delete,
                // matched by type only.
                if(!mIsLocalDataDelete) {
                    if (response.data() != null && response.data().onDeleteNorleRaNappy() != null && response.data().onDeleteNorleRaNappy().fragments() != null) {
                        setSubscriptionResult(response.data().onDeleteNorleRaNappy().fragments().nappyData(), TrackerUtil.OfflineOp.DELETE);
                    }
                }
                if (mIsLocalDataDelete)
                    mIsLocalDataDelete = false;
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.d(TAG, "onFailure subscription onDelete of nappy");
                if (mIsLocalDataDelete)
                    mIsLocalDataDelete = false;
            }

            @Override
            public void onCompleted() {
                Log.d(TAG, "subscription onComplete of onDelete nappy ");
            }
        });
    }

    /**
     * Applies one remote event to the cached list. For DELETE, the event's epochValue is the key
     * to remove. For ADD and UPDATE, epochValue stays 0 so the DELETE guard in the cache edit
     * skips, and the record travels in the item instead.
     */
    private void setSubscriptionResult(final norlera.nappy.fragment.NappyData data, TrackerUtil.OfflineOp type) {
        if(null != data) {
            int epochValue = 0;
            if(type == TrackerUtil.OfflineOp.DELETE)
                epochValue = data.epochValue();
            else {
                Log.d(TAG, "fetch image data");
                // Non-delete events also fetch the image stored under the same profile and epoch,
                // 10 × 1000 = 10000 ms later on the main thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImageTrackerRepository.getImageByProfileEpochId(AppSDKConfiguration.getInstance(BaseContext.getBaseContext()).getAccessToken(), data.profileId(), "hubble_baby_diaper_tracker", String.valueOf(data.epochValue()));
                    }
                },10* DateUtils.SECOND_IN_MILLIS);
            }
            // Wraps the fragment in the list query's Item shape so it can be merged into the
            // cached GetNappiesByProfileQuery result.
            final GetNappiesByProfileQuery.Item item = new GetNappiesByProfileQuery.Item("NorleRaNappy", new GetNappiesByProfileQuery.Item.Fragments(data));
            // A fresh flag per event. addDeleteNappyOffline returns this same object even when the
            // edit is queued, so the value still arrives later.
            final MutableLiveData<Boolean> nappySubscriptionResult = new MutableLiveData<>();
            final LiveData<Boolean> nappyOfflineSource = addDeleteNappyOffline(data.profileId(), item, epochValue, type, null, nappySubscriptionResult);
            // addSource is posted to the main thread because subscription callbacks may arrive
            // elsewhere. The observer removes its source after the first value, so each event
            // forwards exactly one result.
            mHandler.post(() -> mNappyDataFromSubscription.addSource(nappyOfflineSource, aBoolean -> {
                mNappyDataFromSubscription.removeSource(nappyOfflineSource);
                Log.d(TAG, "Add nappy data offline" + String.valueOf(aBoolean));
                mNappyDataFromSubscription.postValue(aBoolean);
            }));
        }
    }

    @Override
    public LiveData<Boolean> getNappySubscription() {
        return mNappyDataFromSubscription;
    }

    @Override
    public LiveData<Boolean> addNappyItem(NappyData nappyData) {
        if (mAWSAppSyncClient == null){
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        if (null == mAWSAppSyncClient) {
            result.postValue(false);
            return result;
        }
        // Set before the mutation is sent, so an echo that arrives early is already recognised.
        mIsLocalDataAdd = true;
        mLocalAddEpoch = nappyData.getEpochValue();

        // profileId, epochValue and type are always sent; texture, colour and notes only when
        // non-null.
        CreateNorleRaNappyInput.Builder nappyInputBuilder = CreateNorleRaNappyInput.builder();
        nappyInputBuilder.profileId(nappyData.getProfileId())
                .epochValue(nappyData.getEpochValue())
                .type(nappyData.getType());
        if (nappyData.getTexture() != null) {
            nappyInputBuilder.texture(nappyData.getTexture());
        }
        if (nappyData.getColour() != null) {
            nappyInputBuilder.colour(nappyData.getColour());
        }
        if (nappyData.getNotes() != null) {
            nappyInputBuilder.notes(nappyData.getNotes());
        }

        // The cached record mirrors the input, so the list shows the new entry before the server
        // answers.
        final norlera.nappy.fragment.NappyData fragmentData = new norlera.nappy.fragment.NappyData("NorleRaNappy",nappyData.getEpochValue(),nappyData.getProfileId(),nappyData.getType(),nappyData.getColour(),nappyData.getTexture(), nappyData.getNotes());

        final GetNappiesByProfileQuery.Item item = new GetNappiesByProfileQuery.Item("NorleRaNappy", new GetNappiesByProfileQuery.Item.Fragments(fragmentData));


        final MutableLiveData<Boolean> nappyOfflineResult = new MutableLiveData<>();
        // epochValue 0 because ADD takes its key from the item. nextToken null starts a new edit,
        // or queues it behind a running one.
        final LiveData<Boolean> nappyOfflineSource = addDeleteNappyOffline(nappyData.getProfileId(), item, 0, TrackerUtil.OfflineOp.ADD, null, nappyOfflineResult);
        final LiveData<Boolean> nappyOnlineSource = addNappyItemToServer(nappyInputBuilder, nappyData.getProfileId());

        // Per-call merge state shared by the two observers. Both observers run on the main thread,
        // so these flags are read and written there.
        AtomicBoolean isOfflineSucess = new AtomicBoolean(false);
        AtomicBoolean isServerSuccess = new AtomicBoolean(false);
        AtomicBoolean isOfflineReceived = new AtomicBoolean(false);
        AtomicBoolean isServerReceived = new AtomicBoolean(false);

        // The cache result finishes the merge when the server already succeeded or there is no
        // internet, passing on the cache value. It posts false when the server already answered
        // false, and otherwise waits.
        result.addSource(nappyOfflineSource, aBoolean -> {
            if(aBoolean != null){
                isOfflineReceived.set(true);
                isOfflineSucess.set(aBoolean);
                // Example: with no internet, a cache result of true is posted at once and the
                // later server answer is dropped with its source. With internet, server true
                // followed by cache false posts false.
                if(isServerSuccess.get() || !TrackerUtil.isInternetAvailable()){
                    result.removeSource(nappyOfflineSource);
                    result.removeSource(nappyOnlineSource);
                    result.postValue(aBoolean);
                } else if(isServerReceived.get()){
                    result.removeSource(nappyOfflineSource);
                    result.removeSource(nappyOnlineSource);
                    result.postValue(false);
                }
            }
        });

        // The server answer finishes the merge only once the cache result has arrived, and it then
        // posts the server's value. Example: cache true then server false posts false. If the
        // server answers first, the cache observer decides later.
        result.addSource(nappyOnlineSource, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(aBoolean != null){
                    isServerSuccess.set(aBoolean);
                    isServerReceived.set(true);
                    // isOfflineSucess becomes true only in the observer that also sets
                    // isOfflineReceived, so this test is true exactly when the cache result has
                    // been seen.
                    if(isOfflineSucess.get() || isOfflineReceived.get()){
                        result.removeSource(nappyOfflineSource);
                        result.removeSource(nappyOnlineSource);
                        result.postValue(aBoolean);
                    }
                }
            }
        });

        return result;

    }

    /**
     * Returns a LiveData that is posted once: true when the response has no GraphQL errors, false
     * on errors or transport failure.
     */
    private LiveData<Boolean> addNappyItemToServer(CreateNorleRaNappyInput.Builder nappyInputBuilder, String profileID) {
        final MutableLiveData<Boolean> isDataAdded = new MutableLiveData<>();
        AddNappyMutation AddNappyMutation = norlera.nappy.AddNappyMutation.builder()
                .input(nappyInputBuilder.build())
                .build();
        // Asks AppSync to run the newest-first list query for the profile again after the
        // mutation.
        mAWSAppSyncClient.mutate(AddNappyMutation)
                .refetchQueries(GetNappiesByProfileQuery.builder().profileId(profileID).scanIndexForward(false).build())
                .enqueue(new GraphQLCall.Callback<AddNappyMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<AddNappyMutation.Data> response) {
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while adding nappy data" + response.toString());
                            for (com.apollographql.apollo.api.Error error : response.errors()) {
                                Log.e(TAG, "Error: " + error.message());
                            }
                            isDataAdded.postValue(false);
                        } else {
                            Log.d(TAG, "Nappy data added successfully:" + response.toString());
                            isDataAdded.postValue(true);
                        }
                        // Both outcomes schedule the flag reset, giving subscription echoes about
                        // 5 seconds to arrive and be skipped.
                        setLocalDataAdd();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        // A transport failure replaces the shared client before reporting false.
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Error while adding nappy data:" + e.getMessage());
                        isDataAdded.postValue(false);
                        setLocalDataAdd();
                    }
                });
        return isDataAdded;
    }

    @Override
    public LiveData<Boolean> updateNappyItem(NappyData nappyData) {
        if (mAWSAppSyncClient == null){
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        if (null == mAWSAppSyncClient) {
            result.postValue(false);
            return result;
        }

        mIsLocalDataUpdate = true;

        UpdateNorleRaNappyInput.Builder nappyInputBuilder = UpdateNorleRaNappyInput.builder();
        // Unlike the add input, texture, colour and notes are always set here, even when null.
        nappyInputBuilder.profileId(nappyData.getProfileId())
                .epochValue(nappyData.getEpochValue())
                .type(nappyData.getType())
                .texture(nappyData.getTexture())
                .colour(nappyData.getColour())
                .notes(nappyData.getNotes());


        final norlera.nappy.fragment.NappyData fragmentData = new norlera.nappy.fragment.NappyData("NorleRaNappy",nappyData.getEpochValue(),nappyData.getProfileId(),nappyData.getType(),nappyData.getColour(),nappyData.getTexture(), nappyData.getNotes());

        final GetNappiesByProfileQuery.Item item = new GetNappiesByProfileQuery.Item("NorleRaNappy", new GetNappiesByProfileQuery.Item.Fragments(fragmentData));

        final MutableLiveData<Boolean> nappyOfflineResult = new MutableLiveData<>();
        // The cache edit replaces the entry with the same epochValue. If no entry has that epoch,
        // the list is written back unchanged.
        final LiveData<Boolean> nappyOfflineSource = addDeleteNappyOffline(nappyData.getProfileId(), item, 0, TrackerUtil.OfflineOp.UPDATE, null, nappyOfflineResult);
        final LiveData<Boolean> nappyOnlineSource = updateNappyDataToServer(nappyInputBuilder, nappyData.getProfileId());

        AtomicBoolean isOfflineSucess = new AtomicBoolean(false);
        AtomicBoolean isServerSuccess = new AtomicBoolean(false);
        AtomicBoolean isOfflineReceived = new AtomicBoolean(false);
        AtomicBoolean isServerReceived = new AtomicBoolean(false);

        result.addSource(nappyOfflineSource, aBoolean -> {
            if(aBoolean != null){
                isOfflineReceived.set(true);
                isOfflineSucess.set(aBoolean);
                if(isServerSuccess.get() || !TrackerUtil.isInternetAvailable()){
                    result.removeSource(nappyOfflineSource);
                    result.removeSource(nappyOnlineSource);
                    result.postValue(aBoolean);
                } else if(isServerReceived.get()){
                    result.removeSource(nappyOfflineSource);
                    result.removeSource(nappyOnlineSource);
                    result.postValue(false);
                }
            }
        });

        result.addSource(nappyOnlineSource, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(aBoolean != null){
                    isServerSuccess.set(aBoolean);
                    isServerReceived.set(true);
                    if(isOfflineSucess.get() || isOfflineReceived.get()){
                        result.removeSource(nappyOfflineSource);
                        result.removeSource(nappyOnlineSource);
                        result.postValue(aBoolean);
                    }
                }
            }
        });

        return result;

    }

    /**
     * Posts true for an error-free response and false otherwise. Either outcome schedules the
     * reset of mIsLocalDataUpdate after 5 seconds.
     */
    private LiveData<Boolean> updateNappyDataToServer(UpdateNorleRaNappyInput.Builder nappyInputBuilder, String profileID) {
        final MutableLiveData<Boolean> isUpdated = new MutableLiveData<>();
        UpdateNappyMutation updateNappyMutation = norlera.nappy.UpdateNappyMutation.builder()
                .input(nappyInputBuilder.build())
                .build();
        mAWSAppSyncClient.mutate(updateNappyMutation)
                .refetchQueries(GetNappiesByProfileQuery.builder().profileId(profileID).scanIndexForward(false).build())
                .enqueue(new GraphQLCall.Callback<UpdateNappyMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<UpdateNappyMutation.Data> response) {
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while updating nappy data" + response.toString());
                            for (com.apollographql.apollo.api.Error error : response.errors()) {
                                Log.e(TAG, "Error: " + error.message());
                            }
                            isUpdated.postValue(false);
                        } else {
                            Log.d(TAG, "Nappy data updated successfully:" + response.toString());
                            isUpdated.postValue(true);
                        }
                        setLocalDataUpdate();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Error while updating nappy data:" + e.getMessage());
                        isUpdated.postValue(false);
                        setLocalDataUpdate();
                    }
                });
        return isUpdated;
    }

    @Override
    public LiveData<Boolean> deleteNappyItem(String profileID, int epochValue) {
        if (mAWSAppSyncClient == null){
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        if (null == mAWSAppSyncClient) {
            result.postValue(false);
            return result;
        }
        mIsLocalDataDelete = true;

        DeleteNorleRaNappyInput nappyInput = DeleteNorleRaNappyInput.builder()
                .profileId(profileID)
                .epochValue(epochValue)
                .build();

        final MutableLiveData<Boolean> nappyOflineResult = new MutableLiveData<>();
        // No item is needed because the DELETE branch reads only epochValue.
        final LiveData<Boolean> nappyOfflineSource = addDeleteNappyOffline(profileID, null, epochValue, TrackerUtil.OfflineOp.DELETE, null, nappyOflineResult);
        final LiveData<Boolean> nappyOnlineSource = deleteNappyDataFromServer(nappyInput, profileID);

        AtomicBoolean isOfflineSucess = new AtomicBoolean(false);
        AtomicBoolean isServerSuccess = new AtomicBoolean(false);
        AtomicBoolean isOfflineReceived = new AtomicBoolean(false);
        AtomicBoolean isServerReceived = new AtomicBoolean(false);

        result.addSource(nappyOfflineSource, aBoolean -> {
            if(aBoolean != null){
                // Both flags are set before the check, so their order here has no effect.
                isOfflineSucess.set(aBoolean);
                isOfflineReceived.set(true);
                if(isServerSuccess.get() || !TrackerUtil.isInternetAvailable()){
                    result.removeSource(nappyOfflineSource);
                    result.removeSource(nappyOnlineSource);
                    result.postValue(aBoolean);
                } else if(isServerReceived.get()){
                    result.removeSource(nappyOfflineSource);
                    result.removeSource(nappyOnlineSource);
                    result.postValue(false);
                }
            }
        });

        result.addSource(nappyOnlineSource, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(aBoolean != null){
                    isServerSuccess.set(aBoolean);
                    isServerReceived.set(true);
                    if(isOfflineSucess.get() || isOfflineReceived.get()){
                        result.removeSource(nappyOfflineSource);
                        result.removeSource(nappyOnlineSource);
                        result.postValue(aBoolean);
                    }
                }
            }
        });
        return result;
    }

    /**
     * Posts true for an error-free response and false otherwise. Either outcome schedules the
     * reset of mIsLocalDataDelete after 5 seconds.
     */
    private LiveData<Boolean> deleteNappyDataFromServer(DeleteNorleRaNappyInput deleteNorleRaNappyInput, final String profileID) {
        final MutableLiveData<Boolean> isDeleted = new MutableLiveData<>();
        DeleteNappyMutation deleteNappyMutation = norlera.nappy.DeleteNappyMutation.builder()
                .input(deleteNorleRaNappyInput)
                .build();
        mAWSAppSyncClient.mutate(deleteNappyMutation)
                .refetchQueries(GetNappiesByProfileQuery.builder().profileId(profileID).scanIndexForward(false).build())
                .enqueue(new GraphQLCall.Callback<DeleteNappyMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<DeleteNappyMutation.Data> response) {
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while deleting nappy data" + response.toString());
                            for (com.apollographql.apollo.api.Error error : response.errors()) {
                                Log.e(TAG, "Error: " + error.message());
                            }
                            isDeleted.postValue(false);
                        } else {
                            Log.d(TAG, "Nappy data deleted successfully:" + response.toString());
                            isDeleted.postValue(true);
                        }
                        setLocalDataDelete();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Error while updating nappy data:" + e.getMessage());
                        isDeleted.postValue(false);
                        setLocalDataDelete();
                    }
                });
        return isDeleted;
    }

    @Override
    public LiveData<NappyData> getNappyData(String profileId, int epochId, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null){
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        MutableLiveData<NappyData> nappyLiveData = new MutableLiveData<>();
        if (null == mAWSAppSyncClient) {
            nappyLiveData.postValue(null);
            return nappyLiveData;
        }

        GetNappyQuery queryDTO = GetNappyQuery.builder().profileId(profileId).epochValue(epochId).build();

        mAWSAppSyncClient.query(queryDTO)
                .responseFetcher(TrackerUtil.getResponseType(responseType))
                .enqueue(new GraphQLCall.Callback<GetNappyQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetNappyQuery.Data> response) {
                        if (response.data() != null && response.data().getNorleRaNappy() != null && response.data().getNorleRaNappy().fragments() != null) {
                            norlera.nappy.fragment.NappyData nappyData = response.data().getNorleRaNappy().fragments().nappyData();
                            // Copies the fragment into the app's NappyData, passing the
                            // constructor texture before colour.
                            NappyData data = new NappyData(nappyData.profileId(), nappyData.epochValue(), nappyData.type(), nappyData.texture(), nappyData.colour(), nappyData.notes());
                            nappyLiveData.postValue(data);
                        } else {
                            nappyLiveData.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to fetch nappy data", e);
                        Log.e(TAG, e.getMessage());
                        nappyLiveData.postValue(null);
                    }
                });
        return nappyLiveData;
    }

    /**
     * Returns null when there is no client. The query runs on each subscription, not at this call.
     * Each response emits one NappyDataList and the Observable does not complete after it; a
     * failure is passed to the subscriber as an error.
     */
    @Override
    public Observable<NappyDataList> getNappyDataByProfile(String profileId, boolean scanIndexFoward, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null){
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        if (null == mAWSAppSyncClient) return null;
        // The builder is captured by the subscribe callback, so every subscriber runs the same
        // query. A limit of 0 sends no limit, and an empty or null token asks for the first page.
        GetNappiesByProfileQuery.Builder nappyDTOBuilder = GetNappiesByProfileQuery.builder();
        nappyDTOBuilder.profileId(profileId);
        nappyDTOBuilder.scanIndexForward(scanIndexFoward);
        if(0 != limit)
            nappyDTOBuilder.limit(limit);
        if(!TextUtils.isEmpty(nextToken))
            nappyDTOBuilder.nextToken(nextToken);

        Observable<NappyDataList> nappyDataObservable = Observable.create(new ObservableOnSubscribe<NappyDataList>() {
            @Override
            public void subscribe(ObservableEmitter<NappyDataList> emitter) throws Exception {
                GraphQLCall.Callback<GetNappiesByProfileQuery.Data> nappyQueryDTOCallback = new GraphQLCall.Callback<GetNappiesByProfileQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetNappiesByProfileQuery.Data> response) {
                        // A new list per response. When data is null, an empty list is emitted
                        // together with a null token.
                        List<NappyData> nappyDataList = new ArrayList<>();
                        if(response.data() != null){
                            Log.d(TAG, "Get nappy data for profile is present");
                            for(int count = 0; count < response.data().listNorleRaNappies().items().size(); count++){
                                norlera.nappy.fragment.NappyData nappyDTO = response.data().listNorleRaNappies().items().get(count).fragments().nappyData();
                                NappyData nappyData = new NappyData(nappyDTO.profileId(), nappyDTO.epochValue(), nappyDTO.type(), nappyDTO.texture(), nappyDTO.colour(), nappyDTO.notes());
                                nappyDataList.add(nappyData);
                            }
                            // Written to the shared field and then copied into the emitted object,
                            // so callers should use the token in the NappyDataList.
                            mNextToken = response.data().listNorleRaNappies().nextToken();
                        } else {
                            mNextToken = null;
                            Log.d(TAG, "Get nappy data for profile : Empty list");
                        }

                        NappyDataList nappyDataObjectList = new NappyDataList();
                        nappyDataObjectList.setNappyDataList(nappyDataList);
                        nappyDataObjectList.setNextToken(mNextToken);
                        emitter.onNext(nappyDataObjectList);

                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to make events api call", e);
                        Log.e(TAG, e.getMessage());
                        // tryOnError does not throw when the subscriber has already disposed; the
                        // error is dropped instead.
                        emitter.tryOnError(e);
                    }
                };
                mAWSAppSyncClient.query(nappyDTOBuilder.build())
                        .responseFetcher(TrackerUtil.getResponseType(responseType))
                        .enqueue(nappyQueryDTOCallback);
            }
        });

        return nappyDataObservable;
    }

    @Override
    public void syncNappyDataForProfile(String profileId, boolean scanIndexFoward, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null){
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        if (null == mAWSAppSyncClient) return;
        GetNappiesByProfileQuery.Builder nappyDTOBuilder = GetNappiesByProfileQuery.builder();
        nappyDTOBuilder.profileId(profileId);
        nappyDTOBuilder.scanIndexForward(scanIndexFoward);
        if (0 != limit)
            nappyDTOBuilder.limit(limit);
        if (!TextUtils.isEmpty(nextToken))
            nappyDTOBuilder.nextToken(nextToken);

        // This repeats the client check above; the client may have been cleared by another thread
        // in between.
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        if (null == mAWSAppSyncClient) return;
        Log.d("CognitoTest", "Sync nappy data for profile "+profileId);
        mAWSAppSyncClient.query(nappyDTOBuilder.build())
                .responseFetcher(TrackerUtil.getResponseType(responseType))
                .enqueue(syncDataQuery);
    }

    @Override
    public LiveData<List<NappyData>> getNappyDataByProfileAndDate(String profileId, boolean scanIndexFoward, int fromEpoch, int toEpoch, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null){
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        final MutableLiveData<List<NappyData>> nappyDataByProfileAndDate = new MutableLiveData<>();
        if (null == mAWSAppSyncClient) {
            nappyDataByProfileAndDate.postValue(null);
            return nappyDataByProfileAndDate;
        }

        ListNorleRaNappiesInputWithDate nappyDTOInput = ListNorleRaNappiesInputWithDate.builder()
                .profileId(profileId)
                .scanIndexForward(scanIndexFoward)
                .fromEpochValue(fromEpoch)
                .toEpochValue(toEpoch)
                .build();

        GetNappiesByProfileAndDateQuery.Builder GIByProfileDTO = GetNappiesByProfileAndDateQuery.builder();
        GIByProfileDTO.input(nappyDTOInput);
        if(0 != limit)
            GIByProfileDTO.limit(limit);
        if(!TextUtils.isEmpty(nextToken))
            GIByProfileDTO.nextToken(nextToken);

        mAWSAppSyncClient.query(GIByProfileDTO.build())
                .responseFetcher(TrackerUtil.getResponseType(responseType))
                .enqueue(new GraphQLCall.Callback<GetNappiesByProfileAndDateQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetNappiesByProfileAndDateQuery.Data> response) {
                        List<NappyData> nappyDataList = new ArrayList<>();
                        if(response.data() != null){
                            Log.d(TAG, "Get growth data for profile by date is present");
                            // Items are converted in the order the server returns them; the token
                            // of this query is not passed to callers.
                            for(int count = 0; count < response.data().listNorleRaNappiesWithDate().items().size(); count++){
                                norlera.nappy.fragment.NappyData nappyFragment = response.data().listNorleRaNappiesWithDate().items().get(count).fragments().nappyData();
                                NappyData nappyData = new NappyData(nappyFragment.profileId(), nappyFragment.epochValue(), nappyFragment.type(), nappyFragment.texture(), nappyFragment.colour(), nappyFragment.notes());
                                nappyDataList.add(nappyData);
                            }
                            nappyDataByProfileAndDate.postValue(nappyDataList);
                        } else {
                            Log.d(TAG, "Get growth data for profile by date : Empty list");
                            nappyDataByProfileAndDate.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to make events api call", e);
                        Log.e(TAG, e.getMessage());
                        nappyDataByProfileAndDate.postValue(null);
                    }
                });
        return nappyDataByProfileAndDate;
    }

    // Reads all cached pages of the profile's list, applies the change and writes the list back to the cache
    private LiveData<Boolean> addDeleteNappyOffline(final String profileID, final GetNappiesByProfileQuery.Item nappyItem, final int epochValue, final TrackerUtil.OfflineOp type, String nextToken, final MutableLiveData<Boolean> nappyDataFlag) {
        // The client check happens before queueing, so even a queued edit may rebuild the client.
        if (mAWSAppSyncClient == null){
            refreshAppSyncClient(BaseContext.getBaseContext());
        }
        // nextToken null marks the first page of a new edit and goes through the queue. Recursive
        // calls for later pages carry a token and skip the check, since their edit already holds
        // mIsEditRunning.
        if(nextToken == null){
            synchronized (mPendingEdits) {
                if (mIsEditRunning) {
                    mPendingEdits.add(() -> addDeleteNappyOffline(profileID, nappyItem, epochValue, type, null, nappyDataFlag));
                    // A queued edit returns the caller's flag now; the flag is posted when the
                    // edit runs.
                    return nappyDataFlag;
                }
                mIsEditRunning = true;
            }
            // Cleared only at the start of an edit, because later pages add to what earlier pages
            // collected.
            items.clear();
        }
        // Without a client the edit releases the queue and returns the flag without a value.
        if (null == mAWSAppSyncClient) {
            runNextEdit();
            return nappyDataFlag;
        }

        // Reads only the local cache, 100 items per page, newest first. The final write uses the
        // same arguments with a null token, so the first-page key ends up holding the whole merged
        // list.
        final GetNappiesByProfileQuery query = GetNappiesByProfileQuery.builder().profileId(profileID).scanIndexForward(false).limit(100).nextToken(nextToken).build();
        mAWSAppSyncClient.query(query)
                .responseFetcher(AppSyncResponseFetchers.CACHE_ONLY)
                .enqueue(new GraphQLCall.Callback<GetNappiesByProfileQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetNappiesByProfileQuery.Data> response) {

                        if(response.data() != null && response.data().listNorleRaNappies() != null && response.data().listNorleRaNappies().items() != null){
                            items.addAll(response.data().listNorleRaNappies().items());
                            mEditToken = response.data().listNorleRaNappies().nextToken();
                        } else {
                            mEditToken = null;
                        }

                        Log.d("addDeleteNappyOffline","List size is: "+items.size());
                        // Only after the last page is read is the change applied to the full list.
                        if(mEditToken == null) {
                            switch (type) {
                                // Removes any entry with the same epoch before adding, so adding
                                // the same record twice leaves one copy. Example: epochs [3000,
                                // 1000] plus 2000 sorts to [3000, 2000, 1000].
                                case ADD:
                                    if (items.size() > 0) {
                                        for (GetNappiesByProfileQuery.Item data : items) {
                                            if (data.fragments().nappyData().epochValue() == nappyItem.fragments().nappyData().epochValue()) {
                                                // The break right after remove stops the for-each,
                                                // so the list changed under the iterator is never
                                                // iterated again.
                                                items.remove(data);
                                                break;
                                            }
                                        }
                                    }
                                    items.add(nappyItem);
                                    Collections.sort(items, new SortingHelper());
                                    break;
                                // Replaces the first entry with a matching epoch in place and
                                // keeps its position. There is no break here, so control continues
                                // into DELETE, whose guard skips because update callers pass an
                                // epochValue of 0.
                                case UPDATE:
                                    if (items.size() > 0) {
                                        for (int count = 0; count < items.size(); count++) {
                                            if (items.get(count).fragments().nappyData().epochValue() == nappyItem.fragments().nappyData().epochValue()) {
                                                items.set(count, nappyItem);
                                                break;
                                            }
                                        }
                                    }
                                case DELETE:
                                    // An epochValue of 0 removes nothing. Otherwise the first
                                    // entry with that epoch is removed.
                                    if (0 != epochValue && items.size() > 0) {
                                        for (GetNappiesByProfileQuery.Item data : items) {
                                            if (data.fragments().nappyData().epochValue() == epochValue) {
                                                items.remove(data);
                                                break;
                                            }
                                        }
                                    }
                            }


                            // The merged list is stored as one page with a null nextToken, so
                            // later cache reads find everything on the first page.
                            GetNappiesByProfileQuery.Data cachedData = new GetNappiesByProfileQuery.Data(new GetNappiesByProfileQuery.ListNorleRaNappies("NorleRaNappyConnection", items, null));

                            if (mAWSAppSyncClient == null) {
                                refreshAppSyncClient(BaseContext.getBaseContext());
                            }
                            if (null != mAWSAppSyncClient) {
                                mAWSAppSyncClient.getStore().write(GetNappiesByProfileQuery.builder().profileId(profileID).scanIndexForward(false).limit(100).nextToken(null).build(), cachedData).enqueue(new GraphQLStoreOperation.Callback<Set<String>>() {
                                    @Override
                                    public void onSuccess(Set<String> result) {
                                        // The flag is posted only after the store write finishes;
                                        // then the next queued edit may start.
                                        nappyDataFlag.postValue(true);
                                        runNextEdit();
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        Log.e(TAG, "Failed to make update nappyData api call offline", t);
                                        nappyDataFlag.postValue(false);
                                        runNextEdit();
                                    }
                                });
                            } else {
                                runNextEdit();
                            }

                        } else {
                            // The next page uses the same flag and keeps adding to items until
                            // mEditToken is null.
                            addDeleteNappyOffline(profileID, nappyItem, epochValue, type, mEditToken, nappyDataFlag);
                        }

                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        // A failed cache read reports false and frees the queue. The items
                        // gathered so far are left for the next edit to clear.
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to update nappy query list.", e);
                        nappyDataFlag.postValue(false);
                        runNextEdit();
                    }
                });

        return nappyDataFlag;
    }

    /**
     * Orders items newest first by epochValue. Example: 500 and 900 gives compare(900, 500) > 0,
     * so 900 sorts first; Integer.compare avoids subtraction overflow.
     */
    private class SortingHelper implements Comparator<GetNappiesByProfileQuery.Item>{

        @Override
        public int compare(GetNappiesByProfileQuery.Item o1, GetNappiesByProfileQuery.Item o2) {

            return Integer.compare(o2.fragments().nappyData().epochValue(), o1.fragments().nappyData().epochValue());
        }
    }

    /**
     * Pages collected by the running cache edit. It is guarded by the one-edit-at-a-time queue,
     * not by a lock, and it is package-private.
     */
    List<GetNappiesByProfileQuery.Item> items = new ArrayList<>();

    /**
     * FIFO of edits waiting for the running one; it is also the lock for mIsEditRunning.
     */
    private final ArrayDeque<Runnable> mPendingEdits = new ArrayDeque<>();
    private boolean mIsEditRunning = false;

    /**
     * Called at every end of an edit. It clears the running flag and starts the oldest waiting
     * edit on the calling thread; that edit re-enters addDeleteNappyOffline with a null token and
     * sets the flag again.
     */
    private void runNextEdit() {
        Runnable next;
        synchronized (mPendingEdits) {
            mIsEditRunning = false;
            next = mPendingEdits.poll();
        }
        if (next != null) {
            next.run();
        }
    }

    @Override
    public void unRegisterSubscription() {
        if (null != onAddsubscriptionWatcher) {
            onAddsubscriptionWatcher.cancel();
        }
        if (null != onUpdatesubscriptionWatcher) {
            onUpdatesubscriptionWatcher.cancel();
        }
        if (null != onDeletesubscriptionWatcher) {
            onDeletesubscriptionWatcher.cancel();
        }
        Log.d(TAG, "AWSNappyTrackerRepository subscription is removed");
    }

    /**
     * Clears the add flag 5 × 1000 = 5000 ms later on the main thread. Pending resets are never
     * removed, so one scheduled by an earlier add also clears a flag set by a later add within
     * that time.
     */
    private void setLocalDataAdd() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsLocalDataAdd = false;
            }
        }, DateUtils.SECOND_IN_MILLIS * 5);
    }

    /**
     * Same 5000 ms delayed reset for the update flag.
     */
    private void setLocalDataUpdate() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsLocalDataUpdate = false;
            }
        }, DateUtils.SECOND_IN_MILLIS * 5);
    }

    /**
     * Same 5000 ms delayed reset for the delete flag.
     */
    private void setLocalDataDelete() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsLocalDataDelete = false;
            }
        }, DateUtils.SECOND_IN_MILLIS * 5);
    }

    /**
     * One shared callback for every sync page. It holds no per-call state, so the profile for the
     * next request is read from the first returned item.
     */
    private GraphQLCall.Callback<GetNappiesByProfileQuery.Data> syncDataQuery = new GraphQLCall.Callback<GetNappiesByProfileQuery.Data>() {
        @Override
        public void onResponse(@Nonnull Response<GetNappiesByProfileQuery.Data> response) {
            if (response == null || response.data() == null || response.data().listNorleRaNappies() == null) {
                return;
            }
            String token = response.data().listNorleRaNappies().nextToken();
            // A token with an empty page ends the sync, because there is no item to read the
            // profile from.
            if (token != null && !response.data().listNorleRaNappies().items().isEmpty()) {
                String profileId = response.data().listNorleRaNappies().items().get(0).fragments().nappyData().profileId();
                Log.d("CognitoTest", "Sync next set nappy data for profile " + profileId);
                // Later pages always use newest-first, 100 items and NETWORK_ONLY, whatever the
                // first call asked for.
                syncNappyDataForProfile(profileId, false, 100, token, TrackerUtil.ResponseType.NETWORK_ONLY);
            } else {
                Log.d("CognitoTest", "Sync nappy data for profile is completed ");
            }
        }

        @Override
        public void onFailure(@Nonnull ApolloException e) {
            // Failures only print the stack trace. The client is not replaced and no further page
            // is requested.
            e.printStackTrace();
        }
    };

    @Override
    public void clearNappyRepoInstance() {
        mAWSAppSyncClient = null;
        mNappyTrackerRepo = null;
    }
}
