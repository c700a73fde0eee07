/*
 * Hosts the baby-services settings screen in the same activity_app_settings layout, titled
 * baby_services, and starts with BabyServiceSettingsFragment as the root screen. The toolbar back
 * arrow goes through onBackPressed. That method lets the visible fragment consume the press
 * through ApplicationSettingsActivity.OnBackPress, then pops one back-stack entry or falls to the
 * superclass. switchFragment either pushes a screen onto the back stack or installs a root tagged
 * ROOT_FRAGMENT.
 */
package com.calrizo.syvalia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvalia.R;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.registration.PublicDefine;

public class BabyServiceSettingsActivity extends BaseViewActivity {
    private static final String TAG = BabyServiceSettingsActivity.class.getSimpleName();
    public static final String ROOT_FRAGMENT = "RootFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        applyDisplayCutout(findViewById(R.id.root_view));
        applyStatusBarToolBarColor();
        TextView txtTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        txtTitle.setText(getString(R.string.baby_services));
        ((ImageView) findViewById(R.id.tv_toolbar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Only on a fresh start; after recreation the FragmentManager restores the existing
        // fragment, so adding again would duplicate it.
        if (savedInstanceState == null) {
            switchFragment(BabyServiceSettingsFragment.newInstance(), false);
        }
    }

    public void switchFragment(Fragment fragment, boolean addToBackStack) {

        if (null == fragment) {
            return;
        }

        // Pops back-stack entries above the one named ROOT_FRAGMENT and keeps that entry itself
        // because the flag is 0. When no entry has that name, nothing is popped. This runs for
        // both pushed and root switches.
        getSupportFragmentManager().popBackStackImmediate(ROOT_FRAGMENT, 0);
        // Read after the pop so it reflects whatever the container shows once those entries are
        // gone.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(
                android.R.animator.fade_in, android.R.animator.fade_out);

        if (addToBackStack) {
            transaction.replace(R.id.main_content, fragment);
            // A null back-stack name; a later back press pops this one entry and shows the
            // previous screen again.
            transaction.addToBackStack(null);
        } else {
            // The first root is added to the empty container; later roots replace it under the
            // same tag.
            if (null == currentFragment) {
                transaction.add(R.id.main_content, fragment, ROOT_FRAGMENT);
            } else {
                transaction.replace(R.id.main_content, fragment, ROOT_FRAGMENT);
            }
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        onBackPressed(false);
    }

    public void onBackPressed(boolean skipFragmentHandler) {
        if (!skipFragmentHandler) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
            // The check uses ApplicationSettingsActivity's interface, so a fragment implementing
            // that interface can consume the press here.
            if (fragment instanceof ApplicationSettingsActivity.OnBackPress) {
                ApplicationSettingsActivity.OnBackPress onBackPress = (ApplicationSettingsActivity.OnBackPress) fragment;
                if (onBackPress.onBackPressed()) {
                    return;
                }
            }
        }
        // Any remaining entry is popped first; only with an empty stack does the press reach the
        // superclass.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            // back support only if it is not root fragment
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Shows strMessage in a snackbar attached to root_view, with bErrorOccurred passed through to
     * PublicDefine.
     */
    public void showMessage(boolean bErrorOccurred, String strMessage) {
        PublicDefine.showSnackBar(this, bErrorOccurred,
                findViewById(R.id.root_view), strMessage, null, null);
    }

    public interface OnBackPress {
        boolean onBackPressed();
    }
}
