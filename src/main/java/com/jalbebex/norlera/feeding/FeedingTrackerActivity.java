/*
 * Runs the feeding tracker screen. It has a toolbar with back, save and reminder buttons, a
 * content area in feeding_content filled through NorleRaUtil.switchFragment, and a bottom sheet of
 * tips that holds a TrackerContentFragment. Each toolbar button checks the type of the fragment
 * now in feeding_content before acting on it. Fragments change the toolbar and the sheet back
 * through showHideSave, showHideReminder and showHideTips. Once the "SHOW_FEEDING_TIPS" pref is
 * set to 0, the tips sheet stays hidden. Back first collapses an open sheet, then asks the
 * fragment, then pops the back stack or finishes.
 */
package com.jalbebex.norlera.feeding;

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
import com.jalbebex.norlera.image.ImageUploadProgressListener;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.ModifyActionbar;
import com.jalbebex.norlera.util.ModifyFeedingSettings;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.ShowHideTipsListener;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.registration.PublicDefine;

import java.util.ArrayList;
import java.util.List;

public class FeedingTrackerActivity extends BaseViewActivity implements SwitchFragmentListener,
        ModifyActionbar, ShowHideTipsListener, ModifyFeedingSettings, ImageUploadProgressListener {

    private final String TAG = FeedingTrackerActivity.class.getName();
    /**
     * Passed as the tag argument to NorleRaUtil.switchFragment on every content switch, whichever
     * fragment is being shown.
     */
    public static final String FEEDING_ROOT_FRAGMENT = "feeding_root_fragment";
    /**
     * Tag given to the tips fragment when it is put into the bottom sheet container.
     */
    public static final String ARTICLE_FRAGMENT_TAG = "bottom_articles_fragment";
    private Toolbar mToolbar;
    private TextView mSave;
    private ImageView mReminder;
    private ImageView mBack;
    private LinearLayout mBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private CoordinatorLayout mRootLayout;
    /**
     * Read from the "show_view_type" extra and handed to the dashboard; stays 0 when that extra is
     * missing.
     */
    private int mFeedingWidgetGoTo = 0;
    private long mBottleTime = 0;
    /**
     * Epochs added by setProgressEpoch. getProgressEpoch returns this same list object, so callers
     * see and change the live list.
     */
    private List<Integer> mImageUploadProgressEpoch = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeding_tracker_activity);
        mRootLayout = findViewById(R.id.feeding_coordinator_root);
        mToolbar = findViewById(R.id.feeding_tracker_toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        applyDisplayCutout(mRootLayout);
        applyStatusBarToolBarBluePrimaryColor();
        mBottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        ImageView cancelButton = findViewById(R.id.cancel_button);
        // With the default of -1 the tips show, unless the user dismissed them earlier (stored 0)
        // or baby content is hidden.
        if (ContentSharedPrefHelper.getInstance().getInt("SHOW_FEEDING_TIPS",
                -1) == 0 || PublicDefine.isHideBabyContent())
            mBottomSheet.setVisibility(View.GONE);
        // A tap in any state other than expanded, such as collapsed, expands the sheet; a tap
        // while expanded collapses it.
        mBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                else
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int
                    newState) {
                // The dim overlay is hidden only on full collapse, so onBackPressed can tell the
                // sheet is open from the overlay's visibility.
                if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    findViewById(R.id.bg).setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The slide offset is used directly as the overlay alpha, so at 0.5 of the way
                // open the overlay is half opaque.
                findViewById(R.id.bg).setVisibility(View.VISIBLE);
                findViewById(R.id.bg).setAlpha(slideOffset);
            }
        });
        // The empty listener makes the overlay clickable, so taps on it are consumed and don't
        // reach the views beneath.
        findViewById(R.id.bg).setOnClickListener(v -> {
        });
        // Dismissing hides the sheet and overlay, tells the dashboard to show its content icon,
        // and stores 0. Later onCreate and showHideTips calls then keep the sheet hidden.
        cancelButton.setOnClickListener(v -> {
            mBottomSheet.setVisibility(View.GONE);
            findViewById(R.id.bg).setVisibility(View.GONE);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.feeding_content);
            if (fragment != null && fragment instanceof FeedingDashboardFragment)
                ((FeedingDashboardFragment) fragment).toggleContentIcon(true);
            ContentSharedPrefHelper.getInstance().putInt("SHOW_FEEDING_TIPS", 0);
        });
        TextView contentHeading = findViewById(R.id.heading_content);
        contentHeading.setText(R.string.feeding_tips);
        mBack = findViewById(R.id.feeding_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mSave = findViewById(R.id.feeding_save);
        mSave.setVisibility(View.GONE);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save taps are ignored while NorleRaUtil reports a dialog as visible.
                if (NorleRaUtil.isDialogVisible()) {
                    return;
                }
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.feeding_content);
                // Only the add/edit fragment saves; with any other fragment shown, the tap does
                // nothing.
                if (fragment instanceof FeedingAddEditFragment)
                    ((FeedingAddEditFragment) fragment).saveData();
            }
        });
        mReminder = findViewById(R.id.feeding_settings);
        mReminder.setVisibility(View.GONE);
        mReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.feeding_content);
                if (fragment instanceof FeedingDashboardFragment) {
                    // The tips sheet is hidden before the reminder settings open. Because they are
                    // added to the back stack, back returns to the dashboard.
                    showHideTips(false);
                    long lastTime = ((FeedingDashboardFragment) fragment).getLastTime();
                    String babyName = ((FeedingDashboardFragment) fragment).getBabyName();
                    switchFragment(FeedingReminderSettings.newInstance(lastTime, babyName), true);
                }
            }
        });
        // After recreation the fragment manager restores the fragments, so adding the dashboard
        // and tips again would duplicate them.
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle args = getIntent().getExtras();
            // If extras exist but these keys are missing, both values come out as 0.
            mFeedingWidgetGoTo = args.getInt("show_view_type");
            mBottleTime = args.getLong("bottle_feeding_time");
            switchFragment(FeedingDashboardFragment.newInstance(mFeedingWidgetGoTo, mBottleTime), false);
        } else
            switchFragment(FeedingDashboardFragment.newInstance(), false);
        showBottomSheetFragment();
    }

    @Override
    public void onSwitchFragemnt(Fragment fragment, boolean addtoBackStack, String tag) {
        switchFragment(fragment, addtoBackStack);
    }

    public void switchFragment(Fragment fragment, boolean addtoBackStack) {
        NorleRaUtil.switchFragment(getSupportFragmentManager(), fragment, FEEDING_ROOT_FRAGMENT, R.id.feeding_content, addtoBackStack);
    }

    @Override
    public void showHideSave(int visibility) {
        mSave.setVisibility(visibility);
    }

    @Override
    public void showHideReminder(int visibility) {
        mReminder.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        onBackPressed(false);
    }

    /**
     * With b true, the fragment's own back handling and keyboard hiding are skipped. An open sheet
     * is still collapsed first.
     */
    public void onBackPressed(boolean b) {
        // While the overlay is visible, back only collapses the sheet and leaves fragments alone.
        if (mBottomSheet != null && findViewById(R.id.bg).getVisibility() == View.VISIBLE) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }
        if (b) {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0)
                getSupportFragmentManager().popBackStackImmediate();
            else
                super.onBackPressed();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.feeding_content);
        boolean defaultAction = false;
        // The keyboard is hidden before the fragment's back handler runs, whatever that handler
        // decides.
        if (fragment instanceof FeedingAddEditFragment) {
            ((FeedingAddEditFragment) fragment).hideSoftKeyBoard();
        }
        // A fragment returns true to consume back. A false result, or a fragment without
        // OnBackPressed, falls through to the default action.
        if (fragment instanceof OnBackPressed) {
            if (!((OnBackPressed) fragment).onBackPressed())
                defaultAction = true;
        } else
            defaultAction = true;
        if (defaultAction) {
            // Pops the top back-stack entry if one exists; otherwise the activity's default back
            // behaviour runs, for example finishing from the dashboard.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0)
                getSupportFragmentManager().popBackStackImmediate();
            else
                super.onBackPressed();
        }
    }

    @Override
    public CoordinatorLayout getRootLayout() {
        return mRootLayout;
    }

    private void showBottomSheetFragment() {
        // Loaded into the sheet container with replace, so a second call swaps out the earlier
        // tips fragment instead of stacking another.
        TrackerContentFragment articlesFragment = TrackerContentFragment.newInstance(0);
        FragmentTransaction transitionManager = getSupportFragmentManager().beginTransaction();
        transitionManager.replace(R.id.bottom_sheet_fragment_container, articlesFragment, ARTICLE_FRAGMENT_TAG);
        transitionManager.commit();
    }

    @Override
    public void showHideTips(boolean show) {
        // Same conditions as in onCreate: once dismissed or with baby content hidden, calls to
        // show or hide change nothing.
        if (ContentSharedPrefHelper.getInstance().getInt("SHOW_FEEDING_TIPS", -1) == 0 || PublicDefine.isHideBabyContent())
            return;
        if (show)
            mBottomSheet.setVisibility(View.VISIBLE);
        else
            mBottomSheet.setVisibility(View.GONE);
    }

    @Override
    public void setProgressEpoch(int epoch) {
        // Appends without checking, so the same epoch can be stored twice.
        mImageUploadProgressEpoch.add(epoch);
    }

    @Override
    public List<Integer> getProgressEpoch() {
        return mImageUploadProgressEpoch;
    }

    @Override
    public void setProgressEpochList(List<Integer> mImageUploadProgressEpoch) {
        // Swaps in the caller's list by reference; later setProgressEpoch calls add to that list.
        this.mImageUploadProgressEpoch = mImageUploadProgressEpoch;
    }
}
