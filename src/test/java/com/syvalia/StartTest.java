/*
 * Walks the sign-in screens that start the app, each run under Robolectric without a server except
 * in the last test. StartActivity hands off to LaunchScreenActivity, and the shown helper idles
 * the main looper before reading the fragment container, so fragment changes posted by a click
 * have taken effect. The tests check the moves from launcher to login to forgotten password, the
 * field checks of the password and login forms, and the refusal dialog for a wrong password
 * returned by a CloudServer.
 */
package com.syvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalbebex.framework.service.cloudclient.Config;
import com.obbefen.registration.LaunchScreenActivity;
import com.obbefen.registration.fragments.ForgetPasswordFragment;
import com.obbefen.registration.fragments.LauncherFragment;
import com.obbefen.registration.fragments.LoginFragment;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.testing.Loop;
import com.syvalia.testing.Views;
import com.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Fragment changes run on the main looper, so it is idled before the container is read.
     */
    private static Fragment shown(LaunchScreenActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.launch_fragment_container);
    }

    @Test
    public void startOpensLaunchScreenWhoseButtonLeadsToLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity's only visible effect here is the activity it starts next.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LaunchScreenActivity.class.getName(), next.getComponent().getClassName());

        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class, next).setup().get();
        // The launch screen opens on the launcher fragment.
        assertTrue(shown(launch) instanceof LauncherFragment);
        launch.findViewById(R.id.btn_login).performClick();
        assertTrue(shown(launch) instanceof LoginFragment);

        launch.findViewById(R.id.tv_forgetpassword).performClick();
        assertTrue(shown(launch) instanceof ForgetPasswordFragment);
    }

    @Test
    public void forgotPasswordRefusesAnEmptyEmail() {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        // The forgotten-password fragment is shown straight away, without going through login.
        launch.switchFragment(ForgetPasswordFragment.newInstance(), false);
        shown(launch);
        ((EditText) launch.findViewById(R.id.et_loginname)).setText("   ");
        launch.findViewById(R.id.btn_send).performClick();
        assertEquals(View.VISIBLE, launch.findViewById(R.id.tv_email_error).getVisibility());
        assertEquals("Please enter a valid email.", ((TextView) launch.findViewById(R.id.tv_email_error)).getText().toString());
    }

    @Test
    public void loginSaysWhichFieldIsMissingOrThatItWasRefused() throws Exception {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        shown(launch);
        launch.findViewById(R.id.btn_login).performClick();
        shown(launch);
        // The mobile data warning is turned off, so the click goes straight to checking the
        // fields.
        CommonUtil.setSettingInfo(launch, "login_do_not_show_mobile_data_warning", true);
        // With both fields empty, the email error comes first.
        launch.findViewById(R.id.btn_login_btn).performClick();
        TextView email = launch.findViewById(R.id.tv_email_error);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals("Please enter your email or user name.", email.getText().toString());

        ((EditText) launch.findViewById(R.id.et_loginname)).setText("ann");
        // With a name but no password, the password error shows.
        launch.findViewById(R.id.btn_login_btn).performClick();
        TextView password = launch.findViewById(R.id.tv_password_error);
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals("Please enter your password.", password.getText().toString());

        // A wrong password: the refusal's dialog, whose OK reads on the dialog's background.
        CloudServer server = CloudServer.start();
        try {
            // The server is needed only now: the empty-field checks never send a request.
            Config.setApiServerUrl(server.url());
            ((EditText) launch.findViewById(R.id.et_login_password)).setText("Wrong123");
            launch.findViewById(R.id.btn_login_btn).performClick();
            AlertDialog[] refusal = new AlertDialog[1];
            // ProgressDialog is itself an AlertDialog, so the wait skips it and takes the first
            // other alert dialog that is showing.
            Loop.until(() -> (refusal[0] = ShadowAlertDialog.getLatestAlertDialog()) instanceof AlertDialog
                    && !(refusal[0] instanceof ProgressDialog) && refusal[0].isShowing());
            assertTrue(Views.shows(refusal[0].getWindow().getDecorView(), "Invalid login or password."));
            Button ok = refusal[0].getButton(AlertDialog.BUTTON_POSITIVE);
            assertTrue(ok.isShown());
            TypedArray background = refusal[0].getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
            // The OK text colour must differ from the dialog theme's background colour, or the
            // button would not be seen.
            assertNotEquals(background.getColor(0, 0), ok.getCurrentTextColor());
            background.recycle();
        } finally {
            server.stop();
        }
    }
}
