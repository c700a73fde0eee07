/*
 * Keeps a profile's feeding records in step between a remote GraphQL service, reached through an
 * AppSync client, and that client's local normalized cache. Each add, update or delete rewrites
 * the cached profile list through addDeleteFeedingOffline and sends the matching mutation at the
 * same time, then folds both outcomes into one LiveData<Boolean>. Create, update and delete
 * subscriptions push remote changes through the same cache merge and report on one shared
 * MediatorLiveData. The mIsLocalData* flags tie the two paths together: a flag raised before a
 * local mutation makes the next event of that kind be skipped. Reads convert the generated
 * fragment into FeedingData, and a chained sync walks paged results by nextToken.
 */
package com.jalbebex.framework.norlera.feedingtracker;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import norlera.feeding.AddFeedingMutation;
import norlera.feeding.DeleteFeedingMutation;
import norlera.feeding.GetFeedingForProfileByDateQuery;
import norlera.feeding.GetFeedingForProfileQuery;
import norlera.feeding.GetFeedingQuery;
import norlera.feeding.OnCreateFeedingSubscription;
import norlera.feeding.OnDeleteFeedingSubscription;
import norlera.feeding.OnUpdateFeedingSubscription;
import norlera.feeding.UpdateFeedingMutation;
import norlera.feeding.type.CreateNorleRaFeedingInput;
import norlera.feeding.type.DeleteNorleRaFeedingInput;
import norlera.feeding.type.ListNorleRaFeedingsInputWithDate;
import norlera.feeding.type.UpdateNorleRaFeedingInput;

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

/**
 * Singleton obtained through getInstance. Whenever the client is null or a call fails, a new
 * client is built with the stored init time reset to 0. Later calls then use the new client
 * because every method reads the mAWSAppSyncClient field afresh instead of keeping its own
 * reference.
 */
public class AWSFeedingTrackerRepository implements FeedingTrackerRepository {

    /**
     * Set lazily under the class lock in getInstance and cleared by clearFeedingRepoInstance,
     * after which the next getInstance builds a new instance with a new client.
     */
    private static AWSFeedingTrackerRepository mFeedingTrackerRepository;
    private static final String TAG = "AWSFeedingTrackerRepository";

    /**
     * Replaced by refreshAppSyncClient after each failed call. Callers check it for null, refresh
     * once and fall back to a false or null result if it is still null.
     */
    private AWSAppSyncClient mAWSAppSyncClient;
    /**
     * Bound to the main looper. It runs the delayed flag resets, the delayed image lookup, and
     * every addSource call on mFeedingDataFromSubscription, because MediatorLiveData.addSource has
     * to run on the main thread.
     */
    private Handler mHandler;
    /**
     * One shared stream returned by getFeedingSubscription. Each subscription-driven cache merge
     * posts its true or false result here, so observers get one value per remote event that was
     * not skipped.
     */
    private MediatorLiveData<Boolean> mFeedingDataFromSubscription = new MediatorLiveData<>();
    /**
     * Set to true just before a local add mutation is sent. While it is true, the next create
     * event from the subscription is dropped and the flag is cleared. Otherwise setLocalDataAdd
     * clears it 5000 ms after the server reply or failure.
     */
    private boolean mIsLocalDataAdd = false;
    /**
     * Same rule as mIsLocalDataAdd, for update mutations and update events, cleared by
     * setLocalDataUpdate.
     */
    private boolean mIsLocalDataUpdate = false;
    /**
     * Same rule as mIsLocalDataAdd, for delete mutations and delete events, cleared by
     * setLocalDataDelete.
     */
    private boolean mIsLocalDataDelete = false;
    /**
     * Used only by setSubscriptionResult, to look up images for a profile and epoch after a remote
     * add or update.
     */
    private ImageTrackerRepository mImageTrackerRepository;


    /**
     * Static, so the three watchers outlive a cleared instance. Each registerSubscription call
     * stores the newest watcher here, and that is the one unRegisterSubscription cancels.
     */
    private static AppSyncSubscriptionCall<OnCreateFeedingSubscription.Data> onAddsubscriptionWatcher;
    private static AppSyncSubscriptionCall<OnUpdateFeedingSubscription.Data> onUpdatesubscriptionWatcher;
    private static AppSyncSubscriptionCall<OnDeleteFeedingSubscription.Data> onDeletesubscriptionWatcher;
    /**
     * Receives the nextToken of the most recent cache page read by addDeleteFeedingOffline. The
     * paging itself follows the local editToken variable, not this field.
     */
    private String mEditToken;
    /**
     * nextToken from the latest getFeedingDataForProfile response, or null when that response held
     * no list. It is copied into the emitted FeedingDataList so the caller can request the next
     * page.
     */
    private String mNextToken;
    /**
     * Shared callback for syncFeedingDataForProfile that chains page requests. The page items are
     * not read here: only the token and the first item's profile id are used to ask for the next
     * page. A response without a token, or with an empty item list, ends the chain.
     */
    private GraphQLCall.Callback<GetFeedingForProfileQuery.Data> syncDataQuery = new GraphQLCall.Callback<GetFeedingForProfileQuery.Data>() {
        @Override
        public void onResponse(@Nonnull Response<GetFeedingForProfileQuery.Data> response) {
            String nextToken, profileID;
            // A response with no data or no list field ends the chain silently, with no log line
            // and no further request.
            if (response != null && response.data() != null && response.data().listNorleRaFeedings() != null) {
                nextToken = response.data().listNorleRaFeedings().nextToken();
                if (nextToken != null && !response.data().listNorleRaFeedings().items().isEmpty()) {
                    // This branch only runs when a nextToken exists, and the profile id for the
                    // next request is taken from the first item on this page, so a page with a
                    // token but no items ends the sync.
                    profileID = response.data().listNorleRaFeedings().items().get(0).fragments().feedingData().profileId();
                    Log.d("CognitoTest", "Sync next set feeding data for profile " + profileID);
                    // Follow-up pages ignore the first call's arguments. They always ask for 100
                    // items, newest first (scanIndexForward false), network only, and they reuse
                    // this same callback, so the chain repeats until a page comes back with no
                    // token.
                    syncFeedingDataForProfile(profileID, false, 100, nextToken, TrackerUtil.ResponseType.NETWORK_ONLY);
                } else {
                    Log.d("CognitoTest", "Sync feeding data for profile is complete");
                }
            }
        }

        @Override
        public void onFailure(@Nonnull ApolloException e) {
            // A failed page stops the chain at that point. Nothing is retried, and the client is
            // not rebuilt here, unlike the other failure handlers.
            e.printStackTrace();
        }
    };



