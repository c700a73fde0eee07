/*
 * Hosts the app-settings screen: it sets the toolbar title, sends the toolbar back arrow through
 * the same back handling as the system back key, and puts ApplicationSettingsFragment in the
 * main_content container as the root screen. switchFragment either clears the back stack and
 * installs a new root tagged ROOT_FRAGMENT, or pushes a replacement screen onto the back stack. A
 * back press is first offered to the visible fragment through OnBackPress. If that fragment does
 * not consume it, the press pops one back-stack entry, or falls to the superclass when the stack
 * is empty.
 */
package com.calrizo.syvalia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvalia.R;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.registration.PublicDefine;

public class ApplicationSettingsActivity extends BaseViewActivity {

    private static final String TAG = ApplicationSettingsActivity.class.getSimpleName();
    public static final String ROOT_FRAGMENT = "RootFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        TextView txtTitle = (TextView)findViewById(R.id.tv_toolbar_title);
        txtTitle.setText(getString(R.string.app_settings_title));
        applyDisplayCutout(findViewById(R.id.root_view));
        applyStatusBarToolBarColor();
        ((ImageView)findViewById(R.id.tv_toolbar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Only on a fresh start, because after recreation the FragmentManager restores the
        // fragment it had, and adding the root again would put a second copy in the container.
        if (savedInstanceState == null) {
            switchFragment(ApplicationSettingsFragment.newInstance(), false);
        }
    }

    public void switchFragment(Fragment fragment, boolean addToBackStack) {
        if (null == fragment) {
            return;
        }

        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry, so
        // after two pushed screens the count goes from 2 to 0 before the new root goes in.
        if (!addToBackStack) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // This lookup comes after the pop, so it sees what the container holds once the stack is
        // cleared.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(
                android.R.animator.fade_in, android.R.animator.fade_out);

        if (addToBackStack) {
            transaction.replace(R.id.main_content, fragment);
            transaction.addToBackStack(null);
        } else {
            // An empty container means this is the first root, so it is added; otherwise the old
            // root is replaced, keeping the ROOT_FRAGMENT tag on the new one.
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

    /**
     * With skipFragmentHandler true the visible fragment is not asked, which lets a fragment that
     * already handled the press fall through to the stack pop or the superclass.
     */
    public void onBackPressed(boolean skipFragmentHandler) {
        if (!skipFragmentHandler) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
            if (fragment instanceof OnBackPress) {
                OnBackPress onBackPress = (OnBackPress) fragment;
                // A true return means the fragment consumed the press, so nothing is popped.
                if (onBackPress.onBackPressed()) {
                    return;
                }
            }
        }
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            // back support only if it is not root fragment
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            // No pushed screens remain, so the press goes to the superclass's own back handling.
            super.onBackPressed();
        }
    }



    /**
     * Shows strMessage in a snackbar attached to root_view and passes bErrorOccurred through to
     * PublicDefine; both trailing arguments are null.
     */
    public void showMessage(boolean bErrorOccurred, String strMessage) {
        PublicDefine.showSnackBar(this, bErrorOccurred,
                findViewById(R.id.root_view), strMessage, null, null);
    }

    /**
     * Implemented by fragments in main_content that want to intercept back; returning true stops
     * the activity from popping or leaving.
     */
    public interface OnBackPress{
        boolean onBackPressed();
    }
}
