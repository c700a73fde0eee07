/*
 * Hosts the sleep tracker screen: a toolbar with back and save controls, a content container whose
 * fragment is swapped through NorleRaUtil, and a bottom sheet of sleep tips filled by a
 * TrackerContentFragment. onCreate wires the views and adds the dashboard and tips fragments only
 * on a fresh start. Child fragments call back through the implemented listener interfaces to
 * switch fragments, toggle the save button and the tips sheet, and record image upload progress
 * epochs. The "SHOW_SLEEP_TIPS" preference is read in onCreate and showHideTips, and is set to 0
 * when the user dismisses the sheet, which keeps it hidden from then on. A back press first
 * collapses an open sheet, then lets the current fragment consume it, then pops the back stack.
 */
package com.jalbebex.norlera.sleep;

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
import com.jalbebex.norlera.util.OnBackPressed;
import com.jalbebex.norlera.util.ShowHideTipsListener;
import com.jalbebex.norlera.util.SwitchFragmentListener;
import com.jalbebex.registration.PublicDefine;

import java.util.ArrayList;
import java.util.List;

public class SleepTrackerActivity extends BaseViewActivity implements
        SwitchFragmentListener, ModifyActionbar, ShowHideTipsListener, ImageUploadProgressListener {
    /**
     * Controls the tips sheet; its state changes drive the visibility and alpha of the dimmed "bg"
     * overlay through the callback set in onCreate.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private Toolbar mToolbar;
    private ImageView mBack;
    private TextView mSave;
    private CoordinatorLayout mRootLayout;
    public static final String SLEEP_ROOT_FRAGMENT = "sleep_root_fragment";
    public static final String ARTICLE_FRAGMENT_TAG = "bottom_articles_fragment";
    private LinearLayout mBottomSheet;
    /**
     * getProgressEpoch returns this list itself, not a copy, so later appends are visible to
     * callers; setProgressEpochList swaps in the caller's list as the new one.
     */
    private List<Integer> mImageUploadProgressEpoch = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_tracker_activity);
        mRootLayout = findViewById(R.id.sleep_coordinator_root);
        mBottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        ImageView cancelButton = findViewById(R.id.cancel_button);
        applyDisplayCutout(mRootLayout);
        applyStatusBarToolBarBluePrimaryColor();
        // The default of -1 means an unset preference leaves the sheet shown; only a stored 0 from
        // the cancel button, or PublicDefine.isHideBabyContent(), hides it.
        int sleepTipsPreference = ContentSharedPrefHelper.getInstance().getInt("SHOW_SLEEP_TIPS", -1);
        if (sleepTipsPreference == 0 || PublicDefine.isHideBabyContent()) {
            mBottomSheet.setVisibility(View.GONE);
        }

        // Any state other than expanded, such as collapsed, dragging or settling, makes a tap
        // expand the sheet.
        mBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // The overlay is hidden only once the sheet is fully collapsed; onSlide shows it
                // again on any movement.
                if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    findViewById(R.id.bg).setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                // Between collapsed and expanded the slide offset runs from 0 to 1, so the
                // overlay's alpha follows the sheet, e.g. a half-open sheet gives an alpha of 0.5.
                findViewById(R.id.bg).setVisibility(View.VISIBLE);
                findViewById(R.id.bg).setAlpha(v);
            }
        });

        // Consume clicks on the dimmed background so they don't reach the views beneath it
        findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal hides the sheet and overlay, lets a visible dashboard restore its
                // content icon, and stores 0 so the sheet stays hidden in later onCreate and
                // showHideTips calls.
                mBottomSheet.setVisibility(View.GONE);
                findViewById(R.id.bg).setVisibility(View.GONE);
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sleep_content);
                if(null != fragment && fragment instanceof SleepDashBoardFragment) {
                    ((SleepDashBoardFragment) fragment).toggleContentIcon(true);
                }
                ContentSharedPrefHelper.getInstance().putInt("SHOW_SLEEP_TIPS", 0);
            }
        });

        ((TextView)findViewById(R.id.heading_content)).setText(R.string.sleep_tips);

        mToolbar = findViewById(R.id.sleep_tracker_toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        // The title and up arrow are turned off; navigation goes through the custom mBack view
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mBack = findViewById(R.id.sleep_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSave = findViewById(R.id.sleep_save);
        // Save stays hidden until a fragment calls showHideSave.
        mSave.setVisibility(View.GONE);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save tap is ignored while NorleRaUtil reports a dialog as visible, and it
                // only reaches an add/edit fragment.
                if(!NorleRaUtil.isDialogVisible()) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sleep_content);
                    if(fragment instanceof SleepAddEditFragment) {
                        ((SleepAddEditFragment) fragment).saveData();
                    }
                }
            }
        });

        // On recreation the fragment manager restores the content and tips fragments itself, so
        // adding them again here would stack duplicates.
        if (savedInstanceState != null) {
            return;
        }
        // An intent with extras passes its "sleep_tracker_action_key" to the dashboard; if the key
        // is absent, getInt yields 0.
        if(null != getIntent() && null != getIntent().getExtras()) {
            switchFragment(SleepDashBoardFragment
                    .newInstance(getIntent().getExtras().getInt("sleep_tracker_action_key")), false);
        } else {
            switchFragment(SleepDashBoardFragment.newInstance(), false);
        }
        showBottomSheetFragment();
    }

    @Override
    public void onSwitchFragemnt(Fragment fragment, boolean addToBackStack, String tag) {
        // The tag argument is ignored; every fragment is switched in under SLEEP_ROOT_FRAGMENT.
        switchFragment(fragment, addToBackStack);
    }

    public void switchFragment(Fragment fragment, boolean addToBackStack) {
        NorleRaUtil.switchFragment(getSupportFragmentManager(), fragment, SLEEP_ROOT_FRAGMENT,
                R.id.sleep_content, addToBackStack);
    }

    @Override
    public void showHideSave(int visibility) {
        mSave.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        // Passing false gives the current fragment the chance to handle the press first.
        onBackPressed(false);
    }

    public void onBackPressed(boolean backPress) {
        // A visible overlay means the sheet is open or sliding, so the press only collapses it.
        if(null != mBottomSheet && findViewById(R.id.bg).getVisibility() == View.VISIBLE) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // With backPress true, keyboard hiding and the fragment's own handler are skipped, and
            // the press goes straight to the back stack.
            if (!backPress) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sleep_content);
                if (fragment instanceof SleepAddEditFragment) {
                    ((SleepAddEditFragment) fragment).hideSoftKeyBoard();
                }
                if (fragment instanceof OnBackPressed) {
                    // A true return means the fragment consumed the press and no navigation
                    // happens.
                    if (((OnBackPressed) fragment).onBackPressed()) {
                        return;
                    }
                }
            }
            // Pushed fragments are popped one at a time; only an empty back stack falls through to
            // the default activity behaviour.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public CoordinatorLayout getRootLayout() {
        return mRootLayout;
    }
    private void showBottomSheetFragment() {
        TrackerContentFragment bottomSheetFragment = TrackerContentFragment.newInstance(4);
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        // replace rather than add keeps at most one fragment in the sheet container, found later
        // by ARTICLE_FRAGMENT_TAG.
        fragmentTransaction.replace(R.id.bottom_sheet_fragment_container, bottomSheetFragment, ARTICLE_FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void showHideTips(boolean showHide) {
        int sleepTipsPreference = ContentSharedPrefHelper.getInstance().getInt("SHOW_SLEEP_TIPS", -1);
        // Uses the same conditions as onCreate, so fragments can never reshow a dismissed sheet or
        // one hidden for baby content.
        if (sleepTipsPreference != 0 && !PublicDefine.isHideBabyContent()) {
            if (showHide) {
                mBottomSheet.setVisibility(View.VISIBLE);
            } else {
                mBottomSheet.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setProgressEpoch(int epoch) {
        // Each call appends, and duplicate epochs are kept.
        mImageUploadProgressEpoch.add(epoch);
    }

    @Override
    public List<Integer> getProgressEpoch() {
        return mImageUploadProgressEpoch;
    }

    @Override
    public void setProgressEpochList(List<Integer> epochList) {
       mImageUploadProgressEpoch = epochList;
    }
}
