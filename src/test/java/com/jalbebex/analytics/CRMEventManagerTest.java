/*
 * Drives the launch screen's login on a stub cloud server with mobile data active. It registers
 * the user "ann", fills in the login fields and taps the login button. It then taps the dialog
 * button with id yesanddontask. It checks the stored setting, waits for the Iterable SDK to have
 * tracked "login", and checks the email the SDK holds.
 */
package com.jalbebex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.iterable.iterableapi.IterableApi;
import com.jalbebex.framework.service.cloudclient.Config;
import com.obbefen.registration.LaunchScreenActivity;
import com.syvalia.AppServicesTestSupport;
import com.syvalia.R;
import com.syvalia.stubs.cloud.CloudServer;
import com.util.CommonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signing in on mobile data: the data warning comes first, and the signed-in user and the login
 * reach the CRM.
 */
@RunWith(RobolectricTestRunner.class)
public class CRMEventManagerTest {
    private CloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginOnMobileDataIsWarnedThenReported() throws Exception {
        server = CloudServer.start();
        // Points the app's cloud client at the stub, so that sign-up and login requests reach it.
        Config.setApiServerUrl(server.url());
        AppServicesTestSupport.signUp(server, "ann");
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        ConnectivityManager connectivity = launch.getSystemService(ConnectivityManager.class);
        // Makes a connected TYPE_MOBILE network the active one, which is the condition under which
        // the login click shows a dialog.
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        launch.findViewById(R.id.btn_login).performClick();
        // Runs the work posted by the first click before the login fields are looked up and
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) launch.findViewById(R.id.et_loginname)).setText("ann@example.com");
        ((EditText) launch.findViewById(R.id.et_login_password)).setText("secret1");
        launch.findViewById(R.id.btn_login_btn).performClick();

        // getLatestDialog returns the most recently shown dialog, which is expected to be the one
        // opened by the second login click.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesanddontask).performClick();
        // The setting is read right after the click, so the button must store it synchronously.
        assertTrue(CommonUtil.getSettingInfo(launch, "login_do_not_show_mobile_data_warning"));
        // The CRM login event arrives asynchronously, so this polls until the SDK's tracked events
        // contain it.
        AppServicesTestSupport.await(() -> IterableApi.getInstance().trackedEvents.contains("login"));
        assertEquals("ann@example.com", IterableApi.getInstance().email);
    }
}