    /**
     * Private so that instances come only from getInstance. The client is built against the
     * feeding endpoint from AWSConstants.
     */
    private AWSFeedingTrackerRepository(Application application) {
        Log.d(TAG, "AWSFeedingTrackerRepository is initialized");
        mAWSAppSyncClient = new AWSClientFactory().getAwsAppSyncClientInstance(application, AWSConstants.getFeedingUrl());
        mHandler = new Handler(Looper.getMainLooper());
        mImageTrackerRepository = ImageTrackerRepository.getInstance(application);
    }

    /**
     * Synchronized so that concurrent first calls build one instance. Once an instance exists, the
     * application argument is ignored.
     */
    public synchronized static AWSFeedingTrackerRepository getInstance(Application application) {
        if (mFeedingTrackerRepository == null) {
            mFeedingTrackerRepository = new AWSFeedingTrackerRepository(application);
        }
        return mFeedingTrackerRepository;
    }

    /**
     * Writes 0 to the stored "appsync_cognito_init_time" preference before asking the factory for
     * a client, so the factory reads a zero init time when it builds the replacement.
     */
    private void refreshAppSyncClient(Context context) {
        SDKSharedPreferenceHelper.getInstance().putLong("appsync_cognito_init_time", 0);
        mAWSAppSyncClient = new AWSClientFactory().getAwsAppSyncClientInstance(context, AWSConstants.getFeedingUrl());
    }

    @Override
    public void registerSubscription(String profileId) {
        // Each register call checks and may rebuild the client on its own, so the three
        // subscriptions can end up on different client objects if a rebuild happens between them.
        registerOnAdd(profileId);
        registerOnUpdate(profileId);
        registerOnDelete(profileId);

        Log.d(TAG, "AWSFeedingTrackerRepository subscription is added " + profileId);
    }

