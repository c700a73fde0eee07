/*
 * Builds a screen that compares three subscription tiers side by side and routes a tier choice to
 * the plan-selection step. Tier limits are read from the cached monthly subscription details, and
 * prices from the monthly and yearly product lists that the shared SubscriptionViewModel
 * publishes. Each time either list changes, updatePlanFeatures rebuilds a flat list of cells,
 * which a three-column grid lays out as one row per feature. getUserSubscription sets the pending
 * and active flags that isNavigateToSelectPlan checks before selectPlan stores a product and asks
 * the host activity to switch fragments.
 */
package com.jalbebex.ui.Subs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.hubble.database.UserPlan;

import com.android.billingclient.api.ProductDetails;
import com.syvalia.R;
import com.jalbebex.cache.UserProperty;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.subscription.SubscriptionDetailInfo;
import com.calrizo.syvalia.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ComparePlansFragment extends BaseFragment {

  GoogleBillingClient mGoogleBillingClient;
  UserProperty mUserProperty;
  RecyclerView comparePlanNameRecyclerView, comparePlanFeaturesRecyclerView;
  ComparePlanAdapter comparePlanAdapter;
  ComparePlanNameAdapter comparePlanNameAdapter;
  TextView tvselectPlanSelect, tvselectPlanEssentials, tvselectPlanLite;
  List<PlansSummaryDataItem> plansSummaryDataItemList;
  /**
   * Set to true by getUserSubscription when any cached plan is pending, and never reset within
   * this fragment; while true, isNavigateToSelectPlan refuses every tier choice.
   */
  boolean isPlanPending = false;
  /**
   * Set to true by getUserSubscription for an "active" or "freeTrial" plan. The navigation gate
   * reads it both to block plans bought through the "apple" source and to detect plans bought from
   * another Google account.
   */
  boolean isPlanActive = false;
  ConstraintLayout mRootLayout;
  SubscriptionViewModel mSubscriptionViewModel;
  /**
   * Latest product lists from the view model's LiveData; they stay null until the view model holds
   * a value, and updatePlanFeatures then leaves that period's prices as empty strings.
   */
  List<ProductDetails> mMonthlyAvailableProducts;
  List<ProductDetails> mYearlyAvailableProducts;
  boolean isFreeTrialActive = false;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mGoogleBillingClient = GoogleBillingClient.getInstance();
  }

  @SuppressLint("SetTextI18n")
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_compare_plans, null);
    comparePlanNameRecyclerView = view.findViewById(R.id.compare_plan_name_recycler_view);
    comparePlanFeaturesRecyclerView = view.findViewById(R.id.compare_plan_features_recycler_view);
    tvselectPlanSelect = view.findViewById(R.id.tv_select_select);
    tvselectPlanEssentials = view.findViewById(R.id.tv_select_essentials);
    tvselectPlanLite = view.findViewById(R.id.tv_select_lite);
    mRootLayout = view.findViewById(R.id.compare_plans_root_layout);

    mUserProperty = UserProperty.getInstance();
    mGoogleBillingClient = GoogleBillingClient.getInstance();
    // The view model is scoped to the activity, so the product lists and the selected product are
    // shared with the other fragments of the same activity.
    mSubscriptionViewModel = new ViewModelProvider(getActivity()).get(SubscriptionViewModel.class);

    // Observers only deliver while the view lifecycle is at least started, so their first callback
    // comes after the list below exists and after onViewCreated has set up the grid.
    observeMonthlyPlansList();
    observeYearlyPlansList();

    plansSummaryDataItemList = new ArrayList<>();
    // Must run after the select TextViews are found above, because an active or free-trial plan
    // rewrites their labels.
    getUserSubscription();
    return view;

  }

  @Override
  public void onStart() {
    super.onStart();
    mUserProperty = UserProperty.getInstance();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The cell list holds three cells per row, so each cell normally takes one of three spans.
    GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);

    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // Section header rows span the full width
        if (position > 5) {
          if (position % 4 == 2) {
            return 3;
          }
        }
        return 1;
      }
    });
    comparePlanFeaturesRecyclerView.setLayoutManager(layoutManager);
    comparePlanFeaturesRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    // At this point the product fields are normally still null, so this first build has blank
    // prices; the observers rebuild it once their values are delivered.
    updatePlanFeatures();
    updatePlanName();

    // Reads the current LiveData values directly so that selectPlan has the yearly products even
    // before an observer callback runs; getValue returns null if nothing has been posted.
    mMonthlyAvailableProducts = mSubscriptionViewModel.getMonthlySubscriptions().getValue();
    mYearlyAvailableProducts = mSubscriptionViewModel.getYearlySubscriptions().getValue();


    // Each label passes the lowercase tier key that selectPlan matches as a substring of yearly
    // product ids.
    tvselectPlanSelect.setOnClickListener(v -> {
      selectPlan("select");
    });
    tvselectPlanLite.setOnClickListener(v -> {
      selectPlan("lite");
    });
    tvselectPlanEssentials.setOnClickListener(v -> {
      selectPlan("essentials");
    });

  }

  /**
   * Rebuilds the whole grid data from scratch and replaces the adapter, so it can be called again
   * on every product-list update. It needs at least three cached monthly detail entries, which it
   * reads by position: index 0 is lite, 1 is essentials and 2 is select. With fewer than three
   * entries it returns and leaves the previous grid in place.
   */
  public void updatePlanFeatures() {
    if (UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList() == null || UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().size() < 3) {
      return;
    }
    SubscriptionDetailInfo select =
        UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().get(2);
    SubscriptionDetailInfo essentials =
        UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().get(1);
    SubscriptionDetailInfo lite =
        UserProperty.getInstance().getmMonthlySubscriptionDetailInfoList().get(0);
    // The list is cleared rather than replaced, so the fragment keeps the same list instance
    // across rebuilds.
    plansSummaryDataItemList.clear();
    // The first three cells are the tier titles in column order lite, essentials, select, and
    // every later triple follows the same column order.
    plansSummaryDataItemList.add(new PlansSummaryDataItem("0", requireContext().getString(R.string.lite_plan),
        R.drawable.ic_plans_cloud_recording, "", 15, false));
    plansSummaryDataItemList.add(new PlansSummaryDataItem("0", requireContext().getString(R.string.essentials_plan),
        R.drawable.ic_plans_cloud_recording, "", 15, false));
    plansSummaryDataItemList.add(new PlansSummaryDataItem("0", requireContext().getString(R.string.select_plan),
        R.drawable.ic_plans_cloud_recording, "", 15, false));
    String selectMonthlyPrice, selectYearlyPrice,essentialsMonthlyPrice, essentialsYearlyPrice,liteMonthlyPrice,liteYearlyPrice;
    // Empty strings stand in for any tier whose product is missing from either list, so the price
    // format below still gets two arguments.
    selectMonthlyPrice = selectYearlyPrice =essentialsMonthlyPrice = essentialsYearlyPrice =liteMonthlyPrice =liteYearlyPrice = "";
    if (mMonthlyAvailableProducts != null && mMonthlyAvailableProducts.size() > 0) {
      for (ProductDetails productDetails : mMonthlyAvailableProducts) {
        // The if/else chain tests "select" first, then "essentials", then "lite", so an id
        // containing more than one key is treated as the first match. If several products match
        // the same key, the last one in the list sets the price.
        if (productDetails.getProductId().contains("select".toLowerCase())) {
          selectMonthlyPrice = PublicDefine.getPriceFromProductDetails(productDetails, true);
        } else if (productDetails.getProductId().contains("essentials".toLowerCase())) {
          essentialsMonthlyPrice = PublicDefine.getPriceFromProductDetails(productDetails, true);
        } else if (productDetails.getProductId().contains("lite".toLowerCase())) {
          liteMonthlyPrice = PublicDefine.getPriceFromProductDetails(productDetails, true);
        }
      }
    }

    if (mYearlyAvailableProducts != null && mYearlyAvailableProducts.size() > 0) {
      for (ProductDetails productDetails : mYearlyAvailableProducts) {
        if (productDetails.getProductId().contains("select".toLowerCase())) {
          selectYearlyPrice = PublicDefine.getPriceFromProductDetails(productDetails, false);
        } else if (productDetails.getProductId().contains("essentials".toLowerCase())) {
          essentialsYearlyPrice = PublicDefine.getPriceFromProductDetails(productDetails, false);
        } else if (productDetails.getProductId().contains("lite".toLowerCase())) {
          liteYearlyPrice = PublicDefine.getPriceFromProductDetails(productDetails, false);
        }
      }
    }
    // The format string takes the yearly price first and the monthly price second.
    plansSummaryDataItemList.add(new PlansSummaryDataItem(
        getString(R.string.compare_plan_price_yearly_monthly, liteYearlyPrice, liteMonthlyPrice), "",
        R.drawable.ic_plans_cloud_recording, "", 10, false));
    plansSummaryDataItemList.add(new PlansSummaryDataItem(
        getString(R.string.compare_plan_price_yearly_monthly, essentialsYearlyPrice, essentialsMonthlyPrice), "",
        R.drawable.ic_plans_cloud_recording, "", 10, false));

    plansSummaryDataItemList.add(new PlansSummaryDataItem(
        getString(R.string.compare_plan_price_yearly_monthly, selectYearlyPrice, selectMonthlyPrice), "",
        R.drawable.ic_plans_cloud_recording, "", 10, false));

    // Each header row passes "0" and a size value of 0 together with a title and description, and
    // always occupies the next position where position % 4 == 2.
    plansSummaryDataItemList.add(new PlansSummaryDataItem("0",
        requireContext().getString(R.string.cloud_storage),
        R.drawable.ic_plans_cloud_recording, getString(R.string.compare_cloud_recording_desc),
        0, false));
    // The day count is concatenated with the localized "days" word before String.valueOf, which
    // then just returns that string.
    plansSummaryDataItemList.add(new PlansSummaryDataItem(String.valueOf(lite.getCloudStorageDays() + " " + getString(R.string.days)), "",
        R.drawable.ic_plans_cloud_recording, "", 10, false));
    plansSummaryDataItemList.add(new PlansSummaryDataItem(String.valueOf(essentials.getCloudStorageDays() + " " + getString(R.string.days)), "",
        R.drawable.ic_plans_cloud_recording, "", 10, false));
    plansSummaryDataItemList.add(new PlansSummaryDataItem(
        String.valueOf(select.getCloudStorageDays() + " " + getString(R.string.days)), "",
        R.drawable.ic_plans_cloud_recording, "", 10, false));

    plansSummaryDataItemList.add(new PlansSummaryDataItem("0",
        requireContext().getString(R.string.connected_cameras),
        R.drawable.ic_plans_cameras_to_add, getString(R.string.compare_camera_desc), 0, false));

    // A maximum of 1 or less, including 0, is shown as the plain value "1"; for example, 4 gives
    // "Upto 4".
    if (lite.getMaxDevices() <= 1) {
      plansSummaryDataItemList.add(new PlansSummaryDataItem("1", "",
          R.drawable.ic_plans_cameras_to_add,
          "", 10, false));
    } else {
      plansSummaryDataItemList.add(
          new PlansSummaryDataItem(String.valueOf("Upto " + lite.getMaxDevices()), "",
              R.drawable.ic_plans_cameras_to_add, "cameras to add is fun", 10, false));
    }

    if (essentials.getMaxDevices() <= 1) {
      plansSummaryDataItemList.add(new PlansSummaryDataItem("1", "",
          R.drawable.ic_plans_cameras_to_add,
          "", 10, false));
    } else {
      plansSummaryDataItemList.add(
          new PlansSummaryDataItem(String.valueOf("Upto " + essentials.getMaxDevices()), "",
              R.drawable.ic_plans_cameras_to_add, "cameras to add is fun", 10, false));
    }

    if (select.getMaxDevices() <= 1) {
      plansSummaryDataItemList.add(new PlansSummaryDataItem("1", "",
          R.drawable.ic_plans_cameras_to_add,
          "", 10, false));
    } else {
      plansSummaryDataItemList.add(
          new PlansSummaryDataItem(String.valueOf("Upto " + select.getMaxDevices()), "",
              R.drawable.ic_plans_cameras_to_add, "cameras to add is fun", 10, false));
    }

    plansSummaryDataItemList.add(new PlansSummaryDataItem("0",
        requireContext().getString(R.string.smart_zone_compare), R.drawable.ic_plans_smartzone,
        getString(R.string.smartzone_desc), 0, false));

    // Feature availability is shown only as an icon: the check drawable when the tier's flag is
    // true, the line drawable otherwise.
    plansSummaryDataItemList.add(new PlansSummaryDataItem("0", "",
        (lite.isSmartZone()) ? R.drawable.ic_plans_check : R.drawable.ic_plans_line,
        "cameras to add is fun", 10, false));
    plansSummaryDataItemList.add(new PlansSummaryDataItem("0", "",
        (essentials.isSmartZone()) ? R.drawable.ic_plans_check : R.drawable.ic_plans_line,
        "cameras to add is fun", 10, false));
    plansSummaryDataItemList.add(new PlansSummaryDataItem("0", "",
        (select.isSmartZone()) ? R.drawable.ic_plans_check : R.drawable.ic_plans_line,
        "cameras to add is fun", 10, false));

    plansSummaryDataItemList.add(new PlansSummaryDataItem("0",
        requireContext().getString(R.string.baby_video_sleep_diary),
        R.drawable.ic_plans_video_sleep_diary, getString(R.string.video_sleep_diary_desc), 0,
        false));
    plansSummaryDataItemList.add(new PlansSummaryDataItem("0", "",
        (lite.isVideoAnalytics()) ? R.drawable.ic_plans_check : R.drawable.ic_plans_line,
        "cameras to add is fun", 10, false));
    plansSummaryDataItemList.add(new PlansSummaryDataItem("0", "",
        (essentials.isVideoAnalytics()) ? R.drawable.ic_plans_check : R.drawable.ic_plans_line,
        "cameras to add is fun", 10, false));
    plansSummaryDataItemList.add(new PlansSummaryDataItem("0", "",
        (select.isVideoAnalytics()) ? R.drawable.ic_plans_check : R.drawable.ic_plans_line,
        "cameras to add is fun", 10, false));

    // A new adapter is created on each rebuild, so any item state held by the previous adapter is
    // discarded.
    comparePlanAdapter = new ComparePlanAdapter(requireContext(), plansSummaryDataItemList);
    comparePlanFeaturesRecyclerView.setAdapter(comparePlanAdapter);
    comparePlanAdapter.notifyDataSetChanged();
  }

  /**
   * Fills the header grid with three fixed tier keys in the same column order as the feature grid,
   * so the names sit above their matching columns.
   */
  public void updatePlanName() {
    List<String> nameList = new ArrayList<>();
    nameList.add("lite");
    nameList.add("essentials");
    nameList.add("select");

    GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
    comparePlanNameRecyclerView.setLayoutManager(gridLayoutManager);
    comparePlanNameAdapter = new ComparePlanNameAdapter(requireContext(), nameList);
    comparePlanNameRecyclerView.setAdapter(comparePlanNameAdapter);
    comparePlanNameAdapter.notifyDataSetChanged();
  }

  /**
   * Each emission replaces the stored monthly list and triggers a full rebuild, so the grid
   * follows whatever the view model last published.
   */
  public void observeMonthlyPlansList() {
    mSubscriptionViewModel.getMonthlySubscriptions()
        .observe(getViewLifecycleOwner(),
            productDetailsList -> {
              mMonthlyAvailableProducts = productDetailsList;
              updatePlanFeatures();
            });
  }


  public void observeYearlyPlansList() {
    mSubscriptionViewModel.getYearlySubscriptions()
        .observe(getViewLifecycleOwner(),
            productDetailsList -> {
              mYearlyAvailableProducts = productDetailsList;
              updatePlanFeatures();
            });

  }

  /**
   * Copies the billing client's available subscriptions into the view model for as long as the
   * view lifecycle is alive; it only takes effect if called.
   */
  public void observeAvailableSubscriptions() {
    mGoogleBillingClient.availableSubscriptions.observe(getViewLifecycleOwner(),
        productDetailsList -> mSubscriptionViewModel.setAvailableSubscriptions(productDetailsList));
  }

  /**
   * Only yearly products are searched, and the first one whose id contains the tier key is stored
   * as the selected product. The fragment switch still happens when nothing matches, in which case
   * the previous selection stays in the view model. The host activity must be a ViewPlansActivity
   * or the cast throws.
   */
  public void selectPlan(String plan) {
    if (isNavigateToSelectPlan()) {
      if (mYearlyAvailableProducts != null && mYearlyAvailableProducts.size() > 0) {
        for (ProductDetails productDetails : mYearlyAvailableProducts) {
          if (productDetails.getProductId().contains(plan.toLowerCase())) {
            mSubscriptionViewModel.setSelectedSkuDetail(productDetails);
            break;
          }
        }
      }
      if (getActivity() != null)
        ((ViewPlansActivity) getActivity()).switchToSelectPlanFragment(plan);
    }
  }


  /**
   * Checks run in a fixed order and the first one that applies shows a snackbar and returns false,
   * so a user who matches several cases sees only the earliest message. True is returned only when
   * no blocking case applies and the billing client reports at least one available subscription.
   */
  public boolean isNavigateToSelectPlan() {
    //user had upgraded from itunes
    if (mUserProperty.getSubscriptionSource() != null
        && mUserProperty.getSubscriptionSource().equalsIgnoreCase("apple")
        && isPlanActive) {

      PublicDefine.showSnackBar(requireContext(), true,
          mRootLayout,
          getResources().getString(R.string.upgrade_from_itunes), null,
          null);
      return false;
    }
    //User have already a pending plan
    else if (isPlanPending) {
      PublicDefine.showSnackBar(requireContext(), true,
          mRootLayout,
          getResources().getString(R.string.already_have_a_pending_plan), null,
          null);

      return false;
    }
    //User is on the free plan but the same google account already has a subscription
    else if (mUserProperty.isFreePlan() && !mUserProperty.isFreeTrialActive() && mGoogleBillingClient.activeSub != null && mGoogleBillingClient.activeSub.size() > 0) {
      PublicDefine.showSnackBar(requireContext(), true,
          mRootLayout,
          getResources().getString(R.string.already_have_a_plan_from_same_google_account), null,
          null);

      return false;
    }
    //User have upgraded a plan from a different google account
    else if (isPlanActive && (mGoogleBillingClient.activeSub == null
        || mGoogleBillingClient.activeSub.size() == 0)) {
      PublicDefine.showSnackBar(requireContext(), true,
          mRootLayout,
          getResources().getString(R.string.plan_already_bought_from_different_google_account),
          null, null);
      return false;
    } else if (mGoogleBillingClient.getAvailableSubscriptions() == null
        || mGoogleBillingClient.getAvailableSubscriptions().size() == 0) {
      PublicDefine.showSnackBar(requireContext(), true,
          mRootLayout,
          getResources().getString(R.string.something_went_wrong_try_again), null,
          null);
      // Calls getmBillingClient on the billing client before refusing, so this tap still does not
      // proceed and a later tap runs every check again.
      mGoogleBillingClient.getmBillingClient();
      return false;
    }
    return true;
  }

  /**
   * Scans every cached plan rather than stopping at the first match, so one pending plan and one
   * active plan can set both flags. The flags are only ever set to true here.
   */
  public void getUserSubscription() {
    List<UserPlan> userPlanList = UserProperty.getInstance().getUserPlanList();
    if (userPlanList != null && userPlanList.size() > 0) {
      for (UserPlan userPlan : userPlanList) {
        //Check if user has any plan in pending state.
        if ("pending".equals(userPlan.getState())) {
          isPlanPending = true;
        } else if ("active".equals(userPlan.getState())
            || "freeTrial".equals(
            userPlan.getState())) {
          isPlanActive = true;
          tvselectPlanEssentials.setText(getResources().getString(R.string.change_plan));
          tvselectPlanLite.setText(getResources().getString(R.string.change_plan));
          tvselectPlanSelect.setText(getResources().getString(R.string.change_plan));
        }
        if ("freeTrial".equalsIgnoreCase(
            userPlan.getState())) {
          isFreeTrialActive = true;
        }
      }

    }
  }
}
