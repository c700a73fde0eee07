/*
 * Hosts the subscription plan screens in one fragment container and chooses the first one at start
 * from intent extras and stored preferences. An upgrade promo with a plan name goes straight to
 * the plan selection fragment. Otherwise the lifetime comparison fragment shows when the user has
 * not opted out and either the intent asks for it or a lifetime plan exists. The plain plans list
 * shows in every other case. The public switch methods replace the container's content with a
 * back-stack entry, and setResultAndFinishActivity returns an order id to the caller.
 */
package com.jalbebex.ui.Subs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.syvalia.R;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.cache.UserProperty;

public class ViewPlansActivity extends BaseViewActivity {

    ViewPlansFragment mViewPlansFragment;
    ViewComparePlansFragment mViewComparePlansFragment;
    SubscriptionViewModel mSubscriptionViewModel;

    /**
     * Both flags and planName come from the intent extras in onCreate, and they steer the start
     * screen and back handling.
     */
    boolean isUpgradePromoOffer = false;
    boolean isLifeTimePromoOffer = false;
    String planName = "";

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_plans);

        mViewPlansFragment = ViewPlansFragment.newInstance();
        mViewComparePlansFragment = ViewComparePlansFragment.newInstance();
        // The app_config preferences hold the lifeTimePlanNotInterested opt-out read below.
        sharedPreferences = getSharedPreferences("app_config", Context.MODE_PRIVATE);
        applyDisplayCutout(findViewById(R.id.root_view));
        applyStatusBarToolBarColor();


        // The view model is scoped to this activity, so fragments that request it from the
        // activity share this instance.
        mSubscriptionViewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);

        ImageView back = findViewById(R.id.toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Missing extras keep the defaults: no promo and an empty plan name.
        if (getIntent() != null && getIntent().getExtras() != null) {
            isUpgradePromoOffer = getIntent().getExtras().getBoolean("isUpgradePromoOffer", false);
            planName = getIntent().getExtras().getString("planName", "");
            isLifeTimePromoOffer = getIntent().getExtras().getBoolean("life_time_promo");
        }

        // Fills the shared view model with the billing client's subscriptions before showing
        // SelectPlanFragment, then returns so the start-up choice below is skipped.
        if (isUpgradePromoOffer && (planName != null && !planName.isEmpty())) {
            mSubscriptionViewModel.setAvailableSubscriptions(GoogleBillingClient.getInstance().getAvailableSubscriptions());
            switchToOfferPlanUpgradeOffer(planName);
            return;
        }

        // The stored opt-out overrides both the intent extra and an existing lifetime plan.
        if (!sharedPreferences.getBoolean("lifeTimePlanNotInterested", false)) {
            if (isLifeTimePromoOffer || UserProperty.getInstance().isLifeTimePlanPresent()) {
                switchToViewLifeTimePlansFragment();
            } else {
                switchToViewPlansFragment();
            }
        } else {
            switchToViewPlansFragment();
        }
    }

    /**
     * Adds the fragment only if it is not yet added, then shows it. commitAllowingStateLoss lets
     * the commit run even after state has been saved, at the cost of the change being lost if the
     * activity is later restored.
     */
    private void switchToViewLifeTimePlansFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (!mViewComparePlansFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container, mViewComparePlansFragment, "01");
        }
        fragmentTransaction.show(mViewComparePlansFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void switchToViewPlansFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (!mViewPlansFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container, mViewPlansFragment, "01");
        }
        fragmentTransaction.show(mViewPlansFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces whatever the container holds; with shouldAddBackStack set, the back key restores
     * the previous fragment. A null fragment does nothing.
     */
    private void switchToFragment(Fragment fragment, boolean shouldAddBackStack) {
        if (fragment != null) {

            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();


            fragmentTransaction.replace(R.id.fragment_container, fragment);
            if (shouldAddBackStack) {
                fragmentTransaction.addToBackStack("back_fragment");
            }
            fragmentTransaction.commitAllowingStateLoss();

        }
    }

    /**
     * Passes the given value to SelectPlanFragment under the "planName" argument key and adds a
     * back-stack entry.
     */
    public void switchToSelectPlanFragment(String cameraUUID) {
        SelectPlanFragment selectPlanFragment = new SelectPlanFragment();

        Bundle bundle = new Bundle();
        bundle.putString("planName", cameraUUID);
        selectPlanFragment.setArguments(bundle);

        switchToFragment((Fragment) selectPlanFragment, true);
    }

    /**
     * Same as switchToSelectPlanFragment, plus isFamCamOfferSelected set to true.
     */
    public void famCamOfferSwitchToSelectPlanFragment(String cameraUUID) {
        SelectPlanFragment selectPlanFragment = new SelectPlanFragment();

        Bundle bundle = new Bundle();
        bundle.putString("planName", cameraUUID);
        bundle.putBoolean("isFamCamOfferSelected", true);
        selectPlanFragment.setArguments(bundle);

        switchToFragment((Fragment) selectPlanFragment, true);
    }

    /**
     * Same again, with isUpgradePlanOffer set to true; onCreate takes this path for an upgrade
     * promo with a plan name.
     */
    public void switchToOfferPlanUpgradeOffer(String cameraUUID) {
        SelectPlanFragment selectPlanFragment = new SelectPlanFragment();
        Bundle bundle = new Bundle();
        bundle.putString("planName", cameraUUID);
        bundle.putBoolean("isUpgradePlanOffer", true);
        selectPlanFragment.setArguments(bundle);
        switchToFragment((Fragment) selectPlanFragment, true);
    }


    public void switchToComparePlanFragment() {
        switchToFragment((Fragment) new ComparePlansFragment(), true);
    }

    /**
     * Uses planName itself as the extra key and the order id as its value, then returns the
     * launching intent with result code 1512.
     */
    public void setResultAndFinishActivity(String planName, String orderId) {
        Intent returnIntent = getIntent();
        returnIntent.putExtra(planName, orderId);
        setResult(1512, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {

        // On the promo path, finish is requested before the default back handling runs.
        if (isUpgradePromoOffer && (planName != null && !planName.isEmpty())) {
            finish();
        }
        super.onBackPressed();
    }
}
