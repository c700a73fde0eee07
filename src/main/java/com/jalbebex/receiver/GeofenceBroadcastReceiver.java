/*
 * Turns a geofencing broadcast into work for GeoFenceService. It reads the event from the intent
 * and records its outcome as an integer extra under action_geo_fence_transition: 1 for an error, 2
 * for enter, 3 for exit. It then enqueues that intent.
 */
package com.jalbebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.jalbebex.service.GeoFenceService;

/**
 * Broadcast receiver class for receiving Geo fences triggers. It delegates the
 * execution to {@link GeoFenceService}.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = GeofenceBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context aContext, Intent aIntent) {

        Log.d(TAG, "Geo Receiver received");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(aIntent);
        Intent intent = new Intent(aContext, GeoFenceService.class);

        if (geofencingEvent.hasError()) {
            // The error code becomes readable text only for the log; the service learns just that
            // an error happened.
            String errorMessage = GeofenceStatusCodes
                    .getStatusCodeString(geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            // Built a Error intent
            intent.putExtra("action_geo_fence_transition", 1);
        } else {

            // Transitions other than enter or exit, such as dwell, add no extra at all.
            int transition = geofencingEvent.getGeofenceTransition();

            // Check if the transition type is ENTER type
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                intent.putExtra("action_geo_fence_transition", 2);
            } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                intent.putExtra("action_geo_fence_transition", 3);
            }
        }

        // Runs for every event, including errors and unmatched transitions, so the service must
        // handle an intent without the extra.
        GeoFenceService.enqueueWork(aContext, intent);
    }
}
