/*
 * Sends subscription requests to the server through SubscriptionServerRepository and copies the
 * returned plans into the local UserPlan table, reporting results through LiveData. Each public
 * call builds a fresh MutableLiveData and starts an RxJava request on the io scheduler. The reply
 * is handled on the Android main thread, where the code deletes all stored UserPlan rows, saves
 * one row per returned plan and publishes them. validateReceipt publishes the plans one at a time,
 * while createPendingSub publishes them together as one list. Both publish null when the request
 * fails.
 */
package com.jalbebex.framework.subscription.model;

import android.app.Application;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import base.hubble.database.UserPlan;
import base.hubble.subscriptions.SubscriptionRequest;

import com.activeandroid.query.Delete;
import com.jalbebex.framework.service.cloudclient.user.pojo.response.UserSubscriptionPlanResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionRepository {

    private static final String TAG = "ContentValues";
    private static SubscriptionRepository mSubscriptionRepository;
    /**
     * Source of the Retrofit Single calls, taken from its own singleton when the constructor runs.
     */
    SubscriptionServerRepository mSubscriptionServerRepository;
    public static final String EXPIRE = "expired";
    public static final String CANCELED = "canceled";
    public static final String ACTIVE = "active";
    public static final String FT = "freeTrial";
    public static final String PENDING = "pending";
    /**
     * Holds the requests started by validateReceipt; createPendingSub adds its requests to the
     * separate container below.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    CompositeDisposable mCompositeDisposableDowngrade = new CompositeDisposable();
    /**
     * Replaced on every validateReceipt call; the response callbacks read this field when they
     * run, not a local copy taken at call time.
     */
    private MutableLiveData<UserPlan> mProfileData;
    /**
     * Replaced on every createPendingSub call and read the same way by that method's callbacks.
     */
    private MutableLiveData<List<UserPlan>> downgradedSub;

    /**
     * Synchronized so that concurrent first calls cannot create two instances, each with its own
     * disposables and LiveData.
     */
    public static synchronized SubscriptionRepository getInstance(Application application) {
        if (mSubscriptionRepository == null) {
            mSubscriptionRepository = new SubscriptionRepository();
        }
        return mSubscriptionRepository;
    }

    private SubscriptionRepository() {
        mSubscriptionServerRepository =
                SubscriptionServerRepository.getInstance();

    }

    /**
     * Returns at once with an empty LiveData, and values arrive later on the main thread. If the
     * reply holds three plans, active observers are notified three times and the LiveData ends up
     * holding the third plan. A null or empty reply leaves it without a value.
     */
    public LiveData<UserPlan> validateReceipt(String api_key, SubscriptionRequest subscriptionRequest) {
        mProfileData = new MutableLiveData<>();

        // The network call runs on the io pool and the callbacks run on the main thread, which
        // setValue requires; the database writes below also happen on the main thread.
        Disposable disposable =
                mSubscriptionServerRepository
                        .validateReceipt(api_key, subscriptionRequest)
                        .subscribeOn(
                                Schedulers.io())
                        .observeOn(
                                AndroidSchedulers.mainThread())
                        .subscribe(
                                response -> {
                                    Log.d(TAG, "validateReceipt: response = " + response);
                                    // Only a reply with at least one plan touches the table, so an
                                    // empty answer keeps the plans already stored.
                                    if (response != null && response.getPlanResponse() != null && response.getPlanResponse().length != 0) {
                                        // Clears every stored UserPlan before saving the new set,
                                        // so the table holds only this reply's plans. If the
                                        // delete throws SQLiteException, the error is only logged,
                                        // old rows may remain, and the saves still run.
                                        try {
                                            new Delete().from(UserPlan.class).execute();
                                        } catch (SQLiteException ex1) {
                                            Log.e(TAG, Log.getStackTraceString(ex1));
                                        }
                                        UserSubscriptionPlanResponse.PlanResponse[] detailReponse = response.getPlanResponse();
                                        for (UserSubscriptionPlanResponse.PlanResponse planResponse : detailReponse) {
                                            // Arguments follow the UserPlan constructor order; the
                                            // local current time in epoch milliseconds is passed
                                            // as the seventh argument.
                                            UserPlan contentModel = new UserPlan(planResponse.getPlanID(),
                                                    planResponse.getUserId(),
                                                    planResponse.getSubUUID(),
                                                    planResponse.getPlanSource(),
                                                    planResponse.getPlanState(),
                                                    planResponse.getExpireTimeInStr(),
                                                    System.currentTimeMillis(),
                                                    planResponse.getSubscriptionStatus(),
                                                    planResponse.getmPlanLabel()
                                            );
                                            contentModel.save();
                                            // The row is saved before it is published, so an
                                            // observer that queries the table already finds it.
                                            mProfileData.setValue(contentModel);
                                        }
                                    }
                                },
                                error -> {
                                    Log.d(TAG, "Error:" + error.getMessage());
                                    // Null tells observers the request failed, which differs from
                                    // the no-value state left by an empty reply.
                                    mProfileData.setValue(null);
                                }
                        );
        mCompositeDisposable.add(disposable);
        return mProfileData;
    }

    /**
     * Same flow as validateReceipt but against the pending-subscription endpoint, publishing one
     * list after every plan is saved; with two plans returned, observers receive a single list of
     * size two.
     */
    public LiveData<List<UserPlan>> createPendingSub(String api_key, SubscriptionRequest subscriptionRequest) {
        downgradedSub = new MutableLiveData<>();

        Disposable disposable =
                mSubscriptionServerRepository
                        .createPendingSubscription(api_key, subscriptionRequest)
                        .subscribeOn(
                                Schedulers.io())
                        .observeOn(
                                AndroidSchedulers.mainThread())
                        .subscribe(
                                response -> {
                                    Log.d(TAG, "validateReceipt: response = " + response);
                                    if (response != null && response.getPlanResponse() != null && response.getPlanResponse().length != 0) {
                                        try {
                                            new Delete().from(UserPlan.class).execute();
                                        } catch (SQLiteException ex1) {
                                            Log.e(TAG, Log.getStackTraceString(ex1));
                                        }
                                        UserSubscriptionPlanResponse.PlanResponse[] detailReponse = response.getPlanResponse();
                                        List<UserPlan> contentModels = new ArrayList<>();
                                        for (UserSubscriptionPlanResponse.PlanResponse planResponse : detailReponse) {
                                            UserPlan contentModel =
                                                    new UserPlan(
                                                            planResponse.getPlanID(),
                                                            planResponse.getUserId(),
                                                            planResponse.getSubUUID(),
                                                            planResponse.getPlanSource(),
                                                            planResponse.getPlanState(),
                                                            planResponse.getExpireTimeInStr(),
                                                            System.currentTimeMillis(),
                                                            planResponse.getSubscriptionStatus(),
                                                            planResponse.getmPlanLabel()
                                                    );
                                            contentModel.save();
                                            contentModels.add(contentModel);
                                        }
                                        downgradedSub.setValue(contentModels);
                                    }
                                },
                                error -> {
                                    Log.d(TAG, "Error:" + error.getMessage());
                                    // Null marks a failed request, just as in validateReceipt.
                                    downgradedSub.setValue(null);
                                }
                        );
        // Kept in its own container, apart from validateReceipt's requests, so the two kinds of
        // request can be disposed separately.
        mCompositeDisposableDowngrade.add(disposable);
        return downgradedSub;
    }

}
