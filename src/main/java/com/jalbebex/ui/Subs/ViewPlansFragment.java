/*
 * Shows one of three subscription tiers at a time and lets the user pick one to buy or to claim a
 * family camera offer with. A tab choice goes to updatePlans, which records selectedPlanName,
 * recolours the card, looks up yearly and monthly prices in the billing product lists and refills
 * the feature list through updatePlanFeatures. The plan lists come from an activity-scoped
 * SubscriptionViewModel and are pushed back into updatePlans by observers whenever they change.
 * getUserSubscription must run before the select button is tapped, because the button's checks
 * read the pending, active and free-trial flags it sets.
 */
package com.jalbebex.ui.Subs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.hubble.database.UserPlan;

import com.android.billingclient.api.ProductDetails;
import com.syvalia.R;
import com.google.android.material.tabs.TabLayout;
import com.jalbebex.HubbleApplication;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.subscription.SubscriptionDetailInfo;
import com.calrizo.syvalia.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPlansFragment extends BaseFragment {

    private static final String TAG = "ViewPlansFragment";

    /**
     * View references below are bound in onCreateView and are valid only while the fragment's view
     * exists.
     */
    ConstraintLayout selectedPlanLayout;
    RecyclerView planFeaturesRecyclerview;
    TabLayout planTabLayout;
    TextView comparePlan,selectPlan,planPrompt,planPriceDetails,standardFeatures;
    SubscriptionViewModel mSubscriptionViewModel;

    /**
     * Shared billing helper; its activeSub list and availableSubscriptions LiveData drive the
     * purchase checks and the view model's product list.
     */
    GoogleBillingClient mGoogleBillingClient;

    /**
     * Start as empty lists in onCreate and are later replaced by whatever the view model's
     * LiveData holds, which may be null; every reader checks for null and size.
     */
    List<ProductDetails> mMonthlyAvailableProducts;
    List<ProductDetails> mYearlyAvailableProducts;

    /**
     * Same list instance the adapter renders; updatePlanFeatures mutates it in place, so it must
     * not be reassigned after the adapter is built.
     */
    List<PlansSummaryDataItem> plansSummaryDataItemList;

    ComparePlanAdapter comparePlanAdapter;

    ConstraintLayout mRootLayout, famcamOfferLayout;
    /**
     * Holds the capitalised tier last applied by updatePlans ("Select", "Essentials" or "Lite"),
     * and is used to match product ids and to tell the activity which plan was chosen.
     */
    String selectedPlanName = "";
    TextView famcamOfferDescription;
    UserProperty mUserProperty;
    ImageView ivBanner;
    /**
     * Last family camera offer price matched in setFamCamOfferPrices; "0" means the offer is free.
     */
    String famCamOfferPrice="0";
    /**
     * Set only to true, by getUserSubscription, from the plan states in the user's profile;
     * nothing in this class resets them.
     */
    boolean isPlanPending = false;
    boolean isPlanActive = false;
    boolean isFreeTrialActive =false;

    public ViewPlansFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists are created here so that the first updatePlans call in onCreateView, which runs
        // before onViewCreated reads the view model, finds empty lists instead of null.
        mGoogleBillingClient = GoogleBillingClient.getInstance();
        mMonthlyAvailableProducts = new ArrayList<>();
        mYearlyAvailableProducts = new ArrayList<>();

    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment ViewPlansFragment.
     */

    public static ViewPlansFragment newInstance() {
        return new ViewPlansFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_view_plans, null);

        mGoogleBillingClient.getmBillingClient();

        comparePlan = (TextView) view.findViewById(R.id.tv_compare);
        selectPlan = (TextView) view.findViewById(R.id.tv_select);
        planPrompt = (TextView) view.findViewById(R.id.tv_plan_prompt);
        planPriceDetails = (TextView) view.findViewById(R.id.tv_price_details);
        planTabLayout = (TabLayout) view.findViewById(R.id.plans_tab_layout);
        planFeaturesRecyclerview = (RecyclerView) view.findViewById(R.id.features_recyclerview);
        standardFeatures = (TextView) view.findViewById(R.id.tv_standard_features);
        selectedPlanLayout = (ConstraintLayout) view.findViewById(R.id.selectedplan_constraint_layout);
        mRootLayout = (ConstraintLayout) view.findViewById(R.id.view_plans_root_layout);
        famcamOfferLayout = (ConstraintLayout) view.findViewById(R.id.famcam_offer_card);
        famcamOfferDescription = (TextView) view.findViewById(R.id.description);
        ivBanner = (ImageView) view.findViewById(R.id.iv_banner);

        // Tab positions 0, 1 and 2 are Select, Essentials and Lite; setScrollPosition below relies
        // on this order.
        planTabLayout.addTab(planTabLayout.newTab().setText(getString(R.string.select_plan)));
        planTabLayout.addTab(planTabLayout.newTab().setText(getString(R.string.essentials_plan)));
        planTabLayout.addTab(planTabLayout.newTab().setText(getString(R.string.lite_plan)));

        // Scoped to the activity, so the selected product set here is seen by the other plan
        // fragments the activity switches to.
        mSubscriptionViewModel = new ViewModelProvider(getActivity()).get(SubscriptionViewModel.class);
        mUserProperty = UserProperty.getInstance();

        isFamCamOfferAvailable();

        // The observer is registered before the current value is pushed, so later billing updates
        // keep reaching the view model after this one-off copy.
        observeAvailableSubscriptions();
        mSubscriptionViewModel.setAvailableSubscriptions(mGoogleBillingClient.getAvailableSubscriptions());
        plansSummaryDataItemList = new ArrayList<>();

        // The adapter is built before any updatePlans call, because updatePlanFeatures notifies
        // it.
        comparePlanAdapter = new ComparePlanAdapter(requireContext(),plansSummaryDataItemList);
        planFeaturesRecyclerview.setAdapter(comparePlanAdapter);

        // Runs before the initial plan is chosen so the button text and status flags are ready
        // before any click.
        getUserSubscription();

        // checking for already selected plan.
        if(mSubscriptionViewModel.getSelectedSkuDetail()!=null)
        {
            ProductDetails productDetails =  mSubscriptionViewModel.getSelectedSkuDetail();
            // Picks the starting tier from the product already stored in the view model, checked
            // in the order lite, essentials, select; a product id such as one containing
            // "essentials" moves the indicator to tab 1 and applies that tier. An id matching none
            // of them leaves the tabs and selectedPlanName untouched.
            if(productDetails.getProductId().contains("lite".toLowerCase()))
            {
                planTabLayout.setScrollPosition(2,0,true);
                updatePlans("lite",true);

            }
            else if (productDetails.getProductId().contains("essentials".toLowerCase()))
            {
                planTabLayout.setScrollPosition(1,0,true);
                updatePlans("essentials",true);
            }
            else if (productDetails.getProductId().contains("select".toLowerCase()))
            {
                planTabLayout.setScrollPosition(0,0,true);
                updatePlans("select",true);
            }
        }else {
            // With no product stored yet, the Select tier is the default.
            planTabLayout.setScrollPosition(0,0,true);
            updatePlans("select",true);

        }
        //tab listener
        planTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabSelected: "+ tab.getPosition());
                // Matches on the tab label, ignoring case, so it only reacts when the string
                // resources read Select, Essentials or Lite.
                if(tab.getText().toString().equalsIgnoreCase("select"))
                {
                    updatePlans("select",false);

                }else if (tab.getText().toString().equalsIgnoreCase("Essentials"))
                {
                    updatePlans("essentials",false);

                }
                else if (tab.getText().toString().equalsIgnoreCase("Lite"))
                {
                    updatePlans("lite",false);

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabUnselected: ");

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabReselected: ");
                // setScrollPosition only moves the indicator, so the tab TabLayout considers
                // selected can differ from the one shown; the first added tab is selected by
                // default. If the screen opened on Lite and the user taps Select, this arrives as
                // a reselect, and since selectedPlanName is "Lite" the Select tier is applied.
                // Tapping the tier already shown does nothing.
                if(!selectedPlanName.equalsIgnoreCase("select")
                        && tab.getText().toString().equalsIgnoreCase("select"))
                {
                    updatePlans("select",false);

                } else if (!selectedPlanName.equalsIgnoreCase("essentials")
                        && tab.getText().toString().equalsIgnoreCase("Essentials")) {
                    updatePlans("essentials",false);

                } else if (!selectedPlanName.equalsIgnoreCase("lite")
                        && tab.getText().toString().equalsIgnoreCase("Lite")) {
                    updatePlans("lite",false);
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        planFeaturesRecyclerview.setLayoutManager(linearLayoutManager);
        planFeaturesRecyclerview.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        // The string resource holds HTML markup, rendered here instead of shown as raw tags.
        standardFeatures.setText(Html.fromHtml(getString(R.string.standard_features)));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getting Monthly Plans List
        mMonthlyAvailableProducts = mSubscriptionViewModel.getMonthlySubscriptions().getValue();
        mYearlyAvailableProducts = mSubscriptionViewModel.getYearlySubscriptions().getValue();

        // The checks run in this order and only the first match acts: an active plan bought
        // through Apple, a pending plan, a free user whose Google account already has a
        // subscription, an active plan with no subscription on this Google account. Only when none
        // apply does it go on to choose a product and continue.
        selectPlan.setOnClickListener(v -> {
            // active plan was purchased through Apple
            if(mUserProperty.getSubscriptionSource()!=null && mUserProperty.getSubscriptionSource()
                    .equalsIgnoreCase("apple") && isPlanActive){

                PublicDefine.showSnackBar(requireContext(),true,mRootLayout,
                        getResources().getString(R.string.upgrade_from_itunes),null,null);
            }
            // checking if the plan is in buffer
            else if (isPlanPending) {
                PublicDefine.showSnackBar(requireContext(),true,mRootLayout,
                        getResources().getString(R.string.already_have_a_pending_plan),null,null);
            }
            // checking if a plan was already bought from the same Google account
            else if ((mUserProperty.isFreePlan() && !mUserProperty.isFreeTrialActive() ) && (mGoogleBillingClient.activeSub!=null && mGoogleBillingClient.activeSub.size()> 0) ){
                mGoogleBillingClient.getmBillingClient();
                PublicDefine.showSnackBar(requireContext(),true,mRootLayout,
                        getResources().getString(R.string.already_have_a_plan_from_same_google_account),null,null);

            }
            // checking if the plan is bought from different Google account
            else if ((isPlanActive) && ((mGoogleBillingClient.activeSub==null || mGoogleBillingClient.activeSub.size()==0) ) ){
                mGoogleBillingClient.getmBillingClient();
                 PublicDefine.showSnackBar(requireContext(),true,mRootLayout,
                        getResources().getString(R.string.plan_already_bought_from_different_google_account),null,null);

            }else {
                //fetching selected plan from yearly plan list
                if(mGoogleBillingClient.getAvailableSubscriptions()!=null && mGoogleBillingClient.getAvailableSubscriptions().size()!=0){
                    // Stores the first yearly product whose id contains the lower-cased tier, e.g.
                    // "Essentials" matches any id containing "essentials"; if none matches, the
                    // view model keeps its earlier selection.
                    if(mYearlyAvailableProducts!=null && mYearlyAvailableProducts.size()>0){
                        for(ProductDetails productDetails: mYearlyAvailableProducts){
                            if(productDetails.getProductId().contains(selectedPlanName.toLowerCase()))
                            {
                                mSubscriptionViewModel.setSelectedSkuDetail(productDetails);
                                break;
                            }
                        }
                    }

                }else{
                    // When no products are available, the message is shown but the switch to the
                    // next fragment below still runs.
                    PublicDefine.showSnackBar(requireContext(),true,mRootLayout,
                            getResources().getString(R.string.something_went_wrong_try_again),null,null);
                    mGoogleBillingClient.getmBillingClient();

                }

                // moving to next fragment
                if (getActivity() != null)
                    ((ViewPlansActivity) getActivity()).switchToSelectPlanFragment(selectedPlanName);
            }

        });

        comparePlan.setOnClickListener(v -> {

                if (getActivity() != null)
                    ((ViewPlansActivity) getActivity()).switchToComparePlanFragment();

        });
        // Observers are attached here, after the lists are read, and each re-applies the current
        // tier whenever a list changes.
        observeMonthlyPlansList();
        observeYearlyPlansList();
        Log.d(TAG, "onViewCreated: isFtActive = "+ UserProperty.getInstance().isFetchGoogleFTPlans() );
    }

    /**
     * Fills the feature list of the selected plan.
     * @param subscriptionDetailInfo details of the selected plan
     * @param onCreate whether called while the view is created
     * @param selectedPlan lower-case name of the selected plan
     */
    public void updatePlanFeatures(SubscriptionDetailInfo subscriptionDetailInfo, boolean onCreate, String selectedPlan) {
        if (subscriptionDetailInfo != null) {
            plansSummaryDataItemList.clear();

            // Rows are added in a fixed order: cloud storage days, camera count, then Smartzone
            // and the video sleep diary only when the plan has them.
            plansSummaryDataItemList.add(new PlansSummaryDataItem(String.valueOf(subscriptionDetailInfo.getCloudStorageDays()), getString(R.string.days_cloud_storage), R.drawable.ic_plans_cloud_recording, getString(R.string.cloud_recording_desc, String.valueOf(subscriptionDetailInfo.getCloudStorageDays())), 35, false));
            // A maximum of 0 or 1 device shows "1" with the singular description; 4 devices would
            // show "4" with the plural one.
            if (subscriptionDetailInfo.getMaxDevices() <= 1) {
                plansSummaryDataItemList.add(new PlansSummaryDataItem("1", getString(R.string.cameras_to_add), R.drawable.ic_plans_cameras_to_add, getString(R.string.camera_1_desc,"1"), 35, false));
            } else {
                plansSummaryDataItemList.add(new PlansSummaryDataItem(String.valueOf(subscriptionDetailInfo.getMaxDevices()), getString(R.string.cameras_to_add), R.drawable.ic_plans_cameras_to_add, getString(R.string.camera_desc,String.valueOf(subscriptionDetailInfo.getMaxDevices())), 35, false));
            }
            if (subscriptionDetailInfo.isSmartZone()) {
                plansSummaryDataItemList.add(new PlansSummaryDataItem("Smartzone*", getString(R.string.plans_motion_detection), R.drawable.ic_plans_smartzone, getString(R.string.smartzone_desc), 35, false));
            }
            if (subscriptionDetailInfo.isVideoAnalytics()) {
                plansSummaryDataItemList.add(new PlansSummaryDataItem(getString(R.string.baby_video_sleep_diary), " ", R.drawable.ic_plans_video_sleep_diary, getString(R.string.video_sleep_diary_desc), 35, false));
            }

            // The lower-case tier name passed to the adapter must match the names the adapter
            // expects.
            comparePlanAdapter.setSelectedPlanName(selectedPlan);
            // A full refresh is needed because the list is rebuilt from scratch, and a tier with
            // fewer features leaves fewer rows. A null detail leaves the previous tier's rows on
            // screen.
            comparePlanAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Update Plan feature based on selected plan.
     * @param planName name of the selected plan
     * @param onCreate whether called while the view is created
     */
    public void updatePlans(String planName,boolean onCreate){
        SubscriptionDetailInfo subscriptionDetailInfo =null;
        // Normalises the name to one leading capital, e.g. "essentials" becomes "Essentials" and
        // "LITE" becomes "Lite". An empty name, which selectedPlanName stays at until a plan is
        // applied, changes nothing on screen.
        if (planName.isEmpty()) {
            return;
        }
        // For "Essentials" this gives "Essentials"; the three branches below then compare it
        // case-insensitively, and a name matching none of them still reaches updatePlanFeatures
        // with a null detail, which changes nothing.
        planName = planName.substring(0,1).toUpperCase() + planName.substring(1).toLowerCase();

        if(planName.equalsIgnoreCase("select"))
        {
            String monthlyPrice= "";
            String yearlyPrice= "";
            // getting plan details from user profile
            if (UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList()!=null &&UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().size()>=3)
                 subscriptionDetailInfo = UserProperty.getInstance().getMonthlySubscriptionDetailsInfo(planName);

            setFamCamOfferPrices(subscriptionDetailInfo);
            selectedPlanName = "Select";
            // setting plan specific color for selected card
            selectedPlanLayout.setBackgroundColor(requireContext().getColor(R.color.select_plan));
            // updating prices monthly and yearly, based on selected plan.
            if(mMonthlyAvailableProducts!=null && mMonthlyAvailableProducts.size()>0){
                for(ProductDetails productDetails: mMonthlyAvailableProducts){
                    if(productDetails.getProductId().contains("select".toLowerCase()))
                    {
                        monthlyPrice = PublicDefine.getPriceFromProductDetails(productDetails,true);
                        break;
                    }
                }
            }
            if(mYearlyAvailableProducts!=null && mYearlyAvailableProducts.size()>0){
                for(ProductDetails productDetails: mYearlyAvailableProducts){
                    if(productDetails.getProductId().contains("select".toLowerCase()))
                    {
                        yearlyPrice = PublicDefine.getPriceFromProductDetails(productDetails,false);
                        break;
                    }
                }
            }
            // The format string takes the yearly price first, then the monthly one.
            planPriceDetails.setText(getString(R.string.plan_price_yearly_monthly,yearlyPrice,monthlyPrice));
            planPrompt.setText(getString(R.string.best_value));
            planPrompt.setVisibility(View.VISIBLE);
            comparePlan.setBackground(getResources().getDrawable(R.drawable.rounded_corner_select_plan));
        }
        else if (planName.equalsIgnoreCase("essentials"))
        {

            String monthlyPrice= "";
            String yearlyPrice= "";
            // getting plan details from user profile
            if (UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList()!=null &&UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().size()>=3) {
                subscriptionDetailInfo = UserProperty.getInstance().getMonthlySubscriptionDetailsInfo(planName);
            }
            setFamCamOfferPrices(subscriptionDetailInfo);
            selectedPlanName = "Essentials";
            // setting plan specific color for selected card
            selectedPlanLayout.setBackgroundColor(requireContext().getColor(R.color.essentials_plan));
            // updating prices monthly and yearly, based on selected plan.
            if(mMonthlyAvailableProducts!=null && mMonthlyAvailableProducts.size()>0){
                for(ProductDetails productDetails: mMonthlyAvailableProducts){
                    if(productDetails.getProductId().contains("essentials".toLowerCase()))
                    {
                        monthlyPrice = PublicDefine.getPriceFromProductDetails(productDetails,true);
                        break;
                    }
                }
            }
            if(mYearlyAvailableProducts!=null && mYearlyAvailableProducts.size()>0){
                for(ProductDetails productDetails: mYearlyAvailableProducts){
                    if(productDetails.getProductId().contains("essentials".toLowerCase()))
                    {
                        yearlyPrice = PublicDefine.getPriceFromProductDetails(productDetails,false);
                        break;
                    }
                }
            }
            planPriceDetails.setText(getString(R.string.plan_price_yearly_monthly,yearlyPrice,monthlyPrice));
            planPrompt.setText(getString(R.string.most_popular));
            planPrompt.setVisibility(View.VISIBLE);
            comparePlan.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
        }
        else if (planName.equalsIgnoreCase("lite"))
        {
            String monthlyPrice= "";
            String yearlyPrice= "";
            // getting plan details from user profile
            if (UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList()!=null &&UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().size()>=3)
                subscriptionDetailInfo = UserProperty.getInstance().getMonthlySubscriptionDetailsInfo(planName);

            setFamCamOfferPrices(subscriptionDetailInfo);
            selectedPlanName = "Lite";
            // setting plan specific color for selected card
            selectedPlanLayout.setBackgroundColor(requireContext().getColor(R.color.lite_plan));
            // updating prices monthly and yearly, based on selected plan.
            if(mMonthlyAvailableProducts!=null && mMonthlyAvailableProducts.size()>0){
                for(ProductDetails productDetails: mMonthlyAvailableProducts){
                    if(productDetails.getProductId().contains("lite".toLowerCase()))
                    {
                        monthlyPrice = PublicDefine.getPriceFromProductDetails(productDetails,true);
                        break;
                    }
                }
            }
            if(mYearlyAvailableProducts!=null && mYearlyAvailableProducts.size()>0){
                for(ProductDetails productDetails: mYearlyAvailableProducts){
                    if(productDetails.getProductId().contains("lite".toLowerCase()))
                    {
                        yearlyPrice = PublicDefine.getPriceFromProductDetails(productDetails,false);
                        break;
                    }
                }
            }
            planPriceDetails.setText(getString(R.string.plan_price_yearly_monthly,yearlyPrice,monthlyPrice));

            planPrompt.setVisibility(View.GONE);
            comparePlan.setBackground(getResources().getDrawable(R.drawable.rounded_corner_lite_plan));
        }


        // Called for every branch so that the feature list follows the tier shown on the card.
        updatePlanFeatures(subscriptionDetailInfo,onCreate,planName.toLowerCase());

    }

    /**
     * Observer to fetch the Monthly plans list from viewModel layer.
     */
    public void observeMonthlyPlansList(){
        // Bound to the view lifecycle, so updates stop when the view is destroyed. LiveData also
        // delivers its current value on attach, which re-applies the tier once at start-up.
        mSubscriptionViewModel.getMonthlySubscriptions().observe(getViewLifecycleOwner(), productDetailsList -> {
            // adding monthly plan details to local list.
            mMonthlyAvailableProducts = productDetailsList;
            // updating plan price based on selected plan
            updatePlans(selectedPlanName,false);
        } );
    }

    /**
     * Observer to fetch the yearly plans list from viewModel layer.
     */
    public void observeYearlyPlansList(){
        mSubscriptionViewModel.getYearlySubscriptions().observe(getViewLifecycleOwner(), productDetailsList -> {
            // adding yearly plan details to local list.
            mYearlyAvailableProducts = productDetailsList;
            // updating plan price based on selected plan
            updatePlans(selectedPlanName,false);
        });
    }

    /**
     * Observer to fetch availableSubscriptions from GoogleBillingClient class
     */
    public void observeAvailableSubscriptions(){
        // Forwards each new product list from the billing helper into the shared view model, which
        // feeds the monthly and yearly lists observed above.
        mGoogleBillingClient.availableSubscriptions.observe(getViewLifecycleOwner(), productDetails -> {
            mSubscriptionViewModel.setAvailableSubscriptions(productDetails);
        });
    }

    /**
     * checking if any plans already subscribed
     */
    public void getUserSubscription(){
        // A plan in "freeTrial" state sets both isPlanActive and isFreeTrialActive, and turns the
        // button into a change-plan action. The active and pending checks are case-sensitive, but
        // the free-trial one is not, so "FREETRIAL" sets only isFreeTrialActive.
        List<UserPlan> userPlanList =    UserProperty.getInstance().getUserPlanList();
        if (userPlanList!= null && userPlanList.size()>0){
            for(UserPlan userPlan : userPlanList){
                if ("pending".equals(userPlan.getState()))
                {
                    isPlanPending = true;
                }
                if ("active".equals(userPlan.getState()) || "freeTrial".equals(userPlan.getState()))  {
                    isPlanActive = true;
                    selectPlan.setText(getResources().getString(R.string.change_plan));
                }
                if ("freeTrial".equalsIgnoreCase(userPlan.getState())) {
                    isFreeTrialActive = true;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
       // Re-reads the singleton reference each time the fragment starts.
       mUserProperty = UserProperty.getInstance();
    }

    /**
     * The offer card appears only for flagged users on the free plan with no running free trial;
     * otherwise the banner is shown and the card is made INVISIBLE, so it still takes up its space
     * in the layout.
     */
    public void isFamCamOfferAvailable(){

        if(mUserProperty.isFamCamOfferAvailable() && mUserProperty.isFreePlan() && !mUserProperty.isFreeTrialActive()){
            famcamOfferLayout.setVisibility(View.VISIBLE);
            ivBanner.setVisibility(View.GONE);
        }else {
            famcamOfferLayout.setVisibility(View.INVISIBLE);
            ivBanner.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each call replaces the card's click listener, so tapping the card reports the plan id of the
     * tier last applied.
     */
    public void setFamCamOfferPrices(SubscriptionDetailInfo subscriptionDetailInfo){

        if(subscriptionDetailInfo!=null){
            famcamOfferLayout.setOnClickListener(view -> {
                onFamCamOfferClicked(subscriptionDetailInfo.getPlanId());
            });

            if(mUserProperty.getFamCamPricesDataList()!=null && mUserProperty.getFamCamPricesDataList().size()>0)
            {
                for (FamCamPricesData famCamPricesData: mUserProperty.getFamCamPricesDataList()){
                    // An offer entry matches when its plan name equals the plan id, ignoring case,
                    // or is contained in it, case-sensitively. The loop does not stop at the first
                    // hit, so the last matching entry sets the price and text. With no match, the
                    // description from the previous tier stays.
                    if(famCamPricesData!=null && famCamPricesData.getPlanName() !=null &&
                            !famCamPricesData.getPlanName().isEmpty() && famCamPricesData.getPrice()!=null &&
                            !famCamPricesData.getPrice().isEmpty() && (famCamPricesData.getPlanName().equalsIgnoreCase(subscriptionDetailInfo.getPlanId()) || subscriptionDetailInfo.getPlanId().contains(famCamPricesData.getPlanName()))){
                        famCamOfferPrice = famCamPricesData.getPrice();
                        // A price of "0" shows the free wording. Any other price is prefixed with
                        // the billing currency symbol, e.g. "9.99" becomes the symbol followed by
                        // 9.99. The plan label is preferred over the offer entry's plan name.
                        if (famCamOfferPrice.equalsIgnoreCase("0"))
                            famcamOfferDescription.setText(Html.fromHtml(getString(R.string.fam_cam_offer_desc,
                                    getString(R.string.free),subscriptionDetailInfo.getPlanLabel()!=null?subscriptionDetailInfo.getPlanLabel():famCamPricesData.getPlanName())));
                        else
                            famcamOfferDescription.setText(Html.fromHtml(getString(R.string.fam_cam_offer_desc,
                                    mGoogleBillingClient.getCurrencySymbol()+famCamOfferPrice,subscriptionDetailInfo.getPlanLabel()!=null?subscriptionDetailInfo.getPlanLabel():famCamPricesData.getPlanName())));
                    }
                }
            }
        }

    }

    public void onFamCamOfferClicked(String planName){
        // Logs the offer view with the clicked plan id, but the dialog's button then continues
        // with selectedPlanName, not this argument.
        HubbleApplication.getAnalyticsManager().logEventWithSource("viewOffer","famcam",planName);
        showFamCamOfferDialog(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() != null)
                    ((ViewPlansActivity) getActivity()).famCamOfferSwitchToSelectPlanFragment(selectedPlanName);
            }
        },mGoogleBillingClient.getCurrencySymbol(),mUserProperty);
    }

    /**
     * displays fam cam offer popup dialog
     * @param context context used to build the dialog
     * @param listener called when the "get it" button is clicked
     * @param currencySymbol currency symbol shown before the prices
     * @param userProperty source of plan and offer price data
     */
    public static void showFamCamOfferDialog(Context context, View.OnClickListener listener, String currencySymbol, UserProperty userProperty) {

        // Static so it can be called without this fragment, using only the given context, currency
        // symbol and profile data.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View moveToMonitorViewClass = inflater.inflate(R.layout.dialog_limited_time_offer_famcam, null, false);
        dialog.setView(moveToMonitorViewClass);

        TextView tvupgradeToAnnual, tvGetFamCamOfferSelect, tvGetFamCamOfferEssentials, tvGetFamCamOfferLite, tvFamCamMonitorDesc, tvGetItButton;
        ImageView famcamOfferClose;

        tvupgradeToAnnual = (TextView) moveToMonitorViewClass.findViewById(R.id.tv_upgrade_to_annual);
        tvGetFamCamOfferSelect = (TextView) moveToMonitorViewClass.findViewById(R.id.tv_getfamcam_select);
        tvGetFamCamOfferEssentials = (TextView) moveToMonitorViewClass.findViewById(R.id.tv_get_famcam_essentials);
        tvGetFamCamOfferLite = (TextView) moveToMonitorViewClass.findViewById(R.id.tv_get_famcam_lite);
        tvFamCamMonitorDesc = (TextView) moveToMonitorViewClass.findViewById(R.id.tv_famcam_monitor_desc);
        tvGetItButton = moveToMonitorViewClass.findViewById(R.id.get_it);
        famcamOfferClose = moveToMonitorViewClass.findViewById(R.id.close);

        // Created before the listeners below so that their lambdas can dismiss this instance.
        AlertDialog alertDialog = dialog.create();

        List<SubscriptionDetailInfo> subscriptionDetailInfoList = userProperty.getmMonthlySubscriptionDetailInfoList();
        if (subscriptionDetailInfoList != null && subscriptionDetailInfoList.size() > 0) {
            // The position in the monthly list, not the plan id, decides which dialog row receives
            // the text; only positions 0 to 2 are used, and a row with no matching offer entry
            // keeps its layout text.
            for (int i = 0; i < subscriptionDetailInfoList.size(); i++) {
                SubscriptionDetailInfo subscriptionDetailInfo = subscriptionDetailInfoList.get(i);

            if (subscriptionDetailInfo != null && userProperty.getFamCamPricesDataList()!=null && userProperty.getFamCamPricesDataList().size()>0)
            {
                for (FamCamPricesData famCamPricesData: userProperty.getFamCamPricesDataList()){
                    // Uses the same matching rule and free-versus-price wording as
                    // setFamCamOfferPrices. Since every matching entry is written, the last match
                    // for a position wins.
                    if(famCamPricesData!=null && famCamPricesData.getPlanName() !=null && !famCamPricesData.getPlanName().isEmpty() && famCamPricesData.getPrice()!=null && !famCamPricesData.getPrice().isEmpty() && (famCamPricesData.getPlanName().equalsIgnoreCase(subscriptionDetailInfo.getPlanId()) ||subscriptionDetailInfo.getPlanId().contains(famCamPricesData.getPlanName())))
                    {
                        if (i == 0) {
                            //lite plan
                            if (famCamPricesData.getPrice().equalsIgnoreCase("0"))
                                tvGetFamCamOfferLite.setText(Html.fromHtml(context.getString(R.string.get_famcam_for_free, subscriptionDetailInfo.getPlanLabel() != null ? subscriptionDetailInfo.getPlanLabel() : famCamPricesData.getPlanName())));
                            else
                                tvGetFamCamOfferLite.setText(Html.fromHtml(context.getString(R.string.plan_famcam_for, subscriptionDetailInfo.getPlanLabel() != null ? subscriptionDetailInfo.getPlanLabel() : famCamPricesData.getPlanName(), currencySymbol+famCamPricesData.getPrice())));
                        } else if (i == 1) {
                            //EssentialPlan
                            if (famCamPricesData.getPrice().equalsIgnoreCase("0"))
                                tvGetFamCamOfferEssentials.setText(Html.fromHtml(context.getString(R.string.get_famcam_for_free, subscriptionDetailInfo.getPlanLabel() != null ? subscriptionDetailInfo.getPlanLabel() : famCamPricesData.getPlanName())));
                            else
                                tvGetFamCamOfferEssentials.setText(Html.fromHtml(context.getString(R.string.plan_famcam_for, subscriptionDetailInfo.getPlanLabel() != null ? subscriptionDetailInfo.getPlanLabel() : famCamPricesData.getPlanName(), currencySymbol+famCamPricesData.getPrice())));
                        } else if (i == 2) {
                            //selectPlan
                            if (famCamPricesData.getPrice().equalsIgnoreCase("0"))
                                tvGetFamCamOfferSelect.setText(Html.fromHtml(context.getString(R.string.get_famcam_for_free, subscriptionDetailInfo.getPlanLabel() != null ? subscriptionDetailInfo.getPlanLabel() : famCamPricesData.getPlanName())));
                            else
                                tvGetFamCamOfferSelect.setText(Html.fromHtml(context.getString(R.string.plan_famcam_for, subscriptionDetailInfo.getPlanLabel() != null ? subscriptionDetailInfo.getPlanLabel() : famCamPricesData.getPlanName(), currencySymbol+famCamPricesData.getPrice())));
                        }

                    }

                }
            }

            }
        }

        tvFamCamMonitorDesc.setText(Html.fromHtml(context.getString(R.string.famcam_monitor_description)));
        tvupgradeToAnnual.setText(Html.fromHtml(context.getString(R.string.upgrade_to_annual_famcam)));

        dialog.setCancelable(true);

        // The dialog is dismissed before the caller's listener runs, so navigation starts with the
        // dialog already gone.
        tvGetItButton.setOnClickListener(v -> {
            alertDialog.dismiss();
            listener.onClick(v);
        });

        famcamOfferClose.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();
        if (alertDialog.getWindow() != null) {
            // Window background and size are set once the dialog is shown and its window exists.
            // The width is 90% of the screen, e.g. 1080 pixels wide gives 972, with the height
            // fitted to the content.
            alertDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable( R.drawable.rounded_corner));
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int displayWidth = (int) (displayMetrics.widthPixels * 0.90);

            alertDialog.getWindow().setLayout(displayWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        }
    }


}
