/*
 * Hosts the nappy tracker screen: a content area (nappy_content) that holds either the dashboard
 * or the add/edit fragment, a toolbar whose save text is shown only with the add/edit fragment,
 * and a tips bottom sheet with a dimmed background overlay. Fragments are swapped through
 * switchFragment, which the hosted fragments also reach through onSwitchFragemnt. The
 * SHOW_NAPPY_TIPS preference is shared by onCreate, the cancel button and showHideTips, and once
 * the cancel button sets it to 0 the sheet stays hidden. The activity also keeps the list of image
 * upload progress values for the ImageUploadProgressListener callbacks.
 */
package com.jalbebex.norlera.nappy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvalia.R;
import com.garvinix.ContentSharedPrefHelper;
import com.garvinix.TrackerContentFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.norlera.image.ImageUploadProgressListener;
import com.jalbebex.norlera.util.NorleRaUtil;
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.ShowHideTipsListener;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.registration.PublicDefine;

import java.util.ArrayList;
import java.util.List;

public class NappyTrackerActivity extends BaseViewActivity implements View.OnClickListener, SwitchFragmentListener, ShowHideTipsListener, ImageUploadProgressListener {
    /**
     * Tag under which showBottomSheetFragment places the tips content fragment in the bottom sheet
     * container, so it can be found again by tag.
     */
    public static final String ARTICLE_FRAGMENT_TAG = "bottom_articles_fragment";
    private static final String TAG = NappyTrackerActivity.class.getSimpleName();
    private CoordinatorLayout mRootLayout;
    private Toolbar mToolbar;
    private ImageView mBackButton;
    private TextView mSaveText, mTitleText;
    /**
     * Set only by switchFragment and, after recreation, from the container in onCreate; onClick
     * relies on it to route the save action.
     */
    private Fragment mCurrentFragment;
    private LinearLayout mBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * setProgressEpoch appends to this list, and setProgressEpochList swaps in the caller's list
     * object instead of copying its values.
     */
    private List<Integer> mImageUploadProgressEpoch = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nappy_tracker_activity);

        mRootLayout = findViewById(R.id.nappy_coordinator_root);

        mToolbar = findViewById(R.id.nappy_tracker_toolbar);
        mBackButton = findViewById(R.id.toolbar_back);
        mSaveText = findViewById(R.id.nappy_change_save);

        applyDisplayCutout(mRootLayout);
        applyStatusBarToolBarBluePrimaryColor();

        mBottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        ImageView cancel_button = (ImageView) findViewById(R.id.cancel_button);
        // A default of -1 means the preference has never been written; only the 0 written by the
        // cancel button hides the sheet here, as does the hide-baby-content switch.
        if (ContentSharedPrefHelper.getInstance().getInt("SHOW_NAPPY_TIPS", -1) == 0 || PublicDefine.isHideBabyContent()) {
            mBottomSheet.setVisibility(View.GONE);
        }
        // A tap on the sheet toggles it: when expanded it collapses, and in any other state it
        // expands.
        mBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The overlay is hidden only once the sheet has settled fully collapsed; while the
                // sheet moves, onSlide keeps it visible with alpha equal to the offset (for
                // example, halfway expanded gives 0.5, a half-dimmed background).
                if(newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    findViewById(R.id.bg).setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                findViewById(R.id.bg).setVisibility(View.VISIBLE);
                findViewById(R.id.bg).setAlpha(slideOffset);
            }
        });

        // Consumes clicks on the dimmed background
        findViewById(R.id.bg).setOnClickListener(v -> {
        });

        // Cancelling hides the sheet and overlay, lets the dashboard show its own content icon
        // instead, and stores 0 so later launches and showHideTips keep the tips hidden.
        cancel_button.setOnClickListener(v -> {
            mBottomSheet.setVisibility(View.GONE);
            findViewById(R.id.bg).setVisibility(View.GONE);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.nappy_content);
            if(fragment!=null && fragment instanceof NappyDashboardFragment){
                ((NappyDashboardFragment)fragment).toggleContentIcon(true);
            }
            ContentSharedPrefHelper.getInstance().putInt("SHOW_NAPPY_TIPS", 0);
        });
        TextView tips_text = (TextView) findViewById(R.id.heading_content);
        tips_text.setText(R.string.nappy_tips);

        // The title and up arrow are turned off; the custom toolbar_back view handles navigation
        // through onClick.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // back is false, so the dashboard is the root and is not on the back stack. A recreated
        // activity keeps the fragments restored from its saved state.
        if (savedInstanceState == null) {
            switchFragment(NappyDashboardFragment.newInstance(), false);
        } else {
            // Picks up the fragment the FragmentManager restored, so the save text and the save
            // action match it after a configuration change.
            mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.nappy_content);
            mSaveText.setVisibility(mCurrentFragment instanceof NappyAddEditFragment ? View.VISIBLE : View.GONE);
        }

        mBackButton.setOnClickListener(this);
        mSaveText.setOnClickListener(this);

        // The tips fragment is added only on first creation; on recreation the FragmentManager has
        // already restored it into its container.
        if (savedInstanceState == null)
            showBottomSheetFragment();
    }

    @Override
    public void onBackPressed() {
        // A visible overlay means the sheet is expanded or being dragged, so Back collapses it and
        // stays on this screen.
        if (mBottomSheet != null && findViewById(R.id.bg).getVisibility() == View.VISIBLE) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.nappy_content);
        // The keyboard and save text are cleared before the fragment decides whether it consumes
        // Back.
        if (fragment instanceof NappyAddEditFragment) {
            ((NappyAddEditFragment)fragment).hideSoftKeyBoard();
            mSaveText.setVisibility(View.GONE);
        }
        // A fragment implementing OnBackPressed can consume Back; otherwise the default pops the
        // back stack or finishes the activity.
        if (fragment instanceof OnBackPressed && ((OnBackPressed) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * With back true the new fragment replaces the current one and the change goes on the back
     * stack, so Back returns to the previous fragment; with back false it is added when the
     * container is empty, or otherwise replaces the current fragment with no back-stack entry. A
     * null fragment commits nothing and still clears mCurrentFragment, and fragment types other
     * than these two leave the save text as it was.
     */
    public void switchFragment(Fragment fragment, boolean back) {

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            Fragment currentFragment = fragmentManager.findFragmentById(R.id.nappy_content);
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (back) {
                transaction.replace(R.id.nappy_content, fragment);
                transaction.addToBackStack(null);
            } else if (currentFragment == null) {
                transaction.add(R.id.nappy_content, fragment);
            } else {
                transaction.replace(R.id.nappy_content, fragment);
            }
            transaction.commit();
        }
        if (fragment instanceof NappyDashboardFragment) {
            mSaveText.setVisibility(View.GONE);
        } else if (fragment instanceof NappyAddEditFragment) {
            mSaveText.setVisibility(View.VISIBLE);
        }
        mCurrentFragment = fragment;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.nappy_change_save:
                // Save is ignored while a dialog reported by NorleRaUtil is showing.
                if (!NorleRaUtil.isDialogVisible()) {
                    if (mCurrentFragment instanceof NappyAddEditFragment) {
                        ((NappyAddEditFragment) mCurrentFragment).saveData();
                    }
                }
                break;
            case R.id.toolbar_back:
                // The toolbar arrow takes the same path as the system Back button, including
                // collapsing an open tips sheet.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onSwitchFragemnt(Fragment fragment, boolean addToStack, String type) {
        // The type argument is not used; only the fragment and the back-stack flag are passed on.
        switchFragment(fragment, addToStack);
    }

    @Override
    public CoordinatorLayout getRootLayout() {
        return mRootLayout;
    }

    private void showBottomSheetFragment() {
        // Replacing rather than adding means a repeat call leaves a single tips fragment in the
        // container.
        TrackerContentFragment bottomSheetFrag = TrackerContentFragment.newInstance(2);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.bottom_sheet_fragment_container, bottomSheetFrag, ARTICLE_FRAGMENT_TAG);
        transaction.commit();
    }


    @Override
    public void showHideTips(boolean show) {
        // The same preference and hide-baby-content check as onCreate, so fragments cannot bring
        // the sheet back after the user has cancelled it.
        if (ContentSharedPrefHelper.getInstance().getInt("SHOW_NAPPY_TIPS", -1) == 0 || PublicDefine.isHideBabyContent()) {
            return;
        }
        if(show)
            mBottomSheet.setVisibility(View.VISIBLE);
        else
            mBottomSheet.setVisibility(View.GONE);
    }

    @Override
    public void setProgressEpoch(int progress) {
       // Each call adds a new entry, so the list grows with every reported progress value until it
       // is replaced.
       mImageUploadProgressEpoch.add(progress);
    }

    @Override
    public List<Integer> getProgressEpoch() {
        return mImageUploadProgressEpoch;
    }

    @Override
    public void setProgressEpochList(List<Integer> mImageUploadProgressEpoch) {
        this.mImageUploadProgressEpoch= mImageUploadProgressEpoch;
    }
}
