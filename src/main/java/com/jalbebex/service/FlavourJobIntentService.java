/*
 * Registers the saved geofence again with the Play services geofencing client from a background
 * job. Work runs only when both coordinates are stored and fine location is granted; the fence is
 * rebuilt with GeoFenceFragment's own builders, so its shape and request settings come from the
 * same code as the fragment's.
 */
package com.jalbebex.service;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.GenericJobIntentService;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.fragment.GeoFenceFragment;
import com.jalbebex.receiver.GeofenceBroadcastReceiver;

/**
 * The flavour's base for BackgroundJobIntentService, which hands it the work it does not do
 * itself: after a restart, the geofence stored by GeoFenceFragment (latitude, longitude, radius)
 * is registered again with the same request and receiver.
 */
public abstract class FlavourJobIntentService extends GenericJobIntentService {

    @Override
    @SuppressWarnings("MissingPermission")
    protected void onHandleWork(Intent intent) {
        SecureConfig config = HubbleApplication.AppConfig;
        String latitude = config.getString("latitude", null);
        String longitude = config.getString("longitude", null);
        // Without saved coordinates there is nothing to restore, and addGeofences would throw a
        // SecurityException without the permission.
        if (latitude == null || longitude == null || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Coordinates are stored as text; a value that is not a number throws
        // NumberFormatException here.
        LatLng place = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        // From Android 12 (S) a PendingIntent must state its mutability; it is mutable because the
        // geofencing service adds the event to the intent it fills in.
        PendingIntent receiver = PendingIntent.getBroadcast(this, 100, new Intent(this, GeofenceBroadcastReceiver.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT);
        // The radius falls back to 100 when none is stored; a failed registration is only logged.
        LocationServices.getGeofencingClient(this).addGeofences(GeoFenceFragment.createGeofenceRequest(
                GeoFenceFragment.createGeofence(place, config.getInt("geo_fence_radius", 100))), receiver)
                .addOnFailureListener(e -> Log.e("FlavourJobIntentService", "geofence not registered", e));
    }
}
