/*
 * Background job that refreshes the user's monitoring subscription plans from the server and
 * caches them locally. Each run stops early when the last successful check falls within the
 * remote-config number of days and an entitlement flag is stored. It also stops with no network or
 * no portal token. On a 200 response with at least one subscription, it records the check time,
 * replaces every SubscriptionDetailInfo row, sets the entitlement flag and queues
 * BackgroundJobIntentService with the subscription-info action. Failures are only logged, leaving
 * the stored time and flag unchanged.
 */
package com.jalbebex.subscription;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.core.app.GenericJobIntentService;

import com.activeandroid.query.Delete;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;
import com.jalbebex.framework.service.cloudclient.subscription.pojo.response.SubscriptionPlanResponse;
import com.jalbebex.framework.service.subscription.SubscriptionInfo;
import com.jalbebex.framework.service.subscription.SubscriptionService;
import com.jalbebex.sync.BackgroundJobIntentService;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.jalbebex.util.SharedPrefUtil;
import com.util.CommonUtil;

import java.util.concurrent.TimeUnit;

public class LoadSubscriptionDetailIntentService extends GenericJobIntentService {
    private static final String TAG = "LoadSubscriptionDetailIntentService";
    /**
     * JobIntentService requires the same job id on every enqueue of this class.
     */
    private static final int JOB_ID = 0x200;

    /**
     * Entry point for callers; the work is queued and handled later in onHandleWork.
     */
    public static void enqueueWork( Context context, Intent work) {
        enqueueWork( context, LoadSubscriptionDetailIntentService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A remote value of 7, for example, gives 7 days in milliseconds.
        long nCheckENtitlementInterval = TimeUnit.DAYS.toMillis(Integer.valueOf(HubbleRemoteConfigUtil.getInstance().getString("subscription_plan_entitlement_interval")));
        if (intent != null) {
            // Time elapsed since the last stored successful check.
            final long nLastCheckTime = System.currentTimeMillis() - CommonUtil.getFeatureCheckTime(BaseContext.getBaseContext(), "subscription_check_time");
            boolean hasActiveSubscrption = SharedPrefUtil.getInstance().getBoolean("prefs.google_plan_entitlement", false);
            // Skip the refresh while the last check is recent and an entitlement is stored
            if ( (nLastCheckTime < nCheckENtitlementInterval) && (hasActiveSubscrption)) {
                return;
            }
            if (!CommonUtil.isInternetAvailable(BaseContext.getBaseContext()))
                return;

            final String portalToken = HubbleApplication.AppConfig.getString("string_PortalToken", null);

            // Without the portal token no request is built.
            if (portalToken == null) {
                return;
            }
            HubbleRequest hubbleRequest = new HubbleRequest(portalToken);

            SubscriptionService subscriptionService = SubscriptionService.getInstance(BaseContext.getBaseContext());
            // The call is asynchronous. onHandleWork returns after issuing it, and the listeners
            // run when the response arrives.
            subscriptionService.getSubscriptionPlan(SubscriptionInfo.ServicePlan.MONITORING_SERVICE_PLAN, hubbleRequest,
                    new Response.Listener<SubscriptionPlanResponse>() {
                        @Override
                        public void onResponse(SubscriptionPlanResponse response) {
                            if ((response != null) && (200 == response.getStatus())) {
                                SubscriptionPlanResponse.Subscription[] subscriptionArrayList = response.getSubscriptionList();
                                // A missing or empty list leaves the check time, cache and flag
                                // untouched, so the next run tries again.
                                if ((subscriptionArrayList != null) && (subscriptionArrayList.length > 0)) {
                                    // Stamped only here, on a usable response, which is what
                                    // restarts the skip window.
                                    CommonUtil.setFeatureCheckTime(BaseContext.getBaseContext(), "subscription_check_time", System.currentTimeMillis());
                                    try {
                                        // Old rows are deleted before the new ones are saved, so
                                        // the table holds the latest list. A delete error is
                                        // logged and saving continues.
                                        new Delete().from(SubscriptionDetailInfo.class).execute();

                                    } catch (SQLiteException e) {
                                        Log.e(TAG, Log.getStackTraceString(e));
                                    }
                                    for (SubscriptionPlanResponse.Subscription subscription : subscriptionArrayList) {
                                        // Null entries in the response are skipped.
                                        if (subscription != null) {
                                            SubscriptionDetailInfo subscriptionDetailInfo = new SubscriptionDetailInfo(subscription);
                                            subscriptionDetailInfo.save();
                                        }
                                    }
                                    // Set to true only here; nothing in this class sets it to
                                    // false.
                                    SharedPrefUtil.getInstance().putBoolean("prefs.google_plan_entitlement", true);
                                    Intent intent = new Intent(getApplicationContext(), BackgroundJobIntentService.class);
                                    // The action string tells BackgroundJobIntentService which
                                    // task to run.
                                    intent.setAction("com.BackgrounJobIntentService.subscription_info");
                                    BackgroundJobIntentService.enqueueWork(getApplicationContext(), intent);

                                }
                            } else {
                                Log.d(TAG, "Get User Subscriptions failed");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i(TAG, "Error");
                        }
                    });
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
