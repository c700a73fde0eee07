/*
 * Background job work that refreshes tracker data for one user and a list of profiles. Callers
 * enqueue an intent through enqueueWork, carrying the profile id list and the user id as extras.
 * onHandleWork makes sure the Cognito sync client is initialized, waiting on its asynchronous init
 * when needed, and then fetchAppSyncData starts the pumping sync for the user, the growth, nappy,
 * feeding and sleep syncs for each profile, and the image syncs for four trackers. After that, the
 * feeding and sleep widgets are asked to fetch fresh data 5 seconds later.
 */
package com.jalbebex.norlera.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.GenericJobIntentService;

import com.jalbebex.HubbleApplication;
import com.jalbebex.norlera.widget.FeedingWidgetUtil;
import com.jalbebex.norlera.widget.sleepwidget.SleepWidgetUtil;
import com.jalbebex.framework.awsauthentication.CognitoSyncClientManager;
import com.jalbebex.framework.norlera.PumpingTracker.AWSPumpingTrackerRepository;
import com.jalbebex.framework.norlera.TrackerUtil;
import com.jalbebex.framework.norlera.feedingtracker.AWSFeedingTrackerRepository;
import com.jalbebex.framework.norlera.growthtracker.AWSGrowthTrackerRepository;
import com.jalbebex.framework.norlera.imagetracker.model.local.ImageTrackerRepository;
import com.jalbebex.framework.norlera.nappytracker.AWSNappyTrackerRepository;
import com.jalbebex.framework.norlera.sleeptracker.AWSSleepTrackerRepository;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

// This is the service used to sync the baby tracker data.
public class SyncNorleRaDataIntentService extends GenericJobIntentService {

    /**
     * Subscription registration below runs only when this flag is true and the device is on API 25
     * (N_MR1) or later.
     */
    public static final Boolean IS_SUBSCRIPTION_ENABLE = false;
    public static final String TRACKER_PROFILE_ID_LIST = "tracker_profile_id_list";
    public static final String TRACKER_USER_ID = "tracker_user_id";
    public final String TAG = SyncNorleRaDataIntentService.class.getName();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * the delayed widget refresh runs there, whichever thread calls fetchAppSyncData.
     */
    private final Handler mHandler = new Handler();
    /**
     * JobIntentService requires one fixed job id for all work enqueued to this class.
     */
    private static final int SYNC_JOB_ID = 2938;

    public SyncNorleRaDataIntentService() {
    }

