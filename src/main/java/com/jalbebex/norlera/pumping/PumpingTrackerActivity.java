/*
 * Hosts the pumping tracker: a content area whose fragments are swapped through a shared utility,
 * and a tips bottom sheet holding a content fragment. Child fragments drive the activity through
 * the listener interfaces it implements: switching fragments, showing or hiding the toolbar save
 * button, and showing or hiding tips. Once the user closes tips, a stored flag of 0 keeps them
 * hidden, because both creation and showHideTips check it. Back presses first collapse an open
 * sheet, then offer the event to the current fragment, then pop the back stack or finish.
 */
package com.jalbebex.norlera.pumping;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvalia.R;
import com.garvinix.ContentSharedPrefHelper;
import com.garvinix.TrackerContentFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.ModifyActionbar;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.ShowHideTipsListener;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.registration.PublicDefine;

public class PumpingTrackerActivity extends BaseViewActivity implements SwitchFragmentListener, ModifyActionbar, ShowHideTipsListener {

    private final String TAG = PumpingTrackerActivity.class.getName();
    private Toolbar mToolbar;
    private CoordinatorLayout mRootLayout;
    private ImageView mBack;
    public static final String PUMPING_ROOT_FRAGMENT = "pumping_root_fragment";
    public static final String ARTICLE_FRAGMENT_TAG = "bottom_articles_fragment";
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayout mBottomSheet;
    private TextView mSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pumping_tracker_activity);

        mRootLayout = findViewById(R.id.pumping_coordinator_root);

        mToolbar = (Toolbar) findViewById(R.id.pumping_tracker_toolbar);
        mToolbar.setTitleTextColor(getResources().
                getColor(R.color.white));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        applyDisplayCutout(mRootLayout);
        applyStatusBarToolBarBluePrimaryColor();

        mBack = findViewById(R.id.pumping_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mBottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        ImageView cancelButton = findViewById(R.id.cancel_button);
        // The default of -1 means the flag was never written; only 0 hides the sheet. The sheet is
        // also hidden whenever baby content is hidden globally.
        int tipsVisibleStatus = ContentSharedPrefHelper.getInstance().getInt("SHOW_PUMPING_TIPS", -1);
        if(tipsVisibleStatus == 0 || PublicDefine.isHideBabyContent()) {
            mBottomSheet.setVisibility(View.GONE);
        }

        // Tapping the sheet switches between expanded and collapsed, and any other state expands
        // it.
        mBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        mBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        // The bg scrim fades with the slide offset and is removed once the sheet collapses.
        // onBackPressed treats a visible scrim as meaning the sheet is open.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_COLLAPSED){
                    findViewById(R.id.bg).setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                findViewById(R.id.bg).setVisibility(View.VISIBLE);
                findViewById(R.id.bg).setAlpha(slideOffset);
            }
        });
        // An empty click listener makes the scrim clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        findViewById(R.id.bg).setOnClickListener(view -> {});
        // Closing the sheet stores 0 so that tips stay hidden in later sessions and in
        // showHideTips, and tells a dashboard fragment, when one is current, to toggle its content
        // icon with true.
        cancelButton.setOnClickListener(view -> {
            mBottomSheet.setVisibility(View.GONE);
            findViewById(R.id.bg).setVisibility(View.GONE);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.pumping_content);
            if (null != fragment && fragment instanceof PumpingDashboardFragment) {
                ((PumpingDashboardFragment) fragment).toggleContentIcon(true);
            }
            ContentSharedPrefHelper.getInstance().putInt("SHOW_PUMPING_TIPS", 0);
        });
        TextView tipsTxtView = findViewById(R.id.heading_content);
        tipsTxtView.setText(R.string.pumping_tips);
        mSave = findViewById(R.id.pumping_save);
        mSave.setVisibility(View.GONE);
        // Save does nothing when isDialogVisible reports true, and otherwise only reaches an
        // add/edit fragment.
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NorleRaUtil.isDialogVisible()) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.pumping_content);
                    if (fragment instanceof PumpingAddEditFragment) {
                        ((PumpingAddEditFragment) fragment).saveData();
                    }
                }
            }
        });

        // After recreation the FragmentManager restores the fragments it had, so adding the root
        // and tips fragments again would duplicate them.
        if (savedInstanceState != null) {
            return;
        }
        Fragment root = PumpingDashboardFragment.newInstance();
        // The root is not put on the back stack, so backing out of the dashboard reaches
        // super.onBackPressed.
        switchFragment(root, false);
        showBottomSheetFragment();

    }

    @Override
    public void onSwitchFragemnt(Fragment fragment, boolean addToBackStack, String addToBackTag) {
        switchFragment(fragment, addToBackStack);
    }

    public void switchFragment(Fragment fragment, boolean addToBackStk) {
        NorleRaUtil.switchFragment(getSupportFragmentManager(), fragment,PUMPING_ROOT_FRAGMENT,R.id.pumping_content,addToBackStk);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    @Override
    public void showHideSave(int visible) {
        mSave.setVisibility(visible);
    }

    @Override
    public void onBackPressed() {
        onBackPressed(false);
    }

    /**
     * With overRide true, the current fragment is not consulted, and back goes straight to popping
     * or finishing.
     */
    public void onBackPressed(boolean overRide) {

        if (mBottomSheet != null && ((findViewById(R.id.bg)).getVisibility() == View.VISIBLE)) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }

        if (!overRide) {
            // The keyboard is hidden before the fragment handles back, whatever it then returns.
            Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.pumping_content);
            if (fragment instanceof PumpingAddEditFragment) {
                ((PumpingAddEditFragment) fragment).hideSoftKeyBoard();
            }
            // A true return from the fragment ends handling here. False falls through to the back
            // stack.
            if (fragment instanceof OnBackPressed && ((OnBackPressed) fragment).onBackPressed()) {
                // the fragment handled the back press
                return;
            }
        }

        // With an empty back stack, the base behaviour runs and normally finishes the activity.
        // Otherwise the top entry is popped at once.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public CoordinatorLayout getRootLayout() {
        return mRootLayout;
    }

    @Override
    public void showHideTips(boolean showVal) {
        // Does nothing once the user has closed tips, or when baby content is hidden, so a
        // fragment cannot bring the sheet back after that.
        int tipsVisibleStatus = ContentSharedPrefHelper.getInstance().getInt("SHOW_PUMPING_TIPS", -1);
        if (tipsVisibleStatus != 0 && !PublicDefine.isHideBabyContent()) {
            if (showVal) {
                mBottomSheet.setVisibility(View.VISIBLE);
            } else {
                mBottomSheet.setVisibility(View.GONE);
            }
        }
    }

    private void showBottomSheetFragment() {
        // replace, rather than add, means a repeated call swaps the fragment instead of stacking
        // another one in the container. The tag lets it be found later.
        TrackerContentFragment fragment = TrackerContentFragment.newInstance(3);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.bottom_sheet_fragment_container, fragment, ARTICLE_FRAGMENT_TAG);
        ft.commit();
    }
}
