package com.obbefen.registration;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrizo.syvalia.ui.MainActivity;
import com.jalbebex.HubbleApplication;
import com.jalbebex.activity.HubbleStartActivity;
import com.obbefen.registration.fragments.LauncherFragment;
import com.syvalia.R;

/**
 * The launch screen: hosts the start, login, sign-up, forgot-password and email-verification
 * fragments, one at a time, and opens the main screen once the user is in.
 */
public class LaunchScreenActivity extends HubbleStartActivity {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_screen);
        applyDisplayCutout(findViewById(R.id.root_view));
        if (savedInstanceState == null) {
            switchFragment(LauncherFragment.newInstance(), false);
        }
    }

    /** Shows the fragment in place of the current one, on the back stack if asked. */
    public void switchFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.launch_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    /** Opens the main screen after sign-up, handing on the user's consent choices. */
    public void startMainActivity(boolean isConsentGiven, boolean isOptIn) {
        Intent intent = Intent.makeMainActivity(new ComponentName(this, MainActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("consent", isConsentGiven);
        intent.putExtra("is_opt_in", isOptIn);
        startActivity(intent);
        finish();
    }

    /** A different user than the last one is logging in. */
    public void newUserAttemptLoginIn() {
        HubbleApplication.getAnalyticsManager().trackActionEvent("new_user_login");
    }

    public void displayProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }
}
