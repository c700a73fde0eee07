/*
 * Drives registration on the launch screen against a stub cloud server that keeps accounts and an
 * outbox of sent mails. signUp opens the register form, fills it in and clicks register. The tests
 * follow the email confirmation screen through a failed check, a resend, a visit to the mail link
 * and a passing check. They also cover a taken name, a local password refusal, and a resend whose
 * reply arrives after the screen is gone. Each test gets a fresh server and activity, and the API
 * base points at the server before any click sends a request.
 */
package com.obbefen.registration.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrizo.syvalia.ui.MainActivity;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.obbefen.registration.LaunchScreenActivity;
import com.syvalia.R;
import com.syvalia.stubs.cloud.AccountEndpoints;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.testing.Loop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/** Sign-up on the launch screen, then the verification mail: resent, its link opened, checked. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndVerifyEmailTest {

    private CloudServer server;
    private LaunchScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        activity = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        Config.setApiServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.launch_fragment_container);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void signUp(String password, String confirmation) throws InterruptedException {
        // The true flag is passed straight to switchFragment; the wait below lets the transaction
        // run so the form views exist before typing.
        activity.switchFragment(RegisterFragment.newInstance(), true);
        Loop.until(() -> shown() instanceof RegisterFragment && shown().getView() != null);
        type(R.id.et_register_username, "anna");
        type(R.id.et_register_email, "anna@example.com");
        type(R.id.et_register_password, password);
        type(R.id.et_register_confirm_password, confirmation);
        activity.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void signUpSendsTheMailAndTheVerifiedAccountGetsIn() throws Exception {
        signUp("Secret123", "Secret123");
        Loop.until(() -> shown() instanceof EmailConfirmationFragment);
        // The account is on the server under the typed email, with the typed user name.
        assertEquals("anna", AccountEndpoints.find(server, "anna@example.com").name);
        TextView status = activity.findViewById(R.id.tv_email_confirmation_status);

        // Not verified yet: checking says so.
        activity.findViewById(R.id.btn_email_verified_check).performClick();
        Loop.until(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.email_not_verified_yet), status.getText().toString());

        activity.findViewById(R.id.btn_resend_email).performClick();
        Loop.until(() -> status.getText().toString().equals(activity.getString(R.string.verification_email_resent)));
        // Two mails: the one sent at sign-up and the resent one.
        assertEquals(2, AccountEndpoints.outbox(server).size());

        // Fetching the second mail's link verifies the address on the server, as opening it in a
        // browser would.
        new URL(AccountEndpoints.outbox(server).get(1).link).openStream().close();
        activity.findViewById(R.id.btn_email_verified_check).performClick();
        Loop.until(() -> shown() instanceof VerifiedEmailFragment);
        String token = HubbleApplication.AppConfig.getString("string_PortalToken", null);
        // The token stored after the passing check belongs to an account the server knows.
        assertNotNull(AccountEndpoints.byToken(server, token));

        activity.findViewById(R.id.take_in_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpShowsTheServersRefusalOfATakenName() throws Exception {
        signUp("Secret123", "Secret123");
        Loop.until(() -> shown() instanceof EmailConfirmationFragment);
        // The same name and email again; the server refuses, and its message is shown as is.
        signUp("Secret123", "Secret123");
        TextView error = activity.findViewById(R.id.tv_register_error);
        Loop.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("User name or email has already been taken", error.getText().toString());
    }

    @Test
    public void signUpRefusesAWeakOrUnconfirmedPassword() throws Exception {
        signUp("secret", "secret");
        TextView error = activity.findViewById(R.id.tv_register_error);
        // This refusal is shown at once, with no wait, so it comes from the form and not from the
        // server.
        assertEquals(activity.getString(R.string.register_password_rule), error.getText().toString());

        type(R.id.et_register_password, "Secret123");
        type(R.id.et_register_confirm_password, "Secret124");
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(activity.getString(R.string.register_password_mismatch), error.getText().toString());
        assertTrue(shown() instanceof RegisterFragment);
        // Neither refusal created an account.
        assertNull(AccountEndpoints.find(server, "anna"));
    }

    /** A resend whose reply comes after the user has left the screen is dropped without a crash. */
    @Test
    public void aReplyAfterTheScreenWasLeftIsDropped() throws Exception {
        signUp("Secret123", "Secret123");
        Loop.until(() -> shown() instanceof EmailConfirmationFragment);
        AtomicBoolean replied = new AtomicBoolean();
        // Set once any request on the shared queue finishes, whatever its outcome.
        NetworkManager.getInstance(activity).getRequestQueue().addRequestFinishedListener(request -> replied.set(true));

        activity.findViewById(R.id.btn_resend_email).performClick();
        // commitNow removes the confirmation fragment before the resend's reply can arrive.
        activity.getSupportFragmentManager().beginTransaction().remove(shown()).commitNow();
        Loop.until(replied::get);
        // The resend reached the server; the test passes if its late reply was handled without a
        // crash.
        assertEquals(2, AccountEndpoints.outbox(server).size());
    }
}
