/*
 * Opens the plan screen twice against a stub server. With no portal token, the activity finishes
 * at once. With a token and user name set, it stays open and loads a WebView URL that carries
 * both.
 */
package com.jalbebex.subscription;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import base.hubble.meapi.PublicDefines;

import com.jalbebex.HubbleApplication;
import com.syvalia.R;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Managing the plan: the plan page opens for the signed-in user only. */
@RunWith(RobolectricTestRunner.class)
public class ManagePlanActivityTest {

    @Test
    public void thePlanPageOpensForTheSignedInUserOnly() throws Exception {
        CloudServer server = CloudServer.start();
        // The plan page URL is built from this server address, so it points at the stub.
        PublicDefines.setServerURL(server.url());
        // setup() drives the activity through create, start and resume, so finishing during
        // startup shows up here.
        ManagePlanActivity signedOut = Robolectric.buildActivity(ManagePlanActivity.class).setup().get();
        assertTrue(signedOut.isFinishing());

        HubbleApplication.AppConfig.putString("string_PortalToken", "key1");
        HubbleApplication.AppConfig.putString("string_PortalUsr", "ann@example.com");
        ManagePlanActivity activity = Robolectric.buildActivity(ManagePlanActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // The shadow reports the URL the plan WebView was last asked to load.
        String url = Shadows.shadowOf((WebView) activity.findViewById(R.id.plan_webiview)).getLastLoadedUrl();
        assertTrue(url, url.contains("authentication_token=key1"));
        assertTrue(url, url.contains("ann@example.com"));
        server.stop();
    }
}
