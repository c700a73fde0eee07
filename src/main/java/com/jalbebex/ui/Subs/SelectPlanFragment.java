/*
 * Lets the user choose monthly or yearly billing for one subscription tier, shows that tier's
 * features, price summary and free-trial wording, then starts a Google Play purchase and reports
 * the result to the backend. onCreate reads the arguments and singletons. onCreateView fills the
 * feature list and loads free-trial and plan-state flags into fields, which onViewCreated then
 * uses to build the product rows from the activity-scoped SubscriptionViewModel, or waits for them
 * through observerSubscriptions. The adapter calls back onPlanDurationSelected and
 * onOfferPlanChanged, and both redraw the price texts through handleBinding. The purchase button
 * runs launchBillingFlow, which either hands the fam cam offer to ManagePlanActivity or picks an
 * offer token, opens billing and observes the purchase, downgrade and already-owned results.
 */
package com.jalbebex.ui.Subs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.hubble.database.UserPlan;
import base.hubble.subscriptions.SubscriptionRequest;

import com.android.billingclient.api.ProductDetails;
import com.syvalia.R;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jalbebex.HubbleApplication;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.events.MessageEvent;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.subscription.ManagePlanActivity;
import com.jalbebex.subscription.SubscriptionDetailInfo;
import com.jalbebex.sync.BackgroundJobIntentService;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.calrizo.syvalia.ui.BaseFragment;
import com.calrizo.syvalia.ui.MainActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

