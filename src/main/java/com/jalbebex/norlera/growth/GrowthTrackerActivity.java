/*
 * Hosts the growth tracker screen: a toolbar with back and save buttons, a content area whose
 * fragments are swapped through switchFragment, and a collapsible tips bottom sheet over a dimmed
 * background view. The "SHOW_GROWTH_TIPS" preference, set to 0 by the sheet's cancel button, and
 * PublicDefine.isHideBabyContent() together keep the sheet hidden, both in onCreate and in
 * showHideTips. Back presses are handled in a fixed order: the open sheet first, then the current
 * fragment, then the back stack, then the activity itself. The activity also holds the list of
 * image upload progress epochs for its fragments.
 */
package com.jalbebex.norlera.growth;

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

public class GrowthTrackerActivity extends BaseViewActivity implements SwitchFragmentListener,ModifyActionbar,ShowHideTipsListener,ImageUploadProgressListener
{
    private final String TAG = GrowthTrackerActivity.class.getName();
    public static  final String GROWTH_ROOT_FRAGMENT  = "growth_root_fragment";
    public static  final String ARTICLE_FRAGMENT_TAG  = "bottom_articles_fragment";
    private TextView mSave;
    private ImageView mBack;
    private  Toolbar mToolbar;
    private CoordinatorLayout mRootLayout;
    private  LinearLayout mBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Holds the epochs handed to setProgressEpoch, in the order they arrive.
     */
    private List<Integer> mImageUploadProgressEpoch = new ArrayList<Integer>();



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growth_tracker_activity);
        mRootLayout = (CoordinatorLayout)findViewById(R.id.growth_coordinator_root);
        mBottomSheet = (LinearLayout)findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        ImageView cancelButton = findViewById(R.id.cancel_button);
        applyDisplayCutout(mRootLayout);
        applyStatusBarToolBarBluePrimaryColor();
        // The key reads as -1 until the cancel button stores 0, so only an explicit dismissal
        // hides the sheet here.
        if(ContentSharedPrefHelper.getInstance().getInt("SHOW_GROWTH_TIPS", -1) == 0 || PublicDefine.isHideBabyContent())
        {
            mBottomSheet.setVisibility(View.GONE);
        }
        mBottomSheet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Tapping the sheet toggles it: expanded goes to collapsed, and any other state
                // goes to expanded.
                if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                }
                else
                {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                }

            }
        });

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
                // Only the collapsed state hides the dim view. onSlide makes it visible again as
                // soon as the sheet moves.
                if(newState ==BottomSheetBehavior.STATE_COLLAPSED)
                {
                    findViewById(R.id.bg).setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {
                findViewById(R.id.bg).setVisibility(View.VISIBLE);
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the dim view fades
                // in as the sheet is dragged up. For example, half open gives an alpha of 0.5.
                findViewById(R.id.bg).setAlpha(slideOffset);
            }
        });


        // Consume clicks on the dimmed background
        findViewById(R.id.bg).setOnClickListener(view -> {

        });

        cancelButton.setOnClickListener(view -> {
            // Dismissing hides the sheet and its dim view for this screen. Storing 0 keeps it
            // hidden in showHideTips and on later launches of this activity.
            mBottomSheet.setVisibility(View.GONE);
            findViewById(R.id.bg).setVisibility(View.GONE);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.growth_content);
            // The dashboard gets its content icon back so the tips stay reachable after the sheet
            // is dismissed.
            if(fragment!= null && fragment instanceof GrowthDashBoardFragment) {
                ((GrowthDashBoardFragment) fragment).toggleContentIcon(true);
            }
            ContentSharedPrefHelper.getInstance().putInt("SHOW_GROWTH_TIPS", 0);
        });
        TextView heading = (TextView)findViewById(R.id.heading_content);
        heading.setText(R.string.growth_tips);
        mToolbar = (Toolbar) findViewById(R.id.growth_tracker_toolbar);
        mToolbar.setTitleTextColor(this.getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mBack = (ImageView)findViewById(R.id.growth_back) ;
        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        mSave = (TextView)findViewById(R.id.growth_save);
        // Save starts hidden. Fragments show it through showHideSave.
        mSave.setVisibility(View.GONE);
        mSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps are ignored while a dialog is up, and only a GrowthAddEditFragment in the
                // content area is asked to save.
                if(NorleRaUtil.isDialogVisible())
                    return;
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.growth_content);
                if(fragment instanceof GrowthAddEditFragment)
                    ((GrowthAddEditFragment)fragment).saveData();

            }
        });

        // On recreation the fragment manager restores the content and sheet fragments itself.
        // Adding them again here would stack duplicates.
        if (savedInstanceState == null)
        {
            switchFragment(GrowthDashBoardFragment.newInstance(), false);
            showBottomSheetFragment();
        }



    }



    @Override
    public void onSwitchFragemnt(Fragment fragment,boolean toBackStack,String tag)
    {
        // The tag argument is ignored. Every switch uses GROWTH_ROOT_FRAGMENT.
        switchFragment(fragment,toBackStack);
    }

    public void switchFragment(Fragment fragment, boolean toBackStack)
    {
        NorleRaUtil.switchFragment(getSupportFragmentManager(), fragment, GROWTH_ROOT_FRAGMENT, R.id.growth_content, toBackStack);
    }

    @Override
    public void showHideSave(int visibility)
    {
        mSave.setVisibility(visibility);
    }

    @Override
    public void onBackPressed()
    {
        // A system back press always lets the current fragment handle it first.
        onBackPressed(false);
    }

    public void onBackPressed(boolean skipFragmentCheck)
    {

        // A visible dim view means the sheet is open or being dragged, so back only collapses it
        // and goes no further.
        if(mBottomSheet!= null && findViewById(R.id.bg).getVisibility() == View.VISIBLE){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }
        // With skipFragmentCheck true the fragment gets no chance to handle back, and the back
        // stack or activity is popped directly.
        if(!skipFragmentCheck)
        {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.growth_content);
            if(fragment instanceof GrowthAddEditFragment)
                ((GrowthAddEditFragment)fragment).hideSoftKeyBoard();
            // A fragment that returns true from its own onBackPressed has consumed the press.
            if (fragment instanceof OnBackPressed && ((OnBackPressed) fragment).onBackPressed())
                return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount()!=0)
        {
            // The stack is popped immediately, so the previous fragment is current again before
            // this method returns.
            getSupportFragmentManager().popBackStackImmediate();

        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public CoordinatorLayout getRootLayout() {
        // Returns null until onCreate has run.
        return mRootLayout;
    }

    private void showBottomSheetFragment()
    {
        // The sheet's content fragment is registered under ARTICLE_FRAGMENT_TAG so it can be found
        // by that tag later.
        TrackerContentFragment trackerContentFragment = TrackerContentFragment.newInstance(1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.bottom_sheet_fragment_container, trackerContentFragment, ARTICLE_FRAGMENT_TAG);
        transaction.commit();
    }

    @Override
    public void showHideTips(boolean show)
    {
        // Once the tips are dismissed, or baby content is hidden, requests to show or hide are
        // ignored and the sheet stays as it is.
        if(ContentSharedPrefHelper.getInstance().getInt("SHOW_GROWTH_TIPS", -1) == 0 || PublicDefine.isHideBabyContent())
            return;

        if(show)
        {
            mBottomSheet.setVisibility(View.VISIBLE);
        } else
        {
            mBottomSheet.setVisibility(View.GONE);
        }
    }

    @Override
    public void setProgressEpoch(int epoch)
    {
        // Repeated epochs are all appended. Nothing removes them here.
        mImageUploadProgressEpoch.add(epoch);
    }

    @Override
    public List<Integer> getProgressEpoch() {
        // Returns the activity's own list, so changes a caller makes to it show up here.
        return mImageUploadProgressEpoch;
    }

    @Override
    public void setProgressEpochList(List<Integer> progressEpoch) {
        // Replaces the list by reference. Later appends go into the list the caller passed in.
        mImageUploadProgressEpoch = progressEpoch;

    }
}
