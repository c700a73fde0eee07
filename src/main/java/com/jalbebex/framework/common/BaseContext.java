package com.jalbebex.framework.common;

import android.content.Context;

import com.jalbebex.HubbleApplication;

/**
 * The app-wide context for code that has none of its own.
 */
public class BaseContext {

    private BaseContext() {
    }

    /** The application context, set when the application starts. */
    public static Context getBaseContext() {
        return HubbleApplication.AppContext;
    }
}
