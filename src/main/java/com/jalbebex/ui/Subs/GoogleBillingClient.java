/*
 * Wraps the Play Billing client as a process-wide singleton that connects to the store, loads the
 * app's paid subscription products, tracks owned subscriptions and starts purchase, upgrade and
 * downgrade flows, publishing results through LiveData fields that UI code observes.
 * getmBillingClient builds or reconnects the client, and once setup reports OK,
 * onBillingSetupFinished runs the owned-purchase query, the product-details query and the
 * purchase-record query. fetchSubscriptions fills skuToBeFetched from the user's PAID plans, and
 * the owned-purchase callback keeps only purchases matching one of those ids, so an empty list
 * there adds nothing. launchBillingFlow uses activeSub and server plan-migration rules to choose a
 * plain purchase or a replacement mode, and for a deferred downgrade it leaves the target id and
 * old token in fields that onPurchasesUpdated reads to tell a downgrade from a new purchase.
 */
package com.jalbebex.ui.Subs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import base.hubble.subscriptions.SubscriptionRequest;
import base.hubble.subscriptions.UserSubscriptionPlanMigrationInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.syvalia.R;
import com.google.common.collect.ImmutableList;
import com.jalbebex.HubbleApplication;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.framework.subscription.arch.SingleLiveEvent;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.subscription.SubscriptionDetailInfo;
import com.jalbebex.util.HubbleRemoteConfigUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own purchase listener and connection listener, so every store callback for the one
 * client lands back in this object. The shared lists and fields below are written by those
 * callbacks and read by launchBillingFlow.
 */
public class GoogleBillingClient implements PurchasesUpdatedListener, BillingClientStateListener {

    public static final String TAG = "Google Billing Client";
    /**
     * Created only inside getmBillingClient, so a non-null client also means mUserProperty,
     * mHubbleRemoteConfigUtil and context have been set there.
     */
    private BillingClient mBillingClient;
    public static GoogleBillingClient mInstance;

    private BillingFlowParams hubble_club_premium_billing_flowparams;
    private BillingFlowParams hubble_club_premium_annual_billing_flowparams;

    /**
     * Non-empty only between launching a deferred downgrade and the next purchase result, and
     * onPurchasesUpdated uses exactly this emptiness to choose between the new-purchase branch and
     * the downgrade branch.
     */
    private String deferredProductId = "";

    /**
     * Token of the subscription being replaced in a deferred downgrade, saved at launch because
     * the later purchase result may carry no purchases to take it from.
     */
    private String deferredPurchaseToken = "";

    private UserProperty mUserProperty;
    private Context context;
    private HubbleRemoteConfigUtil mHubbleRemoteConfigUtil;

    /**
     * Set only in onBillingSetupFinished: true on OK, false on any other setup result, and false
     * before setup has ever finished.
     */
    private boolean isBillingClientEnabled  = false;

    /**
     * Holds the same list object as activeSub, and it is set only when that list is non-empty, so
     * observers see no update when the owned subscriptions are cleared.
     */
    public MutableLiveData<List<Purchase>> activePurchases = new MutableLiveData<>();
    /**
     * Like activePurchases, but for purchases bought and not yet acknowledged, sharing the
     * pendingSub list object.
     */
    public MutableLiveData<List<Purchase>> pendingPurchases = new MutableLiveData<>();
    /**
     * Receives the purchase list after a successful new purchase, or null when the user already
     * owned a subscription at the time of the purchase result.
     */
    public SingleLiveEvent<List<Purchase>> purchaseUpdated = new SingleLiveEvent<>();
    /**
     * Carries the token, product id and, when available, package name of a completed deferred
     * downgrade.
     */
    public SingleLiveEvent<SubscriptionRequest> subscriptionDowngraded = new SingleLiveEvent<>();
    /**
     * Carries a user-facing message string from launchBillingFlow whenever a plan change cannot be
     * started.
     */
    public SingleLiveEvent<String> subscriptionAlreadyOwned = new SingleLiveEvent<>();

    ProductDetails productDetails;
    /**
     * Acknowledged, purchased subscriptions whose product matches skuToBeFetched; the latest
     * element supplies the old purchase token for every upgrade and downgrade.
     */
    public List<Purchase> activeSub = new ArrayList<>();

    /**
     * Purchased subscriptions that are not yet acknowledged and match skuToBeFetched.
     */
    public List<Purchase> pendingSub = new ArrayList<>();

