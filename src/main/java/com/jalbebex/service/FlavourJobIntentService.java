package com.jalbebex.service;

import androidx.core.app.GenericJobIntentService;

/**
 * The flavour's base for BackgroundJobIntentService; this flavour adds nothing of its own.
 */
public abstract class FlavourJobIntentService extends GenericJobIntentService {
}
