package com.jalbebex.service;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.GenericJobIntentService;

/**
 * The flavour's base for BackgroundJobIntentService, which hands it the work it does not do
 * itself (the geofence re-registration after a restart). This flavour has no location service to
 * register a geofence with, so that work is only logged.
 */
public abstract class FlavourJobIntentService extends GenericJobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        Log.i("FlavourJobIntentService", "no location service for " + intent.getAction());
    }
}