    /**
     * After fetchSubscriptionHistory completes, it holds at most one purchase.
     */
    public List<Purchase> purchaseHistoryRecords = new ArrayList<>();

    /**
     * Product details posted from the last successful details query, which may be an empty list.
     */
    public MutableLiveData<List<ProductDetails>> availableSubscriptions  = new MutableLiveData<>();

    /**
     * Product ids built by fetchSubscriptions and used both as the details query and as the prefix
     * filter for owned purchases.
     */
    List<String> skuToBeFetched = new ArrayList<>();

    /**
     * Keeps this default until a details query returns at least one product.
     */
    private String currencySymbol = "$";

    /**
     * Lazily creates the instance under the class lock; the new object has no billing client yet,
     * so callers must run getmBillingClient before querying or launching flows.
     */
    public static synchronized GoogleBillingClient getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleBillingClient();
        }

        // Return instance
        return mInstance;

    }

    /**
     * Fills the helper references every time and the context only when none was set, then either
     * starts a connection or, if the client is already connected, reruns the three queries
     * directly. When a connection is started, the queries run later from onBillingSetupFinished.
     */
    public void getmBillingClient() {
        mUserProperty = UserProperty.getInstance();
        mHubbleRemoteConfigUtil = HubbleRemoteConfigUtil.getInstance();
        // Falls back to the application context so string lookups in launchBillingFlow work even
        // if setContext was never called.
        if (context == null) {
            context = HubbleApplication.AppContext.getApplicationContext();
        }
        // A client left disconnected, for example after onBillingServiceDisconnected, is
        // reconnected here instead of being rebuilt.
        if (mBillingClient != null) {
            if (!mBillingClient.isReady()) {
                Log.d(TAG, "getmBillingClient: Billing client is not null and not ready");
                mBillingClient.startConnection(this);
            } else {
                getActiveSubscriptions();
                fetchSubscriptions();
                fetchSubscriptionHistory();
            }
        } else {
            Log.d(TAG, "getmBillingClient: Google billing client registered");
            // Pending purchases are enabled for one-time products, and this object is registered
            // as the purchase listener so results reach onPurchasesUpdated.
            mBillingClient = BillingClient.newBuilder(context).
                    enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).setListener(this).build();
            if (!mBillingClient.isReady()) {
                Log.d(TAG, "getmBillingClient: Billing client is null and not ready");
                mBillingClient.startConnection(GoogleBillingClient.this);
            } else {
                getActiveSubscriptions();
                fetchSubscriptions();
                fetchSubscriptionHistory();
            }
        }
    }

    /**
     * Routes each purchase result by response code and deferredProductId. OK with no deferred id
     * is a new purchase, OK with a deferred id is the completion of a downgrade, and every other
     * code is only logged before the deferred id is cleared.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

        // The emptiness check keeps a deferred downgrade from being reported as a fresh purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && deferredProductId.isEmpty()) {
            // Proceeding with the subscription purchase if user has not owned any subscription
            // else proceeding with the purchase if the user is not subscribing to the new plan for the first time
            if (activeSub != null && activeSub.size() > 0) {
                // A user who already had an active subscription gets null here instead of the
                // purchase list, so observers can tell a plan change from a first subscription.
                purchaseUpdated.postValue(null);
            } else {
                // The list is passed exactly as received from the store.
                purchaseUpdated.postValue(list);
                String subs = list.get(0).getProducts().get(0).toString();
                if (subs != null && !subs.isEmpty()) {
                    if (subs.contains("[") && subs.contains("]")) {
                        subs = subs.substring(1, subs.length() - 1);
                    }
                }
            }
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated : purchase successful");

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !deferredProductId.equals("")) { // Downgrading the plan
            // Builds the downgrade record that observers send on with the replacement product id.
            SubscriptionRequest request = new SubscriptionRequest();
            // When the update arrives with no purchases, the token saved before launch is used
            // instead, and the package name stays unset.
            if (list == null || list.isEmpty()) {
                request.setToken(deferredPurchaseToken);
            } else {
                request.setToken(list.get(0).getPurchaseToken());
                request.setPackageName(list.get(0).getPackageName());
            }
            // The product id always comes from the saved deferred id, not from the returned
            // purchase.
            request.setProductId(deferredProductId);
            subscriptionDowngraded.postValue(request);
            // Both fields are reset so the next OK result is treated as a new purchase again.
            deferredProductId = "";
            deferredPurchaseToken = "";
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated : sub downgraded");

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated : user cancelled");
            // Clearing the product id is enough to send the next OK result down the new-purchase
            // branch; the token is overwritten when the next downgrade is launched.
            deferredProductId = "";

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated : service unavailable");
            deferredProductId = "";

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated : billing unavailable");
            deferredProductId = "";

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated : developer error");
            deferredProductId = "";

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated : feature not supported");
            deferredProductId = "";

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated : item already owned");
            deferredProductId = "";

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated : item unavailable");
            deferredProductId = "";

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated : service disconnected");
            deferredProductId = "";

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated :service timeout");
            deferredProductId = "";

        } else {
            Log.i(TAG, "onPurchasesUpdated: " + "GoogleBillingClient : onPurchasesUpdated : error");
            deferredProductId = "";
        }

    }

    /**
     * Queries owned subscription purchases and sorts matching ones into activeSub and pendingSub.
     * With no client yet, it initialises one instead, and the query then runs from
     * onBillingSetupFinished.
     */
    public void getActiveSubscriptions() {
        if (mBillingClient != null) {
            mBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                            // Any non-OK result leaves both lists and their LiveData untouched.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // The lists are cleared only when the store returns no purchases;
                                // otherwise matching purchases are added to whatever the lists
                                // already hold.
                                if (list.size() == 0) {
                                    activeSub.clear();
                                    pendingSub.clear();
                                }

                                // Each purchase is tested against every fetched id, so it is added
                                // once for each id its product string starts with.
                                for (Purchase purchase : list) {
                                    for (String skuName : skuToBeFetched) {
                                        // A product list such as [plan_a] prints with brackets,
                                        // which are stripped to plan_a before the prefix test;
                                        // with two products the result is "plan_a, plan_b",
                                        // matched only by its leading id.
                                        String subs = purchase.getSkus().toString();
                                        if (subs != null && !subs.isEmpty()) {
                                            if (subs.contains("[") && subs.contains("]")) {
                                                subs = subs.substring(1, subs.length() - 1);
                                            }
                                        }
                                        // This is a prefix test, not an equality test, so the id
                                        // plan_a would also match a purchase of plan_a_ft.
                                        if (subs.startsWith(skuName)) {
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                                // Not handled
                                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                                                // Only purchases that are both purchased and
                                                // acknowledged count as active.
                                                activeSub.add(purchase);
                                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                                // Purchased but unacknowledged purchases are kept
                                                // apart from active ones.
                                                pendingSub.add(purchase);
                                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                                // Not handled
                                            }
                                        }
                                    }
                                }
                                // Empty lists are never published, so observers keep their last
                                // value after the lists are cleared.
                                if (activeSub != null && activeSub.size() > 0) {
                                    activePurchases.setValue(activeSub);
                                }
                                if (pendingSub != null && pendingSub.size() > 0) {
                                    pendingPurchases.setValue(pendingSub);
                                }


                            }
                        }
                    }
            );
        } else {
            // A missing client is created and connected here, and the query is not retried in this
            // call.
            getmBillingClient();
        }
    }

    /**
     * Builds skuToBeFetched from the user's PAID plans, refreshes owned purchases against it, then
     * requests product details for those ids. With no client it only initialises one, and setup
     * later calls this method again.
     */
    public void fetchSubscriptions() {
        // Reaching past this check means getmBillingClient has run, so mUserProperty is set.
        if (mBillingClient == null) {
            getmBillingClient();
            return;
        }
        // Rebuilt from scratch on every call, so ids from plans that no longer exist are dropped.
        skuToBeFetched.clear();
        // Plan info comes from the cached user property, so results depend on that cache being
        // loaded before this call.
        List<SubscriptionDetailInfo> planInfoList = mUserProperty.getSubscriptionPlanInfoByPlanTypeList("PAID");
        for (SubscriptionDetailInfo info : planInfoList) {
            // In free-trial mode each store id gets the _ft suffix, for example plan_a becomes
            // plan_a_ft, and the plain id is not requested.
            if (mUserProperty.isFetchGoogleFTPlans() || mUserProperty.isFreeTrialActive()) {
                if (info.getmGoogleInAppPlanId() != null) {
                    // Plans without a store id are skipped in both modes.
                    skuToBeFetched.add(info.getmGoogleInAppPlanId() + "_ft");
                    Log.i(TAG, "fetchSubscriptions: " + "Google plan Id with FT is not null");
                }
                Log.i(TAG, "fetchSubscriptions: " + "Plan fetched with FT is NULL");
            } else {
                if (info.getmGoogleInAppPlanId() != null) {
                    skuToBeFetched.add(info.getmGoogleInAppPlanId());
                    Log.i(TAG, "fetchSubscriptions: " + "Plan fetched without FT is not NULL");
                } else {
                    Log.i(TAG, "fetchSubscriptions: " + "Plan fetched without FT is NULL");
                }

            }
        }
        // With no ids, neither the owned-purchase refresh nor the details query is issued.
        if (skuToBeFetched != null && skuToBeFetched.size() != 0) {
            // Runs after the id list is rebuilt because the owned-purchase callback filters
            // against skuToBeFetched.
            getActiveSubscriptions();
            // Either branch builds the same SUBS product query from skuToBeFetched and handles its
            // answer the same way.
            if (!mUserProperty.isFreeTrialActive()) {
                List<QueryProductDetailsParams.Product> list = new ArrayList<>();
                for (String skuName : skuToBeFetched) {
                    list.add( QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuName)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
                }
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();
                // On OK, the first returned product supplies the currency symbol and the
                // productDetails field, and the full list is posted for the plan screen.
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult result, @NonNull QueryProductDetailsResult productDetailsResult) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // Each link is checked so an empty or missing list leaves the earlier
                            // currency symbol in place.
                            if(productDetailsResult != null && productDetailsResult.getProductDetailsList() != null && productDetailsResult.getProductDetailsList().size() > 0 && productDetailsResult.getProductDetailsList().get(0) != null) {
                                productDetails = productDetailsResult.getProductDetailsList().get(0);
                                currencySymbol = PublicDefine.getSubscriptionCurrencySymbolFromProductDetails(productDetailsResult.getProductDetailsList().get(0));
                            }
                            // Posted even when the list is empty, so observers learn that no
                            // products were found.
                            availableSubscriptions.postValue(productDetailsResult.getProductDetailsList());

                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                            Log.d(TAG, "onSkuDetailsResponse: billing unavailable");
                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                            Log.d(TAG, "onSkuDetailsResponse: feature not supported");
                        } else {
                            Log.d(TAG, "onSkuDetailsResponse: " + "GoogleBillingClient : onPurchasesUpdated : error");
                        }
                    }
                });

            } else {
                // Same query as the branch above, built for the free-trial ids.
                List<QueryProductDetailsParams.Product> list = new ArrayList<>();
                for (String skuName : skuToBeFetched) {
                    list.add( QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuName)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
                }
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult result, @NonNull QueryProductDetailsResult productDetailsResult) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            if(productDetailsResult != null && productDetailsResult.getProductDetailsList() != null && productDetailsResult.getProductDetailsList().size() > 0 && productDetailsResult.getProductDetailsList().get(0) != null) {
                                productDetails = productDetailsResult.getProductDetailsList().get(0);
                                currencySymbol = PublicDefine.getSubscriptionCurrencySymbolFromProductDetails(productDetailsResult.getProductDetailsList().get(0));
                            }
                            availableSubscriptions.postValue(productDetailsResult.getProductDetailsList());

                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                            Log.d(TAG, "onSkuDetailsResponse: billing unavailable");
                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                            Log.d(TAG, "onSkuDetailsResponse: feature not supported");
                        } else {
                            Log.d(TAG, "onSkuDetailsResponse: " + "GoogleBillingClient : onPurchasesUpdated : error");
                        }
                    }
                });
            }
        }
    }

    /**
     * Only logs; no reconnect is started here, and the next getmBillingClient call sees the client
     * is not ready and starts a new connection.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected: billing client service disconnected, need to reconnect");
    }

    /**
     * Completes the connection started in getmBillingClient; on OK it records that billing is
     * usable and runs the three queries, and on any other code it only marks billing as
     * unavailable.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // All three queries run only after a successful setup, since each uses the connected
        // client.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            isBillingClientEnabled = true;
            getActiveSubscriptions();
            fetchSubscriptions();
            fetchSubscriptionHistory();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Log.d(TAG, "onBillingSetupFinished: billing unavailable");
            isBillingClientEnabled = false;
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            Log.d(TAG, "onBillingSetupFinished: feature not supported");
            isBillingClientEnabled = false;
        } else {
            Log.d(TAG, "onBillingSetupFinished: " + "GoogleBillingClient : onPurchasesUpdated : error");
            isBillingClientEnabled = false;

        }
    }

    /**
     * Chooses how to start the store purchase screen for the given product and offer. With no
     * active subscription it is a plain purchase; otherwise the first plan-migration entry decides
     * between an immediate upgrade, a deferred downgrade or a refusal message.
     */
    public void launchBillingFlow(Activity activity, ProductDetails productDetails, String offerToken) {
        // Local copy, because the _ft suffix may be stripped from it below before comparison.
        String planId = productDetails.getProductId();
        // No owned subscription means there is nothing to replace, so no update parameters are
        // set.
        if (activeSub == null || activeSub.size() == 0) {
            hubble_club_premium_billing_flowparams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .setOfferToken(offerToken)
                                            .build()))
                    .build();
            Log.d(TAG, "launchBillingFlow: regular Plan fetched");
            mBillingClient.launchBillingFlow(activity, hubble_club_premium_billing_flowparams);
            return;
        } else {
            // Migration rules come from the cached user property and describe which plans the
            // current one may move to.
            List<UserSubscriptionPlanMigrationInfo.UsersSubscriptionPlanInfo> planMigrationListPlan = mUserProperty.getPlanMigrationInfo();
            // Without any migration rules, a user who already subscribes gets only the setup error
            // message and no flow starts.
            if (planMigrationListPlan != null && planMigrationListPlan.size() > 0) {
                // Only the first migration entry is evaluated
                for (UserSubscriptionPlanMigrationInfo.UsersSubscriptionPlanInfo info : planMigrationListPlan) {
                    List<UserSubscriptionPlanMigrationInfo.PlanMigrationInfo> planList = info.getPlanMigrationInfoDetails();
                    for (UserSubscriptionPlanMigrationInfo.PlanMigrationInfo plan : planList) {
                        // Builds the plan key from a migration entry: the name plan-a with package
                        // code x, when x is missing from the remote config value, becomes
                        // plan_a_x.
                        String currentPlan = plan.getPlanMigrationInfoDetails().getMigrationPlanName().replaceAll("-", "_");
                        // contains is a substring test on the whole config string, so a package
                        // code found anywhere in it leaves the key without the suffix.
                        if (!mHubbleRemoteConfigUtil.getString("subscription_new_package_code").contains(plan.getPlanMigrationInfoDetails().getPackageCode())) {
                            currentPlan += "_" + plan.getPlanMigrationInfoDetails().getPackageCode();
                        }
                        // Free-trial ids are compared without their suffix, so plan_a_x_ft matches
                        // the key plan_a_x.
                        if (planId.contains("_ft")) {
                            planId = planId.replaceAll("_ft", "");
                        }
                        // The comparison ignores case, and only the first matching entry is acted
                        // on because every path inside returns or breaks.
                        if (currentPlan.equalsIgnoreCase(planId)) {
                            // The migration type now is handled as an upgrade that replaces the
                            // latest active purchase at once.
                            if (plan.getPlanMigrationInfoDetails().getMigrationType().equalsIgnoreCase("now")) { // Upgrade the sub
                                Log.d(TAG, "launchBillingFlow: Upgrade sub");
                                // During a free trial the old subscription is replaced without
                                // proration; outside it the full price is charged straight away.
                                if (mUserProperty.isFreeTrialActive() && activeSub != null && activeSub.size() > 0) {
                                    // Replaces the token of the last element in activeSub, the
                                    // most recently added active purchase.
                                    hubble_club_premium_billing_flowparams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(
                                                    ImmutableList.of(
                                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                    .setProductDetails(productDetails)
                                                                    .setOfferToken(offerToken)
                                                                    .build()))
                                            .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                    .setOldPurchaseToken(activeSub.get(activeSub.size() - 1).getPurchaseToken())
                                                    .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION)
                                                    .build())
                                            .build();
                                    Log.d(TAG, "launchBillingFlow: Plan fetched with FT active");
                                    mBillingClient.launchBillingFlow(activity, hubble_club_premium_billing_flowparams);
                                    return;
                                } else {
                                    // The list is re-checked before its last element is read, so
                                    // an empty list falls through to the retry message.
                                    if (activeSub != null && activeSub.size() > 0) {
                                        hubble_club_premium_billing_flowparams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(
                                                        ImmutableList.of(
                                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                        .setProductDetails(productDetails)
                                                                        .setOfferToken(offerToken)
                                                                        .build()))
                                                .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                        .setOldPurchaseToken(activeSub.get(activeSub.size() - 1).getPurchaseToken())
                                                        .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE)
                                                        .build())
                                                .build();
                                        mBillingClient.launchBillingFlow(activity, hubble_club_premium_billing_flowparams);
                                        return;
                                    }
                                }
                                // Reached only when activeSub is empty at this point; owned
                                // purchases are re-queried so a later attempt sees the current
                                // state.
                                subscriptionAlreadyOwned.postValue(context.getString(R.string.something_went_wrong_try_again));
                                getActiveSubscriptions();
                                return;
                            } else if (plan.getPlanMigrationInfoDetails().getMigrationType().equalsIgnoreCase("renewal")) { // Downgrade the sub
                                Log.d(TAG, "launchBillingFlow: downgrade sub");
                                // Downgrades are refused during a free trial and no flow is
                                // started.
                                if (mUserProperty.isFreeTrialActive()) {
                                    Log.d(TAG, "launchBillingFlow: FT Active downgrade case");
                                    subscriptionAlreadyOwned.postValue(context.getString(R.string.cannot_downgrade_plan_in_FT));
                                    return;
                                } else {
                                    if (activeSub != null && activeSub.size() > 0) {
                                        // Saved before launch so onPurchasesUpdated can report the
                                        // downgrade with this product id and old token once the
                                        // store answers.
                                        deferredProductId = productDetails.getProductId();
                                        deferredPurchaseToken = activeSub.get(activeSub.size() - 1).getPurchaseToken();


                                        // DEFERRED replacement means the new plan takes over at
                                        // the old plan's renewal rather than straight away.
                                        hubble_club_premium_billing_flowparams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(
                                                        ImmutableList.of(
                                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                        .setProductDetails(productDetails)
                                                                        .setOfferToken(offerToken)
                                                                        .build()))
                                                .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                        .setOldPurchaseToken(activeSub.get(activeSub.size() - 1).getPurchaseToken())
                                                        .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED)
                                                        .build())
                                                .build();
                                        // The result arrives in onPurchasesUpdated, which sees
                                        // deferredProductId set and posts subscriptionDowngraded.
                                        mBillingClient.launchBillingFlow(activity, hubble_club_premium_billing_flowparams);
                                        return;
                                    } else {
                                        subscriptionAlreadyOwned.postValue(context.getString(R.string.something_went_wrong_try_again));
                                        getActiveSubscriptions();
                                        return;
                                    }
                                }
                            }
                            // Any other migration type cannot be applied
                            break;
                        }
                    }
                    // Reached when no migration entry matched the product or the matched type was
                    // neither now nor renewal.
                    Log.d(TAG, "launchBillingFlow: cannot change to plan");
                    subscriptionAlreadyOwned.postValue(context.getString(R.string.cannot_change_to_this_plan));
                    return;
                }
            } else {
                // With no migration rules, the failure is reported through the same event as other
                // refusals.
                subscriptionAlreadyOwned.postValue(context.getString(R.string.setup_error));
            }
        }
    }

    /**
     * Returns null until a successful details query has posted, and because postValue is
     * asynchronous the value can lag just after a post.
     */
    public List<ProductDetails> getAvailableSubscriptions() {
        return availableSubscriptions.getValue();
    }

    /**
     * Returns the shared list itself, which the owned-purchase callback keeps changing.
     */
    public List<Purchase> getActiveSub() {
        return activeSub;
    }

    /**
     * Calls the client without a null check, so it must run only after getmBillingClient has
     * created one. It queries owned subscriptions and keeps only the first purchase returned.
     */
    public void fetchSubscriptionHistory() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(
                            @NonNull BillingResult billingResult,
                            @NonNull List<Purchase> purchasesList) {
                        // Cleared before the response code is checked, so a failed query leaves
                        // the records empty when the store returns no purchases.
                        purchaseHistoryRecords.clear();
                        if (purchasesList != null) {
                            // Only the first purchase is recorded
                            Iterator<Purchase> iterator = purchasesList.iterator();
                            // Only one iteration step, so at most one purchase is stored.
                            if (iterator.hasNext()) {
                                Purchase purchase = iterator.next();
                                purchaseHistoryRecords.add(purchase);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Returns the shared list, refreshed by each fetchSubscriptionHistory response.
     */
    public List<Purchase> getPurchaseHistoryRecords() {
        return purchaseHistoryRecords;
    }

    /**
     * False until setup has succeeded, and false again after any failed setup.
     */
    public boolean isBillingClientEnabled() {
        return isBillingClientEnabled;
    }

    /**
     * A context set here is kept and not replaced by the application context in getmBillingClient.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the default symbol until a product details response has supplied one.
     */
    public  String getCurrencySymbol() {
        return currencySymbol;
    }
}