    private void registerOnAdd(String profileId) {

        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            OnCreateFeedingSubscription subscription = OnCreateFeedingSubscription.builder().profileId(profileId).build();
            // Overwrites the static watcher without cancelling the previous one, so only the
            // newest create subscription can be cancelled later.
            onAddsubscriptionWatcher = mAWSAppSyncClient.subscribe(subscription);
            onAddsubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnCreateFeedingSubscription.Data>() {
                @Override
                public void onResponse(@Nonnull Response<OnCreateFeedingSubscription.Data> response) {
                    Log.d(TAG, "subscription onCreate of feeding " +  mIsLocalDataAdd);
                    // One-shot suppression: while the flag is set, this event is not merged and
                    // the flag is cleared below. One local add therefore hides exactly one create
                    // event, whichever arrives first.
                    if (!mIsLocalDataAdd) {
                        // Each link of the chain is null-checked, so an event without data or
                        // fragments is dropped without touching the cache.
                        if (response.data() != null && response.data().onCreateNorleRaFeeding() != null && response.data().onCreateNorleRaFeeding().fragments() != null) {
                            setSubscriptionResult(response.data().onCreateNorleRaFeeding().fragments().feedingData(), TrackerUtil.OfflineOp.ADD);
                        }
                    }

                    if(mIsLocalDataAdd) {
                        mIsLocalDataAdd = false;
                    }
                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    Log.d(TAG, "onFailure subscription onCreate of feeding");
                    // A failed subscription also clears the flag, so an event arriving later is
                    // not skipped because of it.
                    if(mIsLocalDataAdd) {
                        mIsLocalDataAdd = false;
                    }

                }

                @Override
                public void onCompleted() {
                    Log.d(TAG, "subscription onComplete of OnCreate feeding ");
                }
            });
        }
    }

    private void registerOnUpdate(String profileId) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            OnUpdateFeedingSubscription subscription = OnUpdateFeedingSubscription.builder().profileId(profileId).build();
            onUpdatesubscriptionWatcher = mAWSAppSyncClient.subscribe(subscription);
            onUpdatesubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnUpdateFeedingSubscription.Data>() {
                @Override
                public void onResponse(@Nonnull Response<OnUpdateFeedingSubscription.Data> response) {
                    Log.d(TAG, "subscription onCreate of feeding " +  mIsLocalDataUpdate);
                    // Same one-shot suppression as the create handler, driven by
                    // mIsLocalDataUpdate. The event data goes to the cache merge as an UPDATE,
                    // which replaces an item with the same epoch.
                    if (!mIsLocalDataUpdate) {
                        if (response.data() != null && response.data().onUpdateNorleRaFeeding() != null && response.data().onUpdateNorleRaFeeding().fragments() != null) {
                            setSubscriptionResult(response.data().onUpdateNorleRaFeeding().fragments().feedingData(), TrackerUtil.OfflineOp.UPDATE);
                        }
                    }

                    if(mIsLocalDataUpdate) {
                        mIsLocalDataUpdate = false;
                    }
                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    Log.d(TAG, "onFailure subscription onCreate of feeding");
                    // Clearing on failure keeps a stale flag from hiding a later update event.
                    if(mIsLocalDataUpdate) {
                        mIsLocalDataUpdate = false;
                    }

                }

                @Override
                public void onCompleted() {
                    Log.d(TAG, "subscription onComplete of OnCreate feeding ");
                }
            });
        }
    }

    private void registerOnDelete(String profileId) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            OnDeleteFeedingSubscription subscription = OnDeleteFeedingSubscription.builder().profileId(profileId).build();
            onDeletesubscriptionWatcher = mAWSAppSyncClient.subscribe(subscription);
            onDeletesubscriptionWatcher.execute(new AppSyncSubscriptionCall.Callback<OnDeleteFeedingSubscription.Data>() {
                @Override
                public void onResponse(@Nonnull Response<OnDeleteFeedingSubscription.Data> response) {
                    Log.d(TAG, "subscription onDelete of feeding " + mIsLocalDataDelete );
                    // Same one-shot suppression, driven by mIsLocalDataDelete. For DELETE,
                    // setSubscriptionResult uses only the event's epoch and profile id.
                    if (!mIsLocalDataDelete) {
                        if (response.data() != null && response.data().onDeleteNorleRaFeeding() != null && response.data().onDeleteNorleRaFeeding().fragments() != null) {
                            setSubscriptionResult(response.data().onDeleteNorleRaFeeding().fragments().feedingData(), TrackerUtil.OfflineOp.DELETE);
                        }
                    }

                    if(mIsLocalDataDelete) {
                        mIsLocalDataDelete = false;
                    }

                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    Log.d(TAG, "onFailure subscription onDelete of Feeding");
                    // Clearing on failure keeps a stale flag from hiding a later delete event.
                    if(mIsLocalDataDelete) {
                        mIsLocalDataDelete = false;
                    }
                }

                @Override
                public void onCompleted() {
                    Log.d(TAG, "subscription onComplete of onDelete Feeding ");
                }
            });
        }
    }

    /**
     * Runs a remote event through the same cache merge that local edits use and forwards the
     * result to mFeedingDataFromSubscription. A null fragment is ignored. For DELETE the event's
     * epoch is passed so the merge removes that item. For ADD and UPDATE the epoch argument stays
     * 0, because those branches match on the wrapped item's own epoch.
     */
    private void setSubscriptionResult(norlera.feeding.fragment.FeedingData data, TrackerUtil.OfflineOp op) {
        if (data != null) {
            int epochValue = 0;
            if (op == TrackerUtil.OfflineOp.DELETE) {
                epochValue = data.epochValue();
            } else {
                Log.d(TAG, "fetch image data");
                // Only for ADD and UPDATE, an image lookup runs 10000 ms later on the main
                // handler. It reads the access token at run time and passes the profile id, the
                // fixed tracker key and the epoch as a string.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImageTrackerRepository.getImageByProfileEpochId(AppSDKConfiguration.getInstance(BaseContext.getBaseContext()).getAccessToken(), data.profileId(), "hubble_baby_feeding_tracker", String.valueOf(data.epochValue()));
                    }
                }, 10000);
            }
            MutableLiveData<Boolean> liveResult = new MutableLiveData<>();
            // A fresh MutableLiveData is both the result holder and the key for this merge in
            // mMergeItems, and the null token starts a new list. The returned localData is that
            // same object, which gets its value after the cache write.
            LiveData<Boolean> localData = addDeleteFeedingOffline(data.profileId(), new GetFeedingForProfileQuery.Item("NorleRaFeeding", new GetFeedingForProfileQuery.Item.Fragments(data)), epochValue, op, null, liveResult);
            // addSource must run on the main thread, hence the post. The observer removes its own
            // source after the first value, so each event forwards exactly one result and then
            // detaches.
            mHandler.post(() -> mFeedingDataFromSubscription.addSource(localData, (b) -> {
                Log.d(TAG, "Add Feeding data offline" + String.valueOf(b));
                mFeedingDataFromSubscription.removeSource(localData);
                mFeedingDataFromSubscription.postValue(b);
            }));
        }
    }

    @Override
    public LiveData<Boolean> getFeedingSubscription() {
        // Returns the same instance on every call, so every observer sees the results of all
        // subscription merges.
        return mFeedingDataFromSubscription;
    }


    @Override
    public LiveData<Boolean> addFeedingItem(FeedingData feedingData) {
        // The client is rebuilt at most once here. If it is still null, the caller gets a LiveData
        // holding false and nothing is sent or cached.
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        MediatorLiveData<Boolean> result = new MediatorLiveData<>();

        if (mAWSAppSyncClient != null) {
            // Raised before the mutation is sent, so the create event it triggers is expected to
            // be skipped, see registerOnAdd.
            mIsLocalDataAdd = true;
            CreateNorleRaFeedingInput.Builder builder = CreateNorleRaFeedingInput.builder();

            builder.profileId(feedingData.getProfileId());
            builder.epochValue(feedingData.getEpochValue());
            builder.type(feedingData.getType());
            // subType, response and notes are left out of the input when null or empty. The
            // numeric fields are always sent: both branches set the value, and zero is written out
            // explicitly. Quantity is sent as its String.valueOf text, or "0".
            if(!TextUtils.isEmpty(feedingData.getSubType())) {
                builder.subType(feedingData.getSubType());
            }
            if (feedingData.getQuantity() != 0) {
                builder.quantity(String.valueOf(feedingData.getQuantity()));
            } else {
                builder.quantity("0");
            }
            if (feedingData.getTotalTime() != 0) {
                builder.totalTime(feedingData.getTotalTime());
            } else {
                builder.totalTime(0);
            }
            if (feedingData.getLeftTime() != 0) {
                builder.totalTimeLeft(feedingData.getLeftTime());
            } else {
                builder.totalTimeLeft(0);
            }
            if (feedingData.getRightTime() != 0) {
                builder.totalTimeRight(feedingData.getRightTime());
            } else {
                builder.totalTimeRight(0);
            }
            if(!TextUtils.isEmpty(feedingData.getResponse())) {
                builder.response(feedingData.getResponse());
            }
            if(!TextUtils.isEmpty(feedingData.getNotes())) {
                builder.notes(feedingData.getNotes());
            }



            // The cached copy is built from the raw values, so null or empty notes, subType and
            // response are stored as they are, while the server input leaves them out. Quantity is
            // stored as the same String.valueOf text that was sent.
            norlera.feeding.fragment.FeedingData feedingDataFragment = new norlera.feeding.fragment.FeedingData("NorleRaFeeding", feedingData.getEpochValue(),feedingData.getProfileId(), feedingData.getNotes(), String.valueOf(feedingData.getQuantity()),feedingData.getResponse(),
                    feedingData.getType(),feedingData.getSubType(), feedingData.getTotalTime(), feedingData.getLeftTime(), feedingData.getRightTime());

            MutableLiveData<Boolean> isOfflineDataAdded = new MutableLiveData<>();
            // Epoch 0 because the ADD branch matches on the item's own epoch. The null token
            // begins a new merge list keyed by isOfflineDataAdded.
            LiveData<Boolean> addOrDeleteOfflineResponse = addDeleteFeedingOffline(feedingData.getProfileId(), new GetFeedingForProfileQuery.Item("NorleRaFeeding", new GetFeedingForProfileQuery.Item.Fragments(feedingDataFragment)), 0, TrackerUtil.OfflineOp.ADD, null, isOfflineDataAdded);

            // Sent right after the cache merge starts, so the cache read and write and the network
            // mutation run at the same time and can finish in either order.
            LiveData<Boolean> serverResponse = addFeedingItemIntoServer(builder, feedingData.getProfileId());

            // Combine the offline cache write and the server call into a single result
            AtomicBoolean isSuccessOfflineData = new AtomicBoolean(false);
            AtomicBoolean isSuccessServerData = new AtomicBoolean(false);
            AtomicBoolean isOfflineCallCompleted = new AtomicBoolean(false);
            AtomicBoolean isServerCallCompleted = new AtomicBoolean(false);

            // Cache result handling. If the server already succeeded, or there is no internet when
            // this arrives, the cache result is posted and both sources are dropped, so a later
            // server reply is ignored. If the server already finished with false, false is posted.
            // Otherwise it waits. For example, with no connection a successful cache write posts
            // true at once.
            result.addSource(addOrDeleteOfflineResponse, (b) -> {
                if (b != null) {
                    isOfflineCallCompleted.set(true);
                    isSuccessOfflineData.set(b);
                    if (isSuccessServerData.get() || !TrackerUtil.isInternetAvailable()) {
                        result.removeSource(addOrDeleteOfflineResponse);
                        result.removeSource(serverResponse);
                        result.postValue(b);
                    } else {
                        if (isServerCallCompleted.get()) {
                            result.removeSource(addOrDeleteOfflineResponse);
                            result.removeSource(serverResponse);
                            result.postValue(false);
                        }
                    }
                }
            });

            // Server result handling. The server value is posted only once the cache side has
            // finished. Example: cache true arrives first while online, so it waits; the server
            // then answers false, and the result becomes false. If the server answers first, it
            // waits for the cache observer to decide.
            Observer<Boolean> observer = (b) -> {
                if (b != null) {
                    isSuccessServerData.set(b);
                    isServerCallCompleted.set(true);
                    if (isSuccessOfflineData.get() || isOfflineCallCompleted.get()) {
                        result.removeSource(addOrDeleteOfflineResponse);
                        result.removeSource(serverResponse);
                        result.postValue(b);
                    }
                }
            };
            // Null values are skipped by both observers, so the result stays empty until a real
            // true or false arrives from a source.
            result.addSource(serverResponse, observer);

            return result;
        }

        // Reached only when the client could not be built.
        result.postValue(false);
        return result;
    }

    /**
     * Sends the create mutation and posts true or false into a raw MutableLiveData. refetchQueries
     * names the profile list query with only profileId set, to be run again after the mutation.
     */
    private  LiveData<Boolean> addFeedingItemIntoServer(CreateNorleRaFeedingInput.Builder builder, String profileID) {
        final MutableLiveData isDataAdded = new MutableLiveData();
        CreateNorleRaFeedingInput input = builder.build();
        AddFeedingMutation addFeedingMutation = AddFeedingMutation.builder().input(input).build();
        mAWSAppSyncClient.mutate(addFeedingMutation)
                .refetchQueries(GetFeedingForProfileQuery.builder().profileId(profileID).build())
                .enqueue(new GraphQLCall.Callback<AddFeedingMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<AddFeedingMutation.Data> response) {
                        // A reply with GraphQL errors counts as a failure, even though the call
                        // itself completed.
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while adding feeding data: " + response.toString());
                            isDataAdded.postValue(false);
                        } else {
                            Log.d(TAG, "Add feeding data succeeded");
                            isDataAdded.postValue(true);
                        }
                        // Both reply paths schedule the flag reset, so mIsLocalDataAdd is cleared
                        // 5000 ms after the server answers, if a create event has not cleared it
                        // first.
                        setLocalDataAdd();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        // A failed call rebuilds the client, so the next request goes through a
                        // new one. This request is not retried.
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to make Add feedingData api call", e);
                        Log.e(TAG, e.getMessage());
                        isDataAdded.postValue(false);
                        setLocalDataAdd();
                    }
                });
        return isDataAdded;
    }


    @Override
    public LiveData<Boolean> updateFeedingItem(FeedingData feedingData) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        MediatorLiveData<Boolean> result = new MediatorLiveData<>();

        if (mAWSAppSyncClient != null) {
            // Raised before sending, so the update event caused by this change is skipped once,
            // see registerOnUpdate.
            mIsLocalDataUpdate = true;
            UpdateNorleRaFeedingInput.Builder builder = UpdateNorleRaFeedingInput.builder();

            builder.profileId(feedingData.getProfileId());
            builder.epochValue(feedingData.getEpochValue());
            builder.type(feedingData.getType());
            // Unlike add, empty subType, notes and response are sent as the literal string "null"
            // instead of being left out, and the numbers are always sent.
            String subType = feedingData.getSubType();
            String quantity = String.valueOf(feedingData.getQuantity());
            String notes = feedingData.getNotes();

            if(TextUtils.isEmpty(subType)) {
                subType = "null";
            }
            if (feedingData.getQuantity() == 0) {
                quantity = "0";
            }
            if(TextUtils.isEmpty(notes)) {
                notes = "null";
            }



            builder.subType(subType);
            builder.quantity(quantity);


            if (feedingData.getTotalTime() != 0) {
                builder.totalTime(feedingData.getTotalTime());
            } else {
                builder.totalTime(0);
            }

            if (feedingData.getLeftTime() != 0) {
                builder.totalTimeLeft(feedingData.getLeftTime());
            } else {
                builder.totalTimeLeft(0);
            }

            if (feedingData.getRightTime() != 0) {
                builder.totalTimeRight(feedingData.getRightTime());
            } else {
                builder.totalTimeRight(0);
            }

            if(!TextUtils.isEmpty(feedingData.getResponse())) {
                builder.response(feedingData.getResponse());
            } else {
                builder.response("null");
            }

            builder.notes(notes);



            // The cached copy uses the substituted subType, notes and quantity, so an empty
            // subType is stored as "null". Response is stored raw here, although the input sends
            // "null" for an empty one.
            norlera.feeding.fragment.FeedingData feedingDataFragment = new norlera.feeding.fragment.FeedingData("NorleRaFeeding", feedingData.getEpochValue(),feedingData.getProfileId(), notes, quantity, feedingData.getResponse(),
                    feedingData.getType(), subType, feedingData.getTotalTime(), feedingData.getLeftTime(), feedingData.getRightTime());

            MutableLiveData<Boolean> isOfflineDataAdded = new MutableLiveData<>();
            // UPDATE replaces the cached item whose epoch equals this record's epoch. If no cached
            // item matches, the list is written back unchanged and the result is still true when
            // the write succeeds.
            LiveData<Boolean> addOrDeleteOfflineResponse = addDeleteFeedingOffline(feedingData.getProfileId(), new GetFeedingForProfileQuery.Item("NorleRaFeeding", new GetFeedingForProfileQuery.Item.Fragments(feedingDataFragment)), 0, TrackerUtil.OfflineOp.UPDATE, null, isOfflineDataAdded);

            LiveData<Boolean> serverResponse = updateFeedingDataToServer(builder, feedingData.getProfileId());

            // Same cache and server combination rules as addFeedingItem.
            AtomicBoolean isSuccessOfflineData = new AtomicBoolean(false);
            AtomicBoolean isSuccessServerData = new AtomicBoolean(false);
            AtomicBoolean isOfflineCallCompleted = new AtomicBoolean(false);
            AtomicBoolean isServerCallCompleted = new AtomicBoolean(false);

            result.addSource(addOrDeleteOfflineResponse, (b) -> {
                if (b != null) {
                    isSuccessOfflineData.set(b);
                    isOfflineCallCompleted.set(true);
                    if ( isSuccessServerData.get() || !TrackerUtil.isInternetAvailable()) {
                        result.removeSource(addOrDeleteOfflineResponse);
                        result.removeSource(serverResponse);
                        result.postValue(b);
                    }  else {
                        if (isServerCallCompleted.get()) {
                            result.removeSource(addOrDeleteOfflineResponse);
                            result.removeSource(serverResponse);
                            result.postValue(false);
                        }
                    }
                }
            });

            Observer<Boolean> observer = (b) -> {
                if (b != null) {
                    isSuccessServerData.set(b);
                    isServerCallCompleted.set(true);
                    if (isSuccessOfflineData.get() || isOfflineCallCompleted.get()) {
                        result.removeSource(addOrDeleteOfflineResponse);
                        result.removeSource(serverResponse);
                        result.postValue(b);
                    }
                }
            };
            result.addSource(serverResponse, observer);
            return result;
        }
        result.postValue(false);
        return result;
    }

    private  LiveData<Boolean> updateFeedingDataToServer(UpdateNorleRaFeedingInput.Builder builder, String profileID) {
        final MutableLiveData isDataUpdated = new MutableLiveData();
        UpdateNorleRaFeedingInput input = builder.build();
        UpdateFeedingMutation updateFeedingMutation = UpdateFeedingMutation.builder().input(input).build();
        mAWSAppSyncClient.mutate(updateFeedingMutation)
                .refetchQueries(GetFeedingForProfileQuery.builder().profileId(profileID).scanIndexForward(false).build())
                .enqueue(new GraphQLCall.Callback<UpdateFeedingMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<UpdateFeedingMutation.Data> response) {
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while adding feeding data: " + response.toString());
                            isDataUpdated.postValue(false);
                        } else {
                            Log.d(TAG, "Add feeding data succeeded");
                            isDataUpdated.postValue(true);
                        }
                        // Both reply paths schedule the 5000 ms reset of mIsLocalDataUpdate.
                        setLocalDataUpdate();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to make Add feedingData api call", e);
                        Log.e(TAG, e.getMessage());
                        isDataUpdated.postValue(false);
                        setLocalDataUpdate();
                    }
                });
        return isDataUpdated;
    }

    @Override
    public LiveData<Boolean> deleteFeedingItem(String profileId, int epochValue) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        MediatorLiveData<Boolean> result = new MediatorLiveData<>();

        if (mAWSAppSyncClient != null) {
            // Raised before sending, so the delete event caused by this change is skipped once,
            // see registerOnDelete.
            mIsLocalDataDelete = true;
            DeleteNorleRaFeedingInput.Builder builder = DeleteNorleRaFeedingInput.builder();
            builder.profileId(profileId);
            // An epoch of 0 leaves the epoch out of the input, so the mutation carries only the
            // profile id.
            if (epochValue != 0) {
                builder.epochValue(epochValue);
            }

            MutableLiveData<Boolean> isOfflineDataDeleted = new MutableLiveData<>();
            // A null item is fine because the DELETE branch reads only the epoch. With epoch 0 the
            // merge removes nothing and just writes the cached list back.
            LiveData<Boolean> deleteOfflineResponse = addDeleteFeedingOffline(profileId, null, epochValue, TrackerUtil.OfflineOp.DELETE, null, isOfflineDataDeleted);
            LiveData<Boolean> serverResponse = deleteFeedingDataFromServer(builder, profileId);

            // Same cache and server combination rules as addFeedingItem.
            AtomicBoolean isSuccessOfflineData = new AtomicBoolean(false);
            AtomicBoolean isSuccessServerData = new AtomicBoolean(false);
            AtomicBoolean isOfflineCallCompleted = new AtomicBoolean(false);
            AtomicBoolean isServerCallCompleted = new AtomicBoolean(false);

            result.addSource(deleteOfflineResponse, (b) -> {
                if (b != null) {
                    isSuccessOfflineData.set(b);
                    isOfflineCallCompleted.set(true);
                    if ( isSuccessServerData.get() || !TrackerUtil.isInternetAvailable() ) {
                        result.removeSource(deleteOfflineResponse);
                        result.removeSource(serverResponse);
                        result.postValue(b);
                    }  else {
                        if (isServerCallCompleted.get()) {
                            result.removeSource(deleteOfflineResponse);
                            result.removeSource(serverResponse);
                            result.postValue(false);
                        }
                    }
                }
            });

            Observer<Boolean> observer = (b) -> {
                if (b != null) {
                    isSuccessServerData.set(b);
                    isServerCallCompleted.set(true);
                    if (isSuccessOfflineData.get() || isOfflineCallCompleted.get()) {
                        result.removeSource(deleteOfflineResponse);
                        result.removeSource(serverResponse);
                        result.postValue(b);
                    }
                }
            };
            result.addSource(serverResponse, observer);
            return result;
        }

        result.postValue(false);
        return result;
    }

    private LiveData<Boolean> deleteFeedingDataFromServer(DeleteNorleRaFeedingInput.Builder builder, String profileID) {
        final MutableLiveData isDataDeleted = new MutableLiveData();
        DeleteFeedingMutation deleteFeedingMutation = DeleteFeedingMutation.builder().input(builder.build()).build();
        mAWSAppSyncClient.mutate(deleteFeedingMutation)
                .refetchQueries(GetFeedingForProfileQuery.builder().profileId(profileID).build())
                .enqueue(new GraphQLCall.Callback<DeleteFeedingMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<DeleteFeedingMutation.Data> response) {
                        if (response.hasErrors()) {
                            Log.e(TAG, "Error while deleting feeding data: " + response.toString());
                            isDataDeleted.postValue(false);
                        } else {
                            Log.d(TAG, "Delete feeding data succeeded");
                            isDataDeleted.postValue(true);
                        }
                    // Both reply paths schedule the 5000 ms reset of mIsLocalDataDelete.
                    setLocalDataDelete();
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        refreshAppSyncClient(BaseContext.getBaseContext());
                        Log.e(TAG, "Failed to delete feedingData api call", e);
                        Log.e(TAG, e.getMessage());
                        isDataDeleted.postValue(false);
                        setLocalDataDelete();
                    }
                });
        return isDataDeleted;
    }


    @Override
    public void deleteAllFeedingItemForProfile(String profileId) {
        // Passes epoch 0, so the input carries only the profile id and the cache merge removes no
        // item. The returned LiveData is discarded, so callers cannot see the result.
        deleteFeedingItem(profileId, 0);
    }

    @Override
    public LiveData<FeedingData> getFeedingData(String profileId, int epochValue, TrackerUtil.ResponseType responseType) {
        // Returns a LiveData holding the converted record, or null when the reply has no record,
        // the call fails, or no client could be built.
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        MutableLiveData feedingLiveData = new MutableLiveData<>();
        if (mAWSAppSyncClient != null) {
            GetFeedingQuery getFeedingQuery = GetFeedingQuery.builder().profileId(profileId).epochValue(epochValue).build();
            // The fetch policy comes from TrackerUtil.getResponseType, so the caller decides
            // between cache and network for this read.
            mAWSAppSyncClient.query(getFeedingQuery).responseFetcher(TrackerUtil.getResponseType(responseType)).enqueue(new GraphQLCall.Callback<GetFeedingQuery.Data>() {
                @Override
                public void onResponse(@Nonnull Response<GetFeedingQuery.Data> response) {
                    if (response.data() != null && response.data().getNorleRaFeeding() != null && response.data().getNorleRaFeeding().fragments() != null) {
                        norlera.feeding.fragment.FeedingData feedingData = response.data().getNorleRaFeeding().fragments().feedingData();
                        FeedingData feedingDataTemp = new FeedingData(feedingData.epochValue(), feedingData.profileId(), feedingData.type());

                        if(!TextUtils.isEmpty(feedingData.subType())) {
                            feedingDataTemp.setSubType(feedingData.subType());
                        }

                        if(!TextUtils.isEmpty(feedingData.quantity())) {
                            // Quantity text goes through TrackerUtil.unitConversionVolume before
                            // it is stored.
                            feedingDataTemp.setQuantity(TrackerUtil.unitConversionVolume(feedingData.quantity()));
                        }

                        // Null and zero times are left unset here, but negative values are kept.
                        // The list methods below use > 0 and so drop negatives as well.
                        if (feedingData.totalTime() != null && feedingData.totalTime() != 0) {
                            feedingDataTemp.setTotalTime(feedingData.totalTime());
                        }
                        if (feedingData.totalTimeLeft() != null && feedingData.totalTimeLeft() != 0) {
                            feedingDataTemp.setLeftTime(feedingData.totalTimeLeft());
                        }
                        if (feedingData.totalTimeRight() != null && feedingData.totalTimeRight() != 0) {
                            feedingDataTemp.setRightTime(feedingData.totalTimeRight());
                        }
                        if (!TextUtils.isEmpty(feedingData.response())) {
                            feedingDataTemp.setResponse(feedingData.response());
                        }
                        if (!TextUtils.isEmpty(feedingData.notes())) {
                            feedingDataTemp.setNotes(feedingData.notes());
                        }
                        feedingLiveData.postValue(feedingDataTemp);
                    } else {
                        feedingLiveData.postValue(null);
                    }

                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    refreshAppSyncClient(BaseContext.getBaseContext());
                    Log.e(TAG, "Failed to make events api call", e);
                    Log.e(TAG, e.getMessage());
                    feedingLiveData.postValue(null);
                }
            });
            return feedingLiveData;
        }
        // setValue delivers at once but must be called on the main thread, unlike the postValue
        // calls in the callbacks.
        feedingLiveData.setValue(null);
        return feedingLiveData;
    }

    @Override
    public Observable<FeedingDataList> getFeedingDataForProfile(String profile, boolean scanIndexForward, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            GetFeedingForProfileQuery.Builder builder = GetFeedingForProfileQuery.builder();
            builder.profileId(profile);
            builder.scanIndexForward(scanIndexForward);
            // A limit of 0 or an empty token leaves that argument unset, so the query uses its
            // defaults.
            if (limit != 0) {
                builder.limit(limit);
            }
            if (!TextUtils.isEmpty(nextToken)) {
                builder.nextToken(nextToken);
            }
            return Observable.create(new ObservableOnSubscribe<FeedingDataList>() {
                @Override
                public void subscribe(ObservableEmitter<FeedingDataList> observableEmitter) throws Exception {
                    GraphQLCall.Callback callbackQueryGetProfileForUserId = new GraphQLCall.Callback<GetFeedingForProfileQuery.Data>() {

                        @Override
                        public void onResponse(@Nonnull Response<GetFeedingForProfileQuery.Data> response) {

                            // An empty list is emitted, not an error, when the reply has no items.
                            // In that case mNextToken becomes null.
                            List<FeedingData> feedingDataList = new ArrayList<>();
                            if (response.data() != null && response.data().listNorleRaFeedings() != null && response.data().listNorleRaFeedings().items() != null) {
                                Log.d(TAG, "Get feeding data for profile is present");
                                for (int count = 0; count < response.data().listNorleRaFeedings().items().size(); count++) {
                                    norlera.feeding.fragment.FeedingData feedingData = response.data().listNorleRaFeedings().items().get(count).fragments().feedingData();
                                    FeedingData feedingDataTemp = new FeedingData(feedingData.epochValue(), feedingData.profileId(), feedingData.type());
                                    if(!TextUtils.isEmpty(feedingData.subType())) {
                                        feedingDataTemp.setSubType(feedingData.subType());
                                    }

                                    if(!TextUtils.isEmpty(feedingData.quantity())) {
                                        feedingDataTemp.setQuantity(TrackerUtil.unitConversionVolume(feedingData.quantity()));
                                    }

                                    if (feedingData.totalTime() != null && feedingData.totalTime() > 0) {
                                        feedingDataTemp.setTotalTime(feedingData.totalTime());
                                    }
                                    if (feedingData.totalTimeLeft() != null && feedingData.totalTimeLeft() > 0) {
                                        feedingDataTemp.setLeftTime(feedingData.totalTimeLeft());
                                    }
                                    if (feedingData.totalTimeRight() != null && feedingData.totalTimeRight() > 0) {
                                        feedingDataTemp.setRightTime(feedingData.totalTimeRight());
                                    }
                                    if (!TextUtils.isEmpty(feedingData.response())) {
                                        feedingDataTemp.setResponse(feedingData.response());
                                    }
                                    if (!TextUtils.isEmpty(feedingData.notes())) {
                                        feedingDataTemp.setNotes(feedingData.notes());
                                    }

                                    feedingDataList.add(feedingDataTemp);
                                }

                                mNextToken = response.data().listNorleRaFeedings().nextToken();
                            } else {
                                mNextToken = null;
                                Log.d(TAG, "Get feeding data for profile : Empty list");
                            }
                            FeedingDataList list = new FeedingDataList();
                            list.setFeedingDataList(feedingDataList);
                            list.setNextToken(mNextToken);
                            // Each onResponse emits one list through onNext. The stream is never
                            // completed here, so subscribers must dispose it themselves.
                            observableEmitter.onNext(list);

                        }

                        @Override
                        public void onFailure(@Nonnull ApolloException e) {
                            refreshAppSyncClient(BaseContext.getBaseContext());
                            Log.e(TAG, "Failed to make events api call", e);
                            Log.e(TAG, e.getMessage());
                            // Errors go to the emitter only while it is still subscribed. The
                            // client is rebuilt either way.
                            if (!observableEmitter.isDisposed()) {
                                observableEmitter.onError(e);
                            }
                        }

                    };

                    // The query is built from the builder at subscribe time, so every subscription
                    // sends the same arguments.
                    mAWSAppSyncClient.query(builder.build()).responseFetcher(TrackerUtil.getResponseType(responseType)).enqueue(callbackQueryGetProfileForUserId);
                }
            });
        }
        return null;
    }

    @Override
    public LiveData<List<FeedingData>> getFeedingDataForProfileByDate(String profileId, boolean scanIndexForward, int epochFrom, int epochTo, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        MutableLiveData feedingDataForProfileByDate = new MutableLiveData<>();
        if (mAWSAppSyncClient != null) {

            ListNorleRaFeedingsInputWithDate input = ListNorleRaFeedingsInputWithDate.builder().fromEpochValue(epochFrom).toEpochValue(epochTo)
                    .profileId(profileId).scanIndexForward(scanIndexForward).build();
            GetFeedingForProfileByDateQuery.Builder builder = GetFeedingForProfileByDateQuery.builder();
            builder.input(input);
            if (limit != 0) {
                builder.limit(limit);
            }
            if (!TextUtils.isEmpty(nextToken)) {
                builder.nextToken(nextToken);
            }

            GetFeedingForProfileByDateQuery query = builder.build();
            mAWSAppSyncClient.query(query).responseFetcher(TrackerUtil.getResponseType(responseType)).enqueue(new GraphQLCall.Callback<GetFeedingForProfileByDateQuery.Data>() {
                @Override
                public void onResponse(@Nonnull Response<GetFeedingForProfileByDateQuery.Data> response) {

                    List<FeedingData> feedingDataList = new ArrayList<>();
                    if (response.data() != null && response.data().listNorleRaFeedingsWithDate() != null && response.data().listNorleRaFeedingsWithDate().items() != null) {
                        Log.d(TAG, "Get feeding data for profile is present");
                        for (int count = 0; count < response.data().listNorleRaFeedingsWithDate().items().size(); count++) {
                            norlera.feeding.fragment.FeedingData feedingData = response.data().listNorleRaFeedingsWithDate().items().get(count).fragments().feedingData();
                            FeedingData feedingDataTemp = new FeedingData(feedingData.epochValue(), feedingData.profileId(), feedingData.type());
                            if(!TextUtils.isEmpty(feedingData.subType())) {
                                feedingDataTemp.setSubType(feedingData.subType());
                            }
                            if(!TextUtils.isEmpty(feedingData.quantity())) {
                                // Same conversion rules as getFeedingDataForProfile: quantity
                                // through unitConversionVolume, times kept only when greater than
                                // 0, empty text fields left unset.
                                feedingDataTemp.setQuantity(TrackerUtil.unitConversionVolume(feedingData.quantity()));
                            }
                            if (feedingData.totalTime() != null && feedingData.totalTime() > 0) {
                                feedingDataTemp.setTotalTime(feedingData.totalTime());
                            }
                            if (feedingData.totalTimeLeft() != null && feedingData.totalTimeLeft() > 0) {
                                feedingDataTemp.setLeftTime(feedingData.totalTimeLeft());
                            }
                            if (feedingData.totalTimeRight() != null && feedingData.totalTimeRight() > 0) {
                                feedingDataTemp.setRightTime(feedingData.totalTimeRight());
                            }
                            if (!TextUtils.isEmpty(feedingData.response())) {
                                feedingDataTemp.setResponse(feedingData.response());
                            }
                            if (!TextUtils.isEmpty(feedingData.notes())) {
                                feedingDataTemp.setNotes(feedingData.notes());
                            }

                            feedingDataList.add(feedingDataTemp);
                        }
                    } else {
                        Log.d(TAG, "Get feeding data for profile by date : Empty list");
                    }

                    // An empty list is still posted when the reply had no items, so null here
                    // always means failure.
                    feedingDataForProfileByDate.postValue(feedingDataList);
                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    refreshAppSyncClient(BaseContext.getBaseContext());
                    feedingDataForProfileByDate.postValue(null);
                    Log.e(TAG, "Failed to make events api call", e);
                    Log.e(TAG, e.getMessage());
                }

            });
            return feedingDataForProfileByDate;
        }
        // postValue here, unlike the setValue in getFeedingData, so this path can be called off
        // the main thread.
        feedingDataForProfileByDate.postValue(null);
        return feedingDataForProfileByDate;
    }

    // Reads all cached pages for the profile, applies the change and writes the merged list back to the cache
    private LiveData<Boolean> addDeleteFeedingOffline(final String profileId, final GetFeedingForProfileQuery.Item feedingDataItem, int epochValue, final TrackerUtil.OfflineOp offlineOp, String token, final MutableLiveData<Boolean> dataAdded) {

        // Paging example: 250 cached items in pages of 100 mean three cache reads. The first call
        // (token null) collects 100 items and gets token T1, recursion with T1 reaches 200 items
        // and T2, and the third read reaches 250 with no token. The change is then applied and all
        // 250 items are written as one page.
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            // A null token marks the first page, so a new list is started for this merge. Each
            // merge keeps its own list, keyed by its result LiveData, until it finishes.
            if (token == null) {
                mMergeItems.put(dataAdded, new ArrayList<>());
            }
            // Recursive calls pass the same dataAdded, so every page is added to one list. This
            // relies on the first call having passed a null token.
            final List<GetFeedingForProfileQuery.Item> items = mMergeItems.get(dataAdded);
            GetFeedingForProfileQuery query = GetFeedingForProfileQuery.builder().profileId(profileId).scanIndexForward(false)
                    .limit(100).nextToken(token).build();

            // CACHE_ONLY reads only the local store. If nothing is cached for the profile, data is
            // null, the token ends up null, and the change is applied to an empty list.
            mAWSAppSyncClient.query(query).responseFetcher(AppSyncResponseFetchers.CACHE_ONLY).enqueue(new GraphQLCall.Callback<GetFeedingForProfileQuery.Data>() {
                @Override
                public void onResponse(@Nonnull Response<GetFeedingForProfileQuery.Data> response) {

                    String editToken;
                    if (response.data() != null && response.data().listNorleRaFeedings() != null && response.data().listNorleRaFeedings().items() != null) {
                        items.addAll(response.data().listNorleRaFeedings().items());
                        editToken = response.data().listNorleRaFeedings().nextToken();
                    } else {
                        editToken = null;
                    }
                    // Stored for outside use only. Paging follows the local editToken, so
                    // concurrent merges do not pass tokens to each other.
                    mEditToken = editToken;

                    if (editToken == null) {

                        switch (offlineOp) {
                            case ADD:
                                // ADD removes the first item with the same epoch, appends the new
                                // one and sorts newest first. Example: epochs [300,200,100] plus a
                                // new 200 become [300,100,200] after the swap, then [300,200,100].
                                // Removing inside the loop is safe because the loop breaks at
                                // once.
                                for (GetFeedingForProfileQuery.Item feedingItem : items) {
                                    if (feedingItem.fragments().feedingData().epochValue() == feedingDataItem.fragments().feedingData().epochValue()) {
                                        items.remove(feedingItem);
                                        break;
                                    }
                                }
                                items.add(feedingDataItem);
                                // sorting code
                                Collections.sort(items, new SortingHelper());
                                break;
                            case UPDATE:
                                // UPDATE overwrites in place at the matching index without sorting
                                // or appending, so a record not in the cache stays absent.
                                if (items.size() > 0) {
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items.get(i).fragments().feedingData().epochValue() == feedingDataItem.fragments().feedingData().epochValue()) {
                                            items.set(i, feedingDataItem);
                                            break;
                                        }
                                    }
                                }
                                break;
                            case DELETE:
                                // DELETE with epoch 0 removes nothing. Otherwise only the first
                                // item with that epoch is removed.
                                if (epochValue != 0) {
                                    if (items.size() > 0) {
                                        for (GetFeedingForProfileQuery.Item feedingItem : items) {
                                            if (feedingItem.fragments().feedingData().epochValue() == epochValue) {
                                                items.remove(feedingItem);
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // write to offline
                        GetFeedingForProfileQuery.Data data = new GetFeedingForProfileQuery.Data(new GetFeedingForProfileQuery.ListNorleRaFeedings("NorleRaFeedingConnection", items, null));
                        // The merge list is dropped before the write, because items already holds
                        // the reference this callback needs.
                        mMergeItems.remove(dataAdded);

                        if (mAWSAppSyncClient == null) {
                            refreshAppSyncClient(BaseContext.getBaseContext());
                        }
                        if (mAWSAppSyncClient != null) {
                            // The merged list is written under the first-page key (newest first,
                            // limit 100, null token) with a null next token of its own. That
                            // single cache entry then holds every item, even when there are more
                            // than 100.
                            GetFeedingForProfileQuery queryLoc = GetFeedingForProfileQuery.builder().profileId(profileId).scanIndexForward(false)
                                    .limit(100).nextToken(null).build();

                            mAWSAppSyncClient.getStore().write(queryLoc, data).enqueue(new GraphQLStoreOperation.Callback<Set<String>>() {
                                @Override
                                public void onSuccess(Set<String> result) {
                                    // Only success or failure is reported. The set of changed
                                    // cache keys is ignored.
                                    dataAdded.postValue(true);
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    dataAdded.postValue(false);
                                }
                            });
                        }
                    } else {
                        // More cache pages remain, so the next page is read with the same
                        // operation and result holder. The change is applied only after the last
                        // page.
                        addDeleteFeedingOffline(profileId, feedingDataItem, epochValue, offlineOp, editToken, dataAdded);
                    }

                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    // A failed cache read rebuilds the client, drops the partial list and reports
                    // false, so callers waiting on dataAdded always get a value on this path.
                    refreshAppSyncClient(BaseContext.getBaseContext());
                    Log.e(TAG, "Failed to update event query list.", e);
                    mMergeItems.remove(dataAdded);
                    dataAdded.postValue(false);
                }
            });
        }
        // Returns the caller's own dataAdded. The value arrives later from the store callback, or
        // never if no client exists.
        return dataAdded;
    }


    @Override
    public void unRegisterSubscription() {
        // Each watcher is cancelled if present, but the fields keep their references, so calling
        // this again cancels the same watchers again.
        if (onAddsubscriptionWatcher != null) {
            onAddsubscriptionWatcher.cancel();
        }

        if (onUpdatesubscriptionWatcher != null) {
            onUpdatesubscriptionWatcher.cancel();
        }

        if (onDeletesubscriptionWatcher != null) {
            onDeletesubscriptionWatcher.cancel();
        }
        Log.d(TAG, "AWSFeedingTrackerRepository subscription is removed");
    }

    @Override
    public void syncFeedingDataForProfile(String profile, boolean scanIndexForward, int limit, String nextToken, TrackerUtil.ResponseType responseType) {
        if (mAWSAppSyncClient == null) {
            refreshAppSyncClient(BaseContext.getBaseContext());
        }

        if (mAWSAppSyncClient != null) {
            GetFeedingForProfileQuery.Builder builder = GetFeedingForProfileQuery.builder();
            builder.profileId(profile);
            builder.scanIndexForward(scanIndexForward);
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
                Log.d("CognitoTest", "Sync feeding data for profile " + profile);
                // Every sync request shares the one syncDataQuery callback, so two syncs started
                // for different profiles each continue their own chain through it.
                mAWSAppSyncClient.query(builder.build()).responseFetcher(TrackerUtil.getResponseType(responseType)).enqueue(syncDataQuery);
            }

        }
    }

    /**
     * Orders cached items newest first by epoch, the same order the cache query asks for with
     * scanIndexForward false.
     */
    private class SortingHelper implements Comparator<GetFeedingForProfileQuery.Item> {
        @Override
        public int compare(GetFeedingForProfileQuery.Item feedingData1, GetFeedingForProfileQuery.Item feedingData2) {
            // Arguments are reversed to sort in descending order. Example: first item at epoch 100
            // and second at 300 gives Integer.compare(300,100) = 1, so the 100 item sorts after
            // the 300 item.
            return Integer.compare(feedingData2.fragments().feedingData().epochValue(), feedingData1.fragments().feedingData().epochValue());
        }
    }

    /**
     * Not used by addDeleteFeedingOffline, which keeps one working list per merge in mMergeItems.
     */
    List<GetFeedingForProfileQuery.Item> items = new ArrayList<>();

    /**
     * One working list per running cache merge, keyed by that merge's result LiveData, which uses
     * identity equality. A concurrent map because entries are added and removed from query
     * callbacks as well as from the calling thread. Each entry is removed when its merge writes or
     * fails.
     */
    private final Map<MutableLiveData<Boolean>, List<GetFeedingForProfileQuery.Item>> mMergeItems = new ConcurrentHashMap<>();

    /**
     * Clears the add flag 5000 ms later on the main thread. Earlier posts are not cancelled, so
     * several pending resets can be queued.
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
     * Clears the update flag 5000 ms later, with the same rules as setLocalDataAdd.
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
     * Clears the delete flag 5000 ms later, with the same rules as setLocalDataAdd.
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
    public void clearFeedingRepoInstance() {
        // Drops only the static reference. The old instance's subscriptions, handler posts and
        // client stay as they are until cancelled or collected.
        mFeedingTrackerRepository = null;
    }

}
