/*
 * Drives the app settings activity under Robolectric against a local CloudServer. Each test's
 * setUp starts the server and hands its URL to Config before any activity is built, and tearDown
 * stops it afterwards. The tests check four things. A user press on the sound switch is written to
 * the settings store, while a change made with setChecked is not. The marketing email consent is
 * read from the cloud's consent map and written back when the screen stops. Backing out of the
 * geofence screen resets geo_fence_status. Sending logs starts a chooser that carries a readable
 * content Uri.
 */
package com.calrizo.syvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.maps.model.LatLng;
import com.jalbebex.HubbleApplication;
import com.jalbebex.fragment.GeoFenceFragment;
import com.jalbebex.framework.common.util.AppLog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The app settings screen shows the stored options and stores what the user switches. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingsActivityTest {
    /**
     * Started fresh for each test; its URL must be in Config before an activity is built so
     * requests made during setup reach it.
     */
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
        // The switch starts on, matching the default of true that the setting is read with below.
        assertTrue(sound.isChecked());

        // Marking the switch pressed before the click is what lets the activity count the change
        // as the user's own.
        sound.setPressed(true);
        sound.performClick();
        // Reading with a default of true means false can only come from a stored false value.
        assertFalse(CommonUtil.getSettingInfo(appContext, "bool_notify_by_sound", true));

        // A change made from code, not by the user's press, is not stored.
        sound.setPressed(false);
        sound.setChecked(true);
        // Still false: the stored value did not follow setChecked(true).
        assertFalse(CommonUtil.getSettingInfo(appContext, "bool_notify_by_sound", true));
    }

    @Test
    public void emailConsentIsReadBackFromTheCloud() throws Exception {
        // The same token keys the server-side consent map and the app's stored portal token, so
        // the activity reads this account's consents.
        String token = AppServicesTestSupport.signUp(server, "eu");
        AppServicesEndpoints.consents(server, token).put("UNO_Marketing", true);
        HubbleApplication.AppConfig.putString("string_PortalToken", token);
        ApplicationSettingsActivity activity = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
        SwitchCompat email = activity.findViewById(R.id.agree_email);
        // The consent comes from the cloud after setup returns, so the check waits on the switch
        // instead of asserting at once.
        Loop.until(email::isChecked);
    }

    @Test
    public void emailConsentChangeAndItsUndoAreBothSent() throws Exception {
        String token = AppServicesTestSupport.signUp(server, "eu");
        // The map is kept so the test can watch what the activity writes back to the server.
        Map<String, Boolean> consents = AppServicesEndpoints.consents(server, token);
        consents.put("UNO_Marketing", true);
        HubbleApplication.AppConfig.putString("string_PortalToken", token);
        ActivityController<ApplicationSettingsActivity> settings = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup();
        SwitchCompat email = settings.get().findViewById(R.id.agree_email);
        Loop.until(email::isChecked);

        // The test waits for the server value only after pause and stop, which is where the change
        // is expected to be sent.
        email.performClick();
        settings.pause().stop();
        Loop.until(() -> !consents.get("UNO_Marketing"));
        // Back on the screen, the user switches it on again before leaving.
        settings.restart().resume();
        email.performClick();
        settings.pause().stop();
        Loop.until(() -> consents.get("UNO_Marketing"));
    }

    @Test
    public void backFromTheGeofenceUndoesItsUnsavedChoice() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine-location permission and an enabled location provider are both set up before the
        // screen is built, as the geofence flow expects them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).setLocationEnabled(true);
        ApplicationSettingsActivity activity = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
        activity.findViewById(R.id.geofencing_tv).performClick();
        // Idling the main looper runs the fragment transaction queued by the click, so
        // GeoFenceFragment is in main_content on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        ((GeoFenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content))
                .onMapClick(new LatLng(48.85, 2.35));
        ((RadioButton) activity.findViewById(R.id.notify_away_geo_fence_rb)).setChecked(true);
        // The radio choice alone has already set geo_fence_status to 1, before anything is saved.
        assertEquals(1, HubbleApplication.AppConfig.getInt("geo_fence_status", 0));

        activity.onBackPressed();
        // Back without saving returns the status to 0, so the unsaved choice is gone.
        assertEquals(0, HubbleApplication.AppConfig.getInt("geo_fence_status", 0));
    }

    /** Sending the logs hands the chooser a zip that the receiving app may read. */
    @Test
    public void sentLogsReachTheReceiverThroughTheFileProvider() throws Exception {
        ApplicationSettingsActivity activity = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
        // The test writes to the path AppLog gives, which is the file the zip is then expected to
        // hold.
        File logcat = AppLog.getLogcatFile();
        Files.write(logcat.toPath(), "log line\n".getBytes()); // this host has no logcat to dump
        activity.findViewById(R.id.sendlogs_txt).performClick();

        // The started activity is a chooser; the send intent itself is nested in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", zip.getScheme());
        // Without FLAG_GRANT_READ_URI_PERMISSION the receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (ZipInputStream in = new ZipInputStream(activity.getContentResolver().openInputStream(zip))) {
            boolean found = false;
            // The loop reads every entry, so found is true if any entry's name matches the logcat
            // file's name.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) found |= e.getName().equals(logcat.getName());
            assertTrue(found);
        }
    }
}