public class SelectPlanFragment extends BaseFragment implements SelectPlanListener {
    /**
     * Log tag used by every Log call in this class.
     */
    private static String TAG = "SelectPlanFragment";
    TextView tryFree;
    RecyclerView selectPlanRecyclerView;
    TextView planName;
    RecyclerView featuresRecyclerView;
    PlansFeatureAdapter plansFeatureAdapter;
    SelectPlanAdapter selectPlanAdapter;
    TextView launchBillingFlow;
    /**
     * Feature rows shown in featuresRecyclerView. The same list instance is given to
     * PlansFeatureAdapter, so updatePlanFeatures clears and refills it in place.
     */
    List<PlansSummaryDataItem> plansSummaryDataItemList;
    private String mApikey;
    SubscriptionViewModel mSubscriptionViewModel;
    /**
     * Rows of the duration list. When both tiers match, index 0 is the monthly product and index 1
     * the yearly one. An offer row of type 2 with null ProductDetails may follow.
     * launchBillingFlow reads this list at the adapter's selected position.
     */
    List<SelectPlansAdapterData> productDetailsList;
    GoogleBillingClient mGoogleBillingClient;
    ConstraintLayout mRootLayout;
    LinearLayout mProgressBar;
    TextView tvFinalPrice,tvManageSubscription,tvPriceBreakup;
    ImageView progressImageView;
    TextView cancelAnytime;
    String selectedPlanName = "";
    /**
     * Boxed flag read from the arguments. When true, the purchase flow starts by itself once the
     * rows are built, and the flag is then cleared so it runs only once.
     */
    Boolean isUpgradePlanOffer = false;
    /**
     * Billing length in months: 12 means yearly and 1 means monthly. handleBinding,
     * isBuyingFamCamOffer and buyFamCamOfferPlan branch on whether it equals 12.
     */
    int planDuration = 12;    //in months
    //pending free trial days, 0 if there is no free trial
    int freeTrialStatus = 0;
    /**
     * Set by getUserSubscription from the cached plan list. They start false and are only ever set
     * to true, never back to false.
     */
    boolean isPlanPending = false, isPlanActive = false, isFreeTrialActive = false, isPlanCanceled = false;
    UserProperty userProperty;
    /**
     * Runs future callbacks by posting them to mainThreadHandler, so device-update results are
     * logged on the UI thread rather than the worker thread.
     */
    private Executor mResponsePoster;
    private Handler mainThreadHandler;
    //offer tags
    String mDiscountOfferTag = "", mFreeTrialOfferTag = "";
    //fam cam offer data
    String famCamOfferPrice = "",famCamOfferPriceWithCurrency = "", finalPriceWithOffer = "";
    /**
     * Becomes true only in onViewCreated, when the offer row is appended. handleBinding and
     * isBuyingFamCamOffer need it before they show or buy the offer.
     */
    boolean isFamCamOfferAvailable = false;
    /**
     * Starts from the arguments and is then changed by the adapter through onOfferPlanChanged.
     */
    boolean isFamCamOfferSelected = false;
    /**
     * Store-formatted prices with their currency, placed into the total and free-trial strings.
     */
    String monthlyFormattedPrice = "", yearlyFormattedPrice = "";
    /**
     * Prices in currency units, found by dividing the store's micros by 1,000,000. For example,
     * 59,990,000 micros gives 59.99.
     */
    float monthlyPrice = 0.0f, yearlyPrice = 0.0f;
    /**
     * Request code for ManagePlanActivity. onActivityResult matches it to spot a finished offer
     * purchase.
     */
    public static int FAM_CAM_OFFER_RECUCRLY_REQUEST_CODE = 1011;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler on the main looper. mResponsePoster uses it to bring callbacks back to the UI
        // thread.
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // Arguments are optional. Without them selectedPlanName stays empty and no tier branch in
        // onCreateView matches.
        if (getArguments() != null) {
            selectedPlanName = getArguments().getString("planName");
            isUpgradePlanOffer = getArguments().getBoolean("isUpgradePlanOffer", false);
            isFamCamOfferSelected = getArguments().getBoolean("isFamCamOfferSelected",false);
        }
        mGoogleBillingClient = GoogleBillingClient.getInstance();
        userProperty = UserProperty.getInstance();
        // Executor used when attaching callbacks to the device-update futures.
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainThreadHandler.post(command);
            }
        };
        // Portal token from the app config. It is sent with receipt validation and
        // pending-subscription requests.
        mApikey = HubbleApplication.AppConfig.getString("string_PortalToken", "");
    }

    /**
     * Creates the fragment with no arguments, so it has no tier name and no offer or upgrade
     * flags.
     */
    public static SelectPlanFragment newInstance() {
        return new SelectPlanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent, and the views below are looked up from that
        // root.
        View view = inflater.inflate(R.layout.fragment_select_plan, null);
        planName = view.findViewById(R.id.tv_plan_name);
        launchBillingFlow = view.findViewById(R.id.launch_billing_flow);
        tryFree = view.findViewById(R.id.tv_try_free);
        cancelAnytime = view.findViewById(R.id.tv_cancel_anytime);
        featuresRecyclerView = view.findViewById(R.id.features_recyclerview);
        selectPlanRecyclerView = view.findViewById(R.id.selectplan_recyclerview);
        mRootLayout = view.findViewById(R.id.root_layout_select_plan);
        mProgressBar = view.findViewById(R.id.progress_info_layout);
        progressImageView = view.findViewById(R.id.progress_image);
        tvFinalPrice = view.findViewById(R.id.final_price);
        tvPriceBreakup = view.findViewById(R.id.tv_price_breakup);
        tvManageSubscription = view.findViewById(R.id.tv_manage_subscription);
        // The list must exist before updatePlanFeatures below adds rows to it.
        plansSummaryDataItemList = new ArrayList<>();
        planName.setText(selectedPlanName);
        // The adapter is created here, before onViewCreated, because updatePlanFeatures calls
        // setFamCamOfferPrice, which writes the offer price into it.
        selectPlanAdapter = new SelectPlanAdapter(requireContext(), selectedPlanName, this);
        selectPlanAdapter.setOfferSelected(isFamCamOfferSelected);
        // The tier name sets the colours and the index into the monthly detail list: Select uses
        // 2, Essentials 1 and Lite 0. The list needs at least three entries. buyFamCamOfferPlan
        // uses the same index mapping.
        if (selectedPlanName.equalsIgnoreCase("Select")) {
            planName.setBackgroundColor(getResources().getColor(R.color.select_plan));
            launchBillingFlow.setBackground(getResources().getDrawable(R.drawable.rounded_corner_select_plan));
            if(UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList() != null
                && UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().size() >= 3) {
                updatePlanFeatures(UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().get(2), true);
            }
        } else if (selectedPlanName.equalsIgnoreCase("Essentials")) {
            planName.setBackgroundColor(getResources().getColor(R.color.essentials_plan));
            launchBillingFlow.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
            if (UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList() != null
                    && UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().size() >= 3) {
                updatePlanFeatures(UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().get(1), true);
            }
        } else if (selectedPlanName.equalsIgnoreCase("Lite")) {
            planName.setBackgroundColor(getResources().getColor(R.color.lite_plan));
            launchBillingFlow.setBackground(getResources().getDrawable(R.drawable.rounded_corner_lite_plan));
            if (UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList() != null
                    && UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().size() >= 3) {
                updatePlanFeatures(UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().get(0), true);
            }
        }
        // Order matters here. freeTrialStatus must be set before onViewCreated reads it.
        // getUserSubscription needs the launchBillingFlow view to exist, because it may relabel
        // it.
        checkForFreeTrial();
        getUserSubscription();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button and the upgrade auto-start both go through the same no-argument
        // launchBillingFlow.
        launchBillingFlow.setOnClickListener(view1 -> {
            launchBillingFlow();
        });

        // With pending trial days, the end date is today plus that many days. For example, 7
        // pending days shows the date one week from now, written with the full month name, day and
        // year.
        if (freeTrialStatus > 0) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, freeTrialStatus);
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, YYYY");
            String currentDateandTime = sdf.format(new Date(c.getTimeInMillis()));
            tvManageSubscription.setText(Html.fromHtml(getString(R.string.cancel_subscription_google_play, currentDateandTime)));
        } else {
            tvManageSubscription.setText(Html.fromHtml(getString(R.string.manage_subscription_google_play)));
        }
        // Makes the links inside the HTML text clickable.
        tvManageSubscription.setMovementMethod(LinkMovementMethod.getInstance());
        if (getActivity() != null) {
            // The view model is scoped to the host activity, so product lists loaded there are
            // visible to this fragment.
            mSubscriptionViewModel = new ViewModelProvider(requireActivity()).get(SubscriptionViewModel.class);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        selectPlanRecyclerView.setLayoutManager(linearLayoutManager);
        productDetailsList = new ArrayList<>();
        // If both product lists are already loaded, the rows are built now. Otherwise
        // observerSubscriptions builds them when the yearly list arrives.
        if (mSubscriptionViewModel.getMonthlySubscriptions().getValue() != null &&
                mSubscriptionViewModel.getYearlySubscriptions().getValue() != null) {

            // Takes the first monthly product whose ID contains the lowercase tier name, so "Lite"
            // matches any ID containing "lite". The pricing-phase helper is called with true here
            // and with false for the yearly product.
            for (ProductDetails productDetails : mSubscriptionViewModel.getMonthlySubscriptions().getValue()) {
                if (productDetails.getProductId().contains(selectedPlanName.toLowerCase())) {
                    ProductDetails.PricingPhase pricingPhase = PublicDefine.getPricingPhaseFromProductDetail(productDetails, true);
                    monthlyPrice = pricingPhase.getPriceAmountMicros() / 1000000f;
                    monthlyFormattedPrice = pricingPhase.getFormattedPrice();
                    SelectPlansAdapterData selectPlansAdapterData = new SelectPlansAdapterData(productDetails, 1);
                    productDetailsList.add(selectPlansAdapterData);
                    break;
                }
            }
            for (ProductDetails productDetails : mSubscriptionViewModel.getYearlySubscriptions().getValue()) {
                if (productDetails.getProductId().contains(selectedPlanName.toLowerCase())) {
                    // When the remote-config flag hideAnnualPlanForFT is on and trial days remain,
                    // the loop stops before adding a yearly row, so the list holds only the
                    // monthly product.
                    if (HubbleRemoteConfigUtil.getInstance().getBoolean("hideAnnualPlanForFT") && freeTrialStatus > 0) {
                        break;
                    }
                    ProductDetails.PricingPhase pricingPhase = PublicDefine.getPricingPhaseFromProductDetail(productDetails,false);
                    yearlyPrice = pricingPhase.getPriceAmountMicros() / 1000000f;
                    yearlyFormattedPrice = pricingPhase.getFormattedPrice();
                    SelectPlansAdapterData selectPlansAdapterData = new SelectPlansAdapterData(productDetails, 1);
                    productDetailsList.add(selectPlansAdapterData);
                    break;
                }
            }

            //add offer fam cam Data
            if (productDetailsList != null && productDetailsList.size() > 0 && UserProperty.getInstance().isFamCamOfferAvailable()
                    && UserProperty.getInstance().isFreePlan() && !UserProperty.getInstance().isFreeTrialActive()) {
                isFamCamOfferAvailable = true;
                SelectPlansAdapterData selectPlansOfferAdapterData = new SelectPlansAdapterData(null, 2);
                productDetailsList.add(selectPlansOfferAdapterData);
            }
            // Sets the default duration. With the annual plan hidden, row 0 (monthly) is selected
            // explicitly. Otherwise duration 12 is set and the adapter keeps its own selection.
            // Both paths redraw the prices through onPlanDurationSelected, after the prices above
            // are filled in.
            if (HubbleRemoteConfigUtil.getInstance().getBoolean("hideAnnualPlanForFT") && freeTrialStatus > 0) {
                planDuration = 1;
                //select the monthly plan only
                selectPlanAdapter.itemSelected(0);
                onPlanDurationSelected(planDuration);
            } else {
                planDuration = 12;
                //select the yearly plan only
                onPlanDurationSelected(planDuration);
            }
            selectPlanAdapter.setProductDetailList(productDetailsList);
            selectPlanRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            selectPlanRecyclerView.setAdapter(selectPlanAdapter);
            selectPlanAdapter.notifyDataSetChanged();
            // For the upgrade offer, purchase starts as soon as the rows are bound.
            if(isUpgradePlanOffer){
                launchBillingFlow();
                isUpgradePlanOffer = false;
            }
        } else {
            observerSubscriptions();
        }
    }

    /**
     * Rebuilds the feature rows from one plan's details. When isUpdate is true, a new layout
     * manager and adapter are attached. When false, the existing plansFeatureAdapter is reused, so
     * it must already exist. onCreateView passes true.
     */
    public void updatePlanFeatures(SubscriptionDetailInfo planDetail, boolean isUpdate) {
        if (planDetail != null) {
            // Sets the offer price before building the rows. A plan that does not qualify stores
            // "-1", which handleBinding later parses.
            setFamCamOfferPrice(planDetail);
            plansSummaryDataItemList.clear();
            plansSummaryDataItemList.add(new PlansSummaryDataItem(String.valueOf(planDetail.getCloudStorageDays()), getString(R.string.days_cloud_storage), R.drawable.ic_plans_cloud_recording, "All your motion-activated video events stored in our secure cloud server for 30 days to view, save or download.", 0, false));
            // A device count of 1 or less, including 0, is shown as "1".
            if(planDetail.getMaxDevices() <=1) {
                plansSummaryDataItemList.add(new PlansSummaryDataItem("1", getString(R.string.cameras_to_add), R.drawable.ic_plans_cameras_to_add, "cameras to add is fun", 0, false));
            }else{
                plansSummaryDataItemList.add(new PlansSummaryDataItem(String.valueOf(planDetail.getMaxDevices()), getString(R.string.cameras_to_add), R.drawable.ic_plans_cameras_to_add, "cameras to add is fun", 0, false));
            }
            // The smart-zone and sleep-diary rows appear only when the plan has those features, so
            // the list holds two to four rows.
            if (planDetail.isSmartZone()) {
                plansSummaryDataItemList.add(new PlansSummaryDataItem("Smartzone*", getString(R.string.plans_motion_detection), R.drawable.ic_plans_smartzone, "Cloud recording" + "smart zone is fun",0,false));
            }
            if (planDetail.isVideoAnalytics()) {
                plansSummaryDataItemList.add(new PlansSummaryDataItem(getString(R.string.baby_video_sleep_diary), " ", R.drawable.ic_plans_video_sleep_diary, "video sleep diary is fun", 0,false));
            }
            if (isUpdate) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                featuresRecyclerView.setLayoutManager(linearLayoutManager);
                featuresRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                plansFeatureAdapter = new PlansFeatureAdapter(requireContext(), plansSummaryDataItemList);
                featuresRecyclerView.setAdapter(plansFeatureAdapter);
            }
            plansFeatureAdapter.setSelectedPlanName(selectedPlanName);
            plansFeatureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Without product rows there is nothing to buy, so only an error snackbar is shown.
     */
    public void launchBillingFlow() {
        if(productDetailsList == null || productDetailsList.size() == 0){
            PublicDefine.showSnackBar(requireContext(), true, mRootLayout, getString(R.string.something_went_wrong_try_again), null, null);
            return;
        }
        // With the yearly duration and the offer row selected, purchase goes to ManagePlanActivity
        // instead of the Play billing flow.
        if (isBuyingFamCamOffer()) {
            buyFamCamOfferPlan();
            Log.d(TAG, "launchBillingFlow: famcam offer bought");
        } else {
            // The adapter's selected position indexes productDetailsList. If it points at the
            // offer row, skuDetails is null and the profile-sync error at the end is shown
            // instead.
            int selectedItem = selectPlanAdapter.getItemSelected();
            mSubscriptionViewModel.setSelectedSkuDetail(productDetailsList.get(selectedItem).getProductDetails());
            //here process the buying start
            ProductDetails skuDetails = productDetailsList.get(selectedItem).getProductDetails();
            if(skuDetails != null) {
                // Users with a cancelled plan or cancelled trial are stopped before any offer
                // lookup.
                if (isPlanCanceled) {
                    PublicDefine.showSnackBar(requireContext(), true, mRootLayout, getResources().getString(R.string.cancelled_plan_cannot_be_purchased), null, null);
                    return;
                }
                String productID = skuDetails.getProductId();
                boolean isOfferPresent = false;
                String discountOfferEventName = null;
                String discountOfferEventMessage = "";
                // For free-plan users without an active trial, row 0 searches the monthly offer
                // tags and other rows search the yearly tags. The first tag whose plan name is a
                // prefix of the product ID wins. Its offer tag is kept in a field so the dialog
                // buttons can reuse it.
                if (UserProperty.getInstance().getInAppOffers() != null && UserProperty.getInstance().isFreePlan() && !UserProperty.getInstance().isFreeTrialActive()) {
                    if (selectedItem == 0) {
                        if (UserProperty.getInstance().getInAppOffers() != null
                                && UserProperty.getInstance().getInAppOffers().getMonthlyOfferEnabled() != null
                                && UserProperty.getInstance().getInAppOffers().getMonthlyOfferEnabled()
                                && UserProperty.getInstance().getInAppOffers().getMonthlyPlanOfferTag() != null
                                && UserProperty.getInstance().getInAppOffers().getMonthlyPlanOfferTag().size() > 0) {
                            for (InAppOffers.PlanTags planTag : UserProperty.getInstance().getInAppOffers().getMonthlyPlanOfferTag()) {
                                if (planTag.getPlanName() != null && !planTag.getPlanName().isEmpty() &&
                                        productID.startsWith(planTag.getPlanName())) {
                                    isOfferPresent = true;
                                    mDiscountOfferTag = planTag.getOfferTag();
                                    break;
                                }
                            }
                        }
                    } else {
                        if (UserProperty.getInstance().getInAppOffers() != null
                                && UserProperty.getInstance().getInAppOffers().getYearlyOfferEnabled() != null
                                && UserProperty.getInstance().getInAppOffers().getYearlyOfferEnabled()
                                && UserProperty.getInstance().getInAppOffers().getYearlyPlanOfferTag() != null
                                && UserProperty.getInstance().getInAppOffers().getYearlyPlanOfferTag().size() > 0) {
                            for (InAppOffers.PlanTags planTag : UserProperty.getInstance().getInAppOffers().getYearlyPlanOfferTag()) {
                                if (planTag.getPlanName() != null && !planTag.getPlanName().isEmpty() &&
                                        productID.startsWith(planTag.getPlanName())) {
                                    isOfferPresent = true;
                                    mDiscountOfferTag = planTag.getOfferTag();
                                    break;
                                }
                            }
                        }
                    }
                    // The free-trial tag and the discount event name and message are read even
                    // when no discount matched. They feed the token lookup and the dialog.
                    mFreeTrialOfferTag = UserProperty.getInstance().getInAppOffers().getFreeTrialTag();
                    discountOfferEventName = UserProperty.getInstance().getInAppOffers().getDiscountEventName();
                    discountOfferEventMessage = UserProperty.getInstance().getInAppOffers().getDiscountEventMessage();
                } else if (UserProperty.getInstance().getInAppOffers() != null && !UserProperty.getInstance().isFreePlan() &&
                        UserProperty.getInstance().getInAppOffers() != null && UserProperty.getInstance().getInAppOffers().getMonthlyUpgradeOfferEnabled() != null && UserProperty.getInstance().getInAppOffers().getMonthlyUpgradeOfferEnabled()
                        && UserProperty.getInstance().getInAppOffers().getMonthlyUpgradeOfferTag() != null && UserProperty.getInstance().getInAppOffers().getMonthlyUpgradeOfferTag().size() > 0
                        && !UserProperty.getInstance().getUserPlan().contains("annual")
                        && selectedItem == 1) {
                    //check if current plan is monthly and want to purchase yearly plan
                    for (InAppOffers.PlanTags planTag : UserProperty.getInstance().getInAppOffers().getMonthlyUpgradeOfferTag()) {
                        // Upgrade branch: a paid user whose plan ID lacks "annual" and who
                        // selected row 1 is matched against the monthly-upgrade tags with the same
                        // prefix rule.
                        if (planTag.getPlanName() != null && !planTag.getPlanName().isEmpty() &&
                                productID.startsWith(planTag.getPlanName())) {
                            isOfferPresent = true;
                            mDiscountOfferTag = planTag.getOfferTag();
                            break;
                        }
                    }
                }
                // When the product has offers and Google free-trial plans are enabled, a matched
                // discount opens a dialog to choose between the trial and the discount. Without a
                // match, the free-trial token is used. Otherwise the discount token is used, or a
                // null tag, which gives the first base-plan token.
                if (skuDetails.getSubscriptionOfferDetails() != null && UserProperty.getInstance().isFetchGoogleFTPlans()) {
                    if (isOfferPresent && mDiscountOfferTag != null && !mDiscountOfferTag.isEmpty()) {
                        //show the dialogue for selection of disount offer or FreeTrial
                        String positiveActionText = requireContext().getString(R.string.try_free_trial_instead, freeTrialStatus);
                        String negativeActionText = requireContext().getString(R.string.get_the_discount);
                        showOfferDialog(discountOfferEventName, discountOfferEventMessage, positiveActionText, negativeActionText, skuDetails);
                    } else {
                        String tag = getDiscountOfferToken(skuDetails, mFreeTrialOfferTag);
                        launchBillingFlow(skuDetails, tag);
                    }
                } else {
                    if (isOfferPresent && mDiscountOfferTag != null && !mDiscountOfferTag.isEmpty()) {
                        String tag = getDiscountOfferToken(skuDetails, mDiscountOfferTag);
                        launchBillingFlow(skuDetails, tag);
                    } else {
                        String tag = getDiscountOfferToken(skuDetails, null);
                        launchBillingFlow(skuDetails, tag);
                    }
                }

                // A non-null purchase list is a new purchase and is validated with the backend. A
                // null value is handled as an upgrade. The progress spinner shows until the
                // outcome is known.
                mGoogleBillingClient.purchaseUpdated.observe(getViewLifecycleOwner(), purchases -> {
                    Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.image_rotate);
                    mProgressBar.setVisibility(View.VISIBLE);
                    progressImageView.startAnimation(animation);
                    if (purchases != null) {
                        SubscriptionRequest request = new SubscriptionRequest();
                        // Uses the first product of the first purchase. If its string form is
                        // bracketed, the brackets are removed, so "[abc]" becomes "abc".
                        String product_id = purchases.get(0).getProducts().get(0).toString();
                        if(product_id.contains("[") && product_id.contains("]")) {
                            //it means 'product' is a list
                            product_id = product_id.substring(1, product_id.length() - 1);
                        }
                        request.setProductId(product_id);
                        request.setToken(purchases.get(0).getPurchaseToken());
                        request.setPackageName(purchases.get(0).getPackageName());
                        // Validation returns LiveData. A non-null user plan means success, and
                        // null means failure.
                        mSubscriptionViewModel.validateReceipt(mApikey, request).observe(getViewLifecycleOwner(), userPlans -> {
                            if (userPlans != null) {
                                mProgressBar.setVisibility(View.GONE);
                                progressImageView.clearAnimation();
                                Log.d(TAG, "launchBillingFlow: userplaninfo =" + userPlans);
                                mGoogleBillingClient.getActiveSubscriptions();
                                // Updates the cached plan ID and free-trial flag from the server's
                                // answer, so later screens see the new plan.
                                if (userPlans.getPlanId() != null) {
                                    UserProperty.getInstance().setUserPlan(userPlans.getPlanId());
                                }
                                if(userPlans.getState() != null) {
                                    UserProperty.getInstance().setFreeTrialActive(userPlans.getState().equalsIgnoreCase("freeTrial"));
                                }

                                // The device list is refreshed on a new thread, and its result is
                                // logged through mResponsePoster on the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "Reload camera list ...");
                                        ListenableFuture<?> lastUpdatedDevice = DeviceSingleton
                                                .getInstance().update(false);
                                        Futures.addCallback(lastUpdatedDevice, new FutureCallback<Object>() {
                                            @Override
                                            public void onSuccess(Object status) {
                                                Log.d(TAG, "Update device " + status);
                                            }

                                            @Override
                                            public void onFailure(Throwable t) {
                                            }
                                        }, mResponsePoster);
                                    }
                                }).start();
                                // After success, the plan-configuration job is queued, a
                                // MessageEvent with code 1010 and TRUE is posted, and migration
                                // info is fetched. Then a toast is shown and MainActivity is
                                // started.
                                Intent intent = new Intent(requireContext(), BackgroundJobIntentService.class);
                                intent.setAction("com.BackgrounJobIntentService.configure_plan");
                                BackgroundJobIntentService.enqueueWork(requireContext(), intent);
                                EventBus.getDefault().post(
                                        new MessageEvent(1010, Boolean.TRUE));
                                Util.fetchMigrationPlanInfo(requireContext(), true);
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.congratulations_subscription), Toast.LENGTH_SHORT).show();
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                            } else {
                                mProgressBar.setVisibility(View.GONE);
                                progressImageView.clearAnimation();
                                Log.i(TAG, "launchBillingFlow: validate receipt error");
                                PublicDefine.showSnackBar(requireContext(), true, mRootLayout, getString(R.string.something_went_wrong_contact_customer_care), null, null);
                            }
                        });
                    } else {
                        // Null purchases take the upgrade path: the subscription is fetched again,
                        // a toast is shown and the host activity closes.
                        Log.d(TAG, "launchBillingFlow: Upgraded sub");
                        mGoogleBillingClient.getmBillingClient();
                        Util.fetchUserSubscription(requireContext(), true);
                        mProgressBar.setVisibility(View.GONE);
                        progressImageView.clearAnimation();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.subscription_upgraded), Toast.LENGTH_SHORT).show();
                        }
                        getActivity().finish();
                    }
                });

                // For a downgrade, the backend creates a pending subscription. For each returned
                // plan in state "active", the cache is updated, devices and plan config are
                // refreshed, and the activity closes. A null or empty answer shows a snackbar
                // instead.
                mGoogleBillingClient.subscriptionDowngraded.observe(getViewLifecycleOwner(), request -> {
                    Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.image_rotate);
                    mProgressBar.setVisibility(View.VISIBLE);
                    progressImageView.startAnimation(animation);
                    SubscriptionRequest subscriptionRequest = new SubscriptionRequest();
                    subscriptionRequest.setProductId(request.getProductId());
                    subscriptionRequest.setToken(request.getToken());
                    subscriptionRequest.setPackageName(request.getPackageName());
                    mSubscriptionViewModel.createPendingSubscription(mApikey, subscriptionRequest).observe(getViewLifecycleOwner(), userPlans -> {
                        if (userPlans != null && userPlans.size() > 0) {
                            for( UserPlan plan: userPlans){
                                if(plan.getState().equalsIgnoreCase("active")) {
                                    Log.d(TAG, "launchBillingFlow: creatependingSub observer");
                                    Log.d(TAG, "launchBillingFlow: userplaninfo =" + userPlans);
                                    mGoogleBillingClient.getActiveSubscriptions();
                                    UserProperty.getInstance().setUserPlan(plan.getPlanId());
                                    Util.fetchMigrationPlanInfo(requireContext(), true);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "Reload camera list ...");
                                            ListenableFuture<?> lastUpdatedDevice = DeviceSingleton
                                                    .getInstance().update(false);
                                            Futures.addCallback(lastUpdatedDevice, new FutureCallback<Object>() {
                                                @Override
                                                public void onSuccess(Object status) {
                                                    Log.d(TAG, "Update device " + status);
                                                }

                                                @Override
                                                public void onFailure(Throwable t) {
                                                    Log.d(TAG, "onFailure: Update device error");
                                                }
                                            }, mResponsePoster);
                                        }
                                    }).start();

                                    Intent intent = new Intent(requireContext(), BackgroundJobIntentService.class);
                                    intent.setAction("com.BackgrounJobIntentService.configure_plan");
                                    BackgroundJobIntentService.enqueueWork(requireContext(), intent);
                                    EventBus.getDefault().post(
                                            new MessageEvent(1010, Boolean.TRUE));
                                    mProgressBar.setVisibility(View.GONE);
                                    progressImageView.clearAnimation();
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.subscription_downgraded), Toast.LENGTH_SHORT).show();
                                    }
                                    getActivity().finish();
                                }
                            }
                        } else {
                            mProgressBar.setVisibility(View.GONE);
                            progressImageView.clearAnimation();
                            Log.d(TAG, "launchBillingFlow: creatependingsub error");
                            PublicDefine.showSnackBar(requireContext(), true, mRootLayout, getString(R.string.something_went_wrong_contact_customer_care), null, null);
                        }
                    });
                });

                // When the store reports the product as already owned, its message is shown as a
                // snackbar.
                mGoogleBillingClient.subscriptionAlreadyOwned.observe(getViewLifecycleOwner(), message -> {
                    PublicDefine.showSnackBar(requireContext(), true, mRootLayout, message, null, null);
                });
            }else{
                PublicDefine.showSnackBar(requireContext(), true, mRootLayout, getResources().getString(R.string.profile_sync_error), null, null);
            }
        }
    }


    /**
     * Sets freeTrialStatus to the device profile's pending trial days. This happens only for
     * free-plan users with Google trial plans enabled, no purchase history, a trial present and a
     * trial device with a profile. In every other case it is 0.
     */
    public void checkForFreeTrial(){
        if(UserProperty.getInstance().isFreePlan() && UserProperty.getInstance().isFetchGoogleFTPlans()
            && (mGoogleBillingClient.getPurchaseHistoryRecords() ==null || mGoogleBillingClient.getPurchaseHistoryRecords().size() == 0)){
            if(UserProperty.getInstance().isFreeTrailPresent() && UserProperty.getInstance().getFreeTrialDevice() != null
                    && UserProperty.getInstance().getFreeTrialDevice().getProfile() != null
                    && (mGoogleBillingClient.getPurchaseHistoryRecords() == null || mGoogleBillingClient.getPurchaseHistoryRecords().size() == 0)){
                freeTrialStatus = UserProperty.getInstance().getFreeTrialDevice().getProfile().getPendingFreeTrialDays();
            }else{
                freeTrialStatus = 0;
            }
        }else{
            freeTrialStatus = 0;
        }
    }

    /**
     * Scans every cached plan and combines their states into the flags. One active or trial plan
     * relabels the button to "change plan". The state matches are case-sensitive, except the
     * freeTrial check used for isFreeTrialActive.
     */
    public void getUserSubscription() {
        List<UserPlan> userPlans = UserProperty.getInstance().getUserPlanList();
        if(userPlans != null && userPlans.size() > 0) {
            for (UserPlan plan : userPlans) {
                if ("pending".equals(plan.getState())) {
                    isPlanPending = true;
                }
                if ("active".equals(plan.getState()) || "freeTrial".equals(plan.getState())) {
                    isPlanActive = true;
                    launchBillingFlow.setText(getResources().getString(R.string.change_plan));
                }
                if ("freeTrial".equalsIgnoreCase(plan.getState())) {
                    isFreeTrialActive = true;
                }
                if ("canceled".equals(plan.getState()) || "ft_cancelled".equals(plan.getState())) {
                    isPlanCanceled = true;
                }
            }
        }
    }

    /**
     * Returns the offer token for the wanted tag. A tagged offer with an ID whose tags contain the
     * tag, ignoring case, overwrites any earlier token. Otherwise the first base plan (tags
     * non-null, ID null) is used. With a null tag, only base plans qualify. For example, offers
     * [base, trial "ft", discount "disc"] with tag "disc" give the discount token, and with tag
     * "x" they give the base token. No match at all returns null.
     */
    private String getDiscountOfferToken(ProductDetails skuDetails, String mDiscountOfferTag) {
        String offerToken = null;
        if (skuDetails != null && skuDetails.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails offerDetails : skuDetails.getSubscriptionOfferDetails()) {
                if (offerDetails.getOfferTags() != null && !offerDetails.getOfferTags().isEmpty()
                        && offerDetails.getOfferId() != null && mDiscountOfferTag != null) {
                    for (String offerTag : offerDetails.getOfferTags()) {
                        if (offerTag.equalsIgnoreCase(mDiscountOfferTag)) {
                            offerToken = offerDetails.getOfferToken();
                            break;
                        }
                    }
                }else if(offerDetails.getOfferTags() != null && offerDetails.getOfferId() == null
                    && offerToken == null){
                    offerToken = offerDetails.getOfferToken();
                }
            }
        }
        return offerToken;
    }

    /**
     * Hands the product and possibly-null offer token to GoogleBillingClient with the host
     * activity.
     */
    private void launchBillingFlow(ProductDetails productDetails, String tag) {
        mGoogleBillingClient.launchBillingFlow(requireActivity(), productDetails, tag);
    }


    /**
     * This function is to show the dialog as instructed, with the actions of positive and negative button.
     *
     * @param title          title for the dialog
     * @param message        message to be shown on body for the dialog
     * @param positiveButton title for positive button
     * @param negativeButton title for negative button
     * @param skuDetails     sku details of the active product
     */
    public void showOfferDialog(String title, String message, String positiveButton, String negativeButton, ProductDetails skuDetails) {
        // Shows nothing when the fragment is no longer attached to a context.
        if (getContext() == null) return;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.custom_dialog_offer_layout, null);
            alertDialog.setView(view);
            alertDialog.setCancelable(false);
            // The title view is hidden when no title is given. A null message or null button text
            // leaves the layout's default text.
            if (title != null) {
                ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
                ((TextView) view.findViewById(R.id.dialog_title)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) view.findViewById(R.id.dialog_title)).setVisibility(View.GONE);
            }
            if (message != null)
                ((TextView) view.findViewById(R.id.alert_message)).setText(message);
            if (positiveButton != null)
                ((TextView) view.findViewById(R.id.positive_action_button)).setText(positiveButton);
            if (negativeButton != null)
                ((TextView) view.findViewById(R.id.negative_action_button)).setText(negativeButton);
            AlertDialog dialog = alertDialog.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            ((TextView) view.findViewById(R.id.positive_action_button)).setOnClickListener(v -> {
                dialog.dismiss();
                String tag = getDiscountOfferToken(skuDetails, mFreeTrialOfferTag);
                launchBillingFlow(skuDetails, tag);
            });

            ((TextView) view.findViewById(R.id.negative_action_button)).setOnClickListener(v -> {
                dialog.dismiss();
                String tag = getDiscountOfferToken(skuDetails, mDiscountOfferTag);
                launchBillingFlow(skuDetails, tag);
            });

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rounded_dialog_corner));
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                // The dialog is 85 percent of the screen width. For example, 1080 px gives 918 px.
                int width = (int) (displayMetrics.widthPixels * 0.85);

                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

    }

    /**
     * Fallback when the product lists were not ready in onViewCreated. Each time the yearly list
     * changes to non-empty, matching products are appended to the rows. Unlike onViewCreated, it
     * sets no price fields and adds no offer row.
     */
    public void observerSubscriptions() {
        mSubscriptionViewModel.getYearlySubscriptions().observe(getViewLifecycleOwner(), new Observer<List<ProductDetails>>() {
            @Override
            public void onChanged(List<ProductDetails> productDetails) {
                if (productDetails != null && productDetails.size() > 0) {
                    if (mSubscriptionViewModel.getMonthlySubscriptions().getValue() != null &&
                            mSubscriptionViewModel.getYearlySubscriptions().getValue() != null) {
                        for (ProductDetails pDetails : mSubscriptionViewModel.getMonthlySubscriptions().getValue()) {
                            if (pDetails.getProductId().contains(selectedPlanName.toLowerCase())) {
                                SelectPlansAdapterData selectPlansAdapterData = new SelectPlansAdapterData(pDetails, 1);
                                productDetailsList.add(selectPlansAdapterData);
                                break;
                            }
                        }
                        for (ProductDetails pDetails : mSubscriptionViewModel.getYearlySubscriptions().getValue()) {
                            if (pDetails.getProductId().contains(selectedPlanName.toLowerCase())) {
                                SelectPlansAdapterData selectPlansAdapterData = new SelectPlansAdapterData(pDetails, 1);
                                productDetailsList.add(selectPlansAdapterData);
                                break;
                            }
                        }
                    }
                    selectPlanAdapter.setProductDetailList(productDetailsList);
                    selectPlanRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                    selectPlanRecyclerView.setAdapter(selectPlanAdapter);
                    // The adapter is marked for its first-time setup before redrawing. The
                    // duration then defaults to yearly, and the upgrade auto-start runs once.
                    selectPlanAdapter.setFirstTime();
                    selectPlanAdapter.notifyDataSetChanged();
                    planDuration = 12;
                    onPlanDurationSelected(planDuration);
                    if(isUpgradePlanOffer){
                        launchBillingFlow();
                        isUpgradePlanOffer = false;
                    }
                }
            }
        });
    }

    /**
     * Stores "-1" when there is no plan or the user does not qualify. Otherwise each price entry
     * whose plan name equals the plan ID, ignoring case, or appears inside it sets the price and
     * currency on the fields and adapter. Because the loop continues, the last matching entry
     * wins.
     */
    public void setFamCamOfferPrice(SubscriptionDetailInfo planDetail) {
       if(planDetail == null || !UserProperty.getInstance().isFamCamOfferAvailable() || !UserProperty.getInstance().isFreePlan() || UserProperty.getInstance().isFreeTrialActive()){
           famCamOfferPrice = "-1";
           return;
       }
        if (UserProperty.getInstance().getFamCamPricesDataList() != null && UserProperty.getInstance().getFamCamPricesDataList().size() > 0) {
                for (FamCamPricesData data : UserProperty.getInstance().getFamCamPricesDataList()) {
                    if (data != null && data.getPlanName() != null && !data.getPlanName().isEmpty() &&
                            data.getPrice() != null && !data.getPrice().isEmpty() && (data.getPlanName().equalsIgnoreCase(planDetail.getPlanId())
                                || planDetail.getPlanId().contains(data.getPlanName()))) {
                        famCamOfferPrice = data.getPrice();
                        famCamOfferPriceWithCurrency = mGoogleBillingClient.getCurrencySymbol() + data.getPrice();
                        selectPlanAdapter.setFamCamOfferPrice(data.getPrice());
                        selectPlanAdapter.setCurrencySymbol(mGoogleBillingClient.getCurrencySymbol());
                    }
                }
            }
    }

    @Override
    public void onPlanDurationSelected(int months) {
        planDuration = months;
        if (selectPlanAdapter != null) {
            selectPlanAdapter.getItemSelected();
            handleBinding(months == 12);
        }
    }

    @Override
    public void onOfferPlanChanged(Boolean offerSelection) {
        isFamCamOfferSelected = offerSelection;
        handleBinding(planDuration == 12);
    }

    /**
     * Redraws the price and trial texts. The summary shows only for yearly with the offer row
     * present and a price other than "0". For example, offer 19.99 plus yearly 59.99 sums to 79.98
     * after rounding to cents, shown as "pay now" with a breakdown. Without the offer selected,
     * only the yearly total is shown.
     */
    public void handleBinding(boolean isYearlyPlan){
        Float offerPrice = Float.parseFloat(famCamOfferPrice);
        if (isYearlyPlan && isFamCamOfferAvailable && !famCamOfferPrice.equalsIgnoreCase("0")) {

            Float finalPrice = offerPrice + yearlyPrice;
            finalPrice = Math.round(finalPrice * 100) / 100f;
            finalPriceWithOffer =  mGoogleBillingClient.getCurrencySymbol() + finalPrice;
            tvFinalPrice.setVisibility(View.VISIBLE);
            if(isFamCamOfferSelected){
                tvFinalPrice.setText(getString(R.string.pay_now,finalPriceWithOffer));
                tvPriceBreakup.setVisibility(View.VISIBLE);
                String formattedPrice = getString(R.string.one_time_offer_and_price,famCamOfferPriceWithCurrency,yearlyFormattedPrice);
                tvPriceBreakup.setText(formattedPrice);
            }else{
                String totalPrice = getString(R.string.total_price,yearlyFormattedPrice);
                tvFinalPrice.setText(totalPrice);
                tvPriceBreakup.setVisibility(View.GONE);
            }

        } else {
            tvFinalPrice.setVisibility(View.GONE);
            tvPriceBreakup.setVisibility(View.GONE);
        }



        // With trial days left, there are three cases. Offer selected at price "0" shows a
        // trial-not-included note. Offer not selected shows the trial length with the monthly or
        // yearly price. Offer selected at a non-zero price hides the trial text.
        if (freeTrialStatus > 0) {
            tryFree.setVisibility(View.VISIBLE);
            if (isFamCamOfferSelected && famCamOfferPrice.equalsIgnoreCase("0")) {
                tryFree.setText(Html.fromHtml(getString(R.string.ft_not_included_offer)));
                if(isPlanActive) {
                    launchBillingFlow.setText(getResources().getString(R.string.change_plan));
                }else {
                    launchBillingFlow.setText(getString(R.string.subscribe));
                }
            }else if(!isFamCamOfferSelected){
                launchBillingFlow.setText(getString(R.string.subscribe));
                if (isYearlyPlan) {
                    tryFree.setText(Html.fromHtml(getString(R.string.try_free_days_with_duration_price, freeTrialStatus
                            , yearlyFormattedPrice, getString(R.string.year))));
                } else {
                    tryFree.setText(Html.fromHtml(getString(R.string.try_free_days_with_duration_price, freeTrialStatus
                            , monthlyFormattedPrice, getString(R.string.month))));
                }
            }else{
                if (isPlanActive) {
                    launchBillingFlow.setText(getResources().getString(R.string.change_plan));
                } else {
                    launchBillingFlow.setText(getString(R.string.subscribe));
                }
                tryFree.setVisibility(View.GONE);
                tryFree.setText(getString(R.string.empty));
            }
        } else {
            tryFree.setVisibility(View.GONE);
        }
    }

    /*Checks whether the yearly plan with the fam cam offer is selected*/
    public boolean isBuyingFamCamOffer(){
        // The offer needs at least two rows, for example one product plus the offer row. It is
        // also bought only on the yearly duration.
        if (productDetailsList == null || productDetailsList.size() < 2) return false;
        return planDuration == 12 && isFamCamOfferAvailable && isFamCamOfferSelected;
    }

    /**
     * Maps the tier to the same index as onCreateView (Select 2, Essentials 1, Lite 0). Any other
     * name falls back to 0. Only the yearly duration does anything.
     */
    public void buyFamCamOfferPlan(){
        int planChoice = 0;
        if(selectedPlanName.equalsIgnoreCase("Select")){
            planChoice = 2;
        }else if(selectedPlanName.equalsIgnoreCase("Essentials")){
            planChoice = 1;
        }else if(selectedPlanName.equalsIgnoreCase("Lite")){
            planChoice = 0;
        }
        if(planDuration == 12){
            SubscriptionDetailInfo productInfo = null;
            // The yearly detail list must be long enough and hold a plan ID at that index.
            // Otherwise a retry snackbar is shown.
            if(UserProperty.getInstance().getYearlySubscriptionDetailInfoList() != null
                && UserProperty.getInstance().getYearlySubscriptionDetailInfoList().size() > planChoice
                && UserProperty.getInstance().getYearlySubscriptionDetailInfoList().get(planChoice)!= null
                && UserProperty.getInstance().getYearlySubscriptionDetailInfoList().get(planChoice).getPlanId() != null){
                productInfo = UserProperty.getInstance().getYearlySubscriptionDetailInfoList().get(planChoice);
            }
            if(productInfo == null){
                PublicDefine.showSnackBar(requireContext(), true, mRootLayout, getString(R.string.something_went_wrong_try_again), null, null);
            }else{
                // Logs the "acceptOffer" event with source "famcam" and the plan ID. It then opens
                // ManagePlanActivity in offer mode for a result.
                HubbleApplication.getAnalyticsManager().logEventWithSource("acceptOffer",
                        "famcam",productInfo.getPlanId());
                Intent intent = new Intent(getContext(), ManagePlanActivity.class);
                intent.putExtra("is_fam_cam_offer",true);
                intent.putExtra("offer_plan_name",productInfo.getPlanId());
                startActivityForResult(intent,FAM_CAM_OFFER_RECUCRLY_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the offer purchase opens MainActivity, through the activity
        // when it is attached, or through the fragment otherwise.
        if(requestCode == FAM_CAM_OFFER_RECUCRLY_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            if(getActivity() != null){
                getActivity().startActivity(new Intent(getActivity(),MainActivity.class));
            }else{
                startActivity(new Intent(getContext(),MainActivity.class));
            }
        }
    }
}
