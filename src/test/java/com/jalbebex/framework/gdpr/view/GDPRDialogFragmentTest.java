/*
 * Shows GDPRDialogFragment in a bare FragmentActivity with a token for an account signed up on the
 * stub server. The test taps continue first without agreeing to the terms, then after agreeing. It
 * checks the toast, the consents stored on the server, the Iterable user profile and the consents
 * kept locally.
 */
package com.jalbebex.framework.gdpr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.iterable.iterableapi.IterableApi;
import com.jalbebex.framework.R;
import com.jalbebex.framework.gdpr.model.local.Consent;
import com.jalbebex.framework.gdpr.viewmodel.GDPRViewModel;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.stubs.cloud.AppServicesEndpoints;
import com.syvalia.AppServicesTestSupport;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The consent dialog: terms must be accepted; the choices go to the cloud and the phone. */
@RunWith(RobolectricTestRunner.class)
public class GDPRDialogFragmentTest {

    private CloudServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
        // The token of an account signed up with "eu", used by the dialog and to read the server's
        // consents.
        token = AppServicesTestSupport.signUp(server, "eu");
    }

    @After
    public void tearDown() {
        server.stop();
    }


    @Test
    public void acceptedTermsAndMarketingChoiceAreStored() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GDPRDialogFragment dialog = GDPRDialogFragment.newInstance(token, "eu@example.com",
                "We updated our <a href=\"https://example.com/terms\">terms</a>.", "I agree to the terms.");
        dialog.show(activity.getSupportFragmentManager(), "gdpr");
        shadowOf(Looper.getMainLooper()).idle();

        // Continuing without the terms box ticked only shows the error toast; the dialog stays
        // added.
        dialog.getView().findViewById(R.id.continue_button).performClick();
        assertEquals(activity.getString(R.string.agree_terms_err_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        // Only the terms box is ticked, so the marketing choice stays off and stayInTouch is
        // false.
        dialog.getView().findViewById(R.id.terms_agree).performClick();
        dialog.getView().findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(IterableApi.getInstance().userProfile.getBoolean("stayInTouch"));

        // The dialog is dismissed only after the cloud call, so await polls until it is no longer
        // added.
        AppServicesTestSupport.await(() -> !dialog.isAdded());
        Map<String, Boolean> stored = AppServicesEndpoints.consents(server, token);
        assertEquals(Boolean.TRUE, stored.get("UNO_TermsOfService"));
        assertEquals(Boolean.FALSE, stored.get("UNO_Marketing"));

        // blockingGet reads the locally stored consents; two are expected, the first with its
        // dirty flag cleared.
        List<Consent> local = new GDPRViewModel().getAllConsents().blockingGet();
        assertEquals(2, local.size());
        assertFalse(local.get(0).isDirty());
    }
}
