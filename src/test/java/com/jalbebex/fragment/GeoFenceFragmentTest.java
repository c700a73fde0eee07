/*
 * Opens ApplicationSettingsActivity under Robolectric, clicks the geofencing entry and works the
 * GeoFenceFragment that appears. Results are read back from HubbleApplication.AppConfig. A stub
 * cloud server is started and its URL set in Config before each test and stopped after it. The
 * main looper is idled after each click so the resulting fragment transaction and posted work run
 * before the next step.
 */
package com.jalbebex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calrizo.syvalia.ui.ApplicationSettingsActivity;
import com.google.android.gms.maps.model.LatLng;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.receiver.GeofenceBroadcastReceiver;
import com.syvalia.R;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** From the app settings, the geofence screen stores the place tapped on the map and its radius. */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceFragmentTest {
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
    public void tappedPlaceAndRadiusAreStored() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission and enabled location are set through shadows before the activity is
        // built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).setLocationEnabled(true);
        ApplicationSettingsActivity activity = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
        activity.findViewById(R.id.geofencing_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        GeoFenceFragment geoFence = null;
        // The fragment is found by type; if none is attached, geoFence stays null and onMapClick
        // throws NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GeoFenceFragment) geoFence = (GeoFenceFragment) f;
        }
        // The tapped point is later stored as the strings "48.85" and "2.35", and the typed radius
        // as the int 250.
        geoFence.onMapClick(new LatLng(48.85, 2.35));
        ((EditText) activity.findViewById(R.id.geo_fence_radius_et)).setText("250");
        activity.findViewById(R.id.geo_fence_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("48.85", HubbleApplication.AppConfig.getString("latitude", null));
        assertEquals("2.35", HubbleApplication.AppConfig.getString("longitude", null));
        assertEquals(250, HubbleApplication.AppConfig.getInt("geo_fence_radius", -1));
    }

    @Test
    public void savedGeofenceIsShownAfterLocationIsTurnedOnInSettings() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A geofence is saved before the activity starts, with radius 100, which the save below
        // must replace.
        HubbleApplication.AppConfig.putString("latitude", "48.85");
        HubbleApplication.AppConfig.putString("longitude", "2.35");
        HubbleApplication.AppConfig.putInt("geo_fence_radius", 100);
        LocationManager location = (LocationManager) app.getSystemService(app.LOCATION_SERVICE);
        // Location is off when the screen is first opened.
        shadowOf(location).setLocationEnabled(false);
        ActivityController<ApplicationSettingsActivity> controller = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup();
        controller.get().findViewById(R.id.geofencing_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The user turns location on in the system settings and comes back.
        shadowOf(location).setLocationEnabled(true);
        // Pausing, stopping, restarting and resuming the activity reproduces coming back from the
        // system settings, so the resume path sees location enabled.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) controller.get().findViewById(R.id.geo_fence_radius_et)).setText("300");
        controller.get().findViewById(R.id.geo_fence_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(300, HubbleApplication.AppConfig.getInt("geo_fence_radius", -1));
        // Play services fill the transition into the geofence's PendingIntent, which must be mutable.
        assertNotNull(PendingIntent.getBroadcast(app, 100, new Intent(app, GeofenceBroadcastReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
    }
}
