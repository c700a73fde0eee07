package com.jalbebex.service;

import android.content.Intent;

import androidx.core.app.GenericJobIntentService;

/**
 * The flavour's base for BackgroundJobIntentService; this flavour adds nothing of its own.
 */
public abstract class FlavourJobIntentService extends GenericJobIntentService {

    /** The work this flavour does itself, such as registering geofences: none here. */
    @Override
    protected void onHandleWork(Intent intent) {
    }
}
