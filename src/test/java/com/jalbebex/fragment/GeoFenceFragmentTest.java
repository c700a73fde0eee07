package com.jalbebex.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calrizo.syvalia.ui.ApplicationSettingsActivity;
import com.google.android.gms.maps.model.LatLng;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.service.cloudclient.Config;
import com.syvalia.R;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).setLocationEnabled(true);
        ApplicationSettingsActivity activity = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
        activity.findViewById(R.id.geofencing_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        GeoFenceFragment geoFence = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GeoFenceFragment) geoFence = (GeoFenceFragment) f;
        }
        geoFence.onMapClick(new LatLng(48.85, 2.35));
        ((EditText) activity.findViewById(R.id.geo_fence_radius_et)).setText("250");
        activity.findViewById(R.id.geo_fence_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("48.85", HubbleApplication.AppConfig.getString("latitude", null));
        assertEquals("2.35", HubbleApplication.AppConfig.getString("longitude", null));
        assertEquals(250, HubbleApplication.AppConfig.getInt("geo_fence_radius", -1));
    }
}
