package com.calrizo.syvalia.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.widget.SwitchCompat;

import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.AppServicesTestSupport;
import com.syvalia.stubs.cloud.AppServicesEndpoints;
import com.syvalia.testing.Loop;
import com.syvalia.stubs.cloud.CloudServer;
import com.util.CommonUtil;
import com.syvalia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app settings screen shows the stored options and stores what the user switches. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingsActivityTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void soundSwitchIsShownAndStored() {
        ApplicationSettingsActivity activity = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
        Context appContext = activity.getApplicationContext();
        SwitchCompat sound = activity.findViewById(R.id.sound_on_off_switch);
        assertTrue(sound.isChecked());

        sound.setPressed(true);
        sound.performClick();
        assertFalse(CommonUtil.getSettingInfo(appContext, "bool_notify_by_sound", true));

        // A change made from code, not by the user's press, is not stored.
        sound.setPressed(false);
        sound.setChecked(true);
        assertFalse(CommonUtil.getSettingInfo(appContext, "bool_notify_by_sound", true));
    }

    @Test
    public void emailConsentIsReadBackFromTheCloud() throws Exception {
        String token = AppServicesTestSupport.signUp(server, "eu");
        AppServicesEndpoints.consents(server, token).put("UNO_Marketing", true);
        HubbleApplication.AppConfig.putString("string_PortalToken", token);
        ApplicationSettingsActivity activity = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
        SwitchCompat email = activity.findViewById(R.id.agree_email);
        Loop.until(email::isChecked);
    }
}