    //Use this for background processing using JobIntentService

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SyncNorleRaDataIntentService.class, SYNC_JOB_ID, work);

    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // An intent without extras does nothing. The same holds for a missing or empty profile
        // list below, which also skips the user's pumping sync.
        if (intent.getExtras() != null) {
            Log.d("CognitoTest", "Sync service started");
            List<String> babyIdList = intent.getExtras().getStringArrayList(TRACKER_PROFILE_ID_LIST);
            String userId = intent.getExtras().getString(TRACKER_USER_ID);
            Log.d("CognitoTest", "User id" + userId);
            if (babyIdList != null && babyIdList.size() > 0) {
                // Reads the portal token with a default of "" and the user name with a default of
                // null, and passes both to Cognito init. The token is also used for the image
                // syncs.
                String tokenId = HubbleApplication.AppConfig.getString("string_PortalToken", "");
                String portalUserName = HubbleApplication.AppConfig.getString("string_PortalUsr", null);
                CognitoSyncClientManager cognitoSyncClientManager = CognitoSyncClientManager.getInstance();
                if (!cognitoSyncClientManager.isInitialized()) {
                    // Init runs on the io scheduler, and onHandleWork returns without waiting for
                    // it. An init error is logged, and nothing is synced for this request.
                    cognitoSyncClientManager.init(BaseContext.getBaseContext(), tokenId, portalUserName).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(
                            isSuccess -> {

                                Log.d("CognitoTest", "Cognito init success " + isSuccess);
                                // On a false result, nothing is synced. On true, fetchAppSyncData
                                // runs on an io scheduler thread instead of the job's worker
                                // thread.
                                if (isSuccess) {
                                    fetchAppSyncData(userId, babyIdList, tokenId);
                                }

                            }, throwable -> {
                                Log.e(TAG, "Cognito init failed", throwable);
                            }
                    );
                } else {
                    // The already-initialized path calls fetchAppSyncData on the job's own worker
                    // thread.
                    fetchAppSyncData(userId, babyIdList, tokenId);
                }

            }
        }

    }


    private void fetchAppSyncData(String userId, List<String> babyIdList, String token) {
        // Pumping data is synced per user, not per profile, and is skipped when the user id is
        // null or empty. The profile syncs still run.
        if (!TextUtils.isEmpty(userId)) {
            Log.d("CognitoTest", "Pumping data for " + userId);
            AWSPumpingTrackerRepository.getInstance(getApplication()).syncPumpingDataForProfile(userId, false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY);
            if (IS_SUBSCRIPTION_ENABLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                AWSPumpingTrackerRepository.getInstance(getApplication()).registerSubscription(userId);
            }
        }
        // For each profile, the calls run in a fixed order: growth, nappy, feeding, sleep. Each
        // uses the same 100 and null arguments and a network-only response type.
        for (String profileId : babyIdList) {
            Log.d("CognitoTest", "Sync all profile data for " + profileId);
            AWSGrowthTrackerRepository.getInstance(getApplication()).syncGrowthDataForProfile(profileId, false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY);
            if (IS_SUBSCRIPTION_ENABLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                AWSGrowthTrackerRepository.getInstance(getApplication()).registerSubscription(profileId);
            }
            AWSNappyTrackerRepository.getInstance(getApplication()).syncNappyDataForProfile(profileId, false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY);
            if (IS_SUBSCRIPTION_ENABLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                AWSNappyTrackerRepository.getInstance(getApplication()).registerSubscription(profileId);
            }
            AWSFeedingTrackerRepository.getInstance(getApplication()).syncFeedingDataForProfile(profileId, false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY);
            if (IS_SUBSCRIPTION_ENABLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                AWSFeedingTrackerRepository.getInstance(getApplication()).registerSubscription(profileId);
            }
            AWSSleepTrackerRepository.getInstance(getApplication()).syncSleepDataForProfile(profileId, false, 100, null, TrackerUtil.ResponseType.NETWORK_ONLY);
            if (IS_SUBSCRIPTION_ENABLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                AWSSleepTrackerRepository.getInstance(getApplication()).registerSubscription(profileId);
            }
        }
        //Sync all image tracker data
        ImageTrackerRepository.getInstance(getApplication()).syncSpecificTrackerImages(token, "hubble_baby_sleep_tracker", 1, SDKSharedPreferenceHelper.getInstance().getLong("image_last_sync_timehubble_baby_sleep_tracker", 0));
        // Like the sleep call above, each image sync passes the tracker's stored last sync time,
        // read from the key "image_last_sync_time" followed by the tracker name, with 0 used when
        // none is stored.
        ImageTrackerRepository.getInstance(getApplication()).syncSpecificTrackerImages(token, "hubble_baby_growth_tracker", 1, SDKSharedPreferenceHelper.getInstance().getLong("image_last_sync_timehubble_baby_growth_tracker", 0));
        ImageTrackerRepository.getInstance(getApplication()).syncSpecificTrackerImages(token, "hubble_baby_feeding_tracker", 1, SDKSharedPreferenceHelper.getInstance().getLong("image_last_sync_timehubble_baby_feeding_tracker", 0));
        ImageTrackerRepository.getInstance(getApplication()).syncSpecificTrackerImages(token, "hubble_baby_diaper_tracker", 1, SDKSharedPreferenceHelper.getInstance().getLong("image_last_sync_timehubble_baby_diaper_tracker", 0));

        // The widget refresh is tied to a fixed 5 * 1000 = 5000 ms delay after the sync calls
        // return, not to any completion signal from them.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FeedingWidgetUtil.sendFetchFeedingTime(BaseContext.getBaseContext());
                SleepWidgetUtil.sendFetchSleepDetail(BaseContext.getBaseContext());
            }
        }, 5 * 1000);

    }
}
