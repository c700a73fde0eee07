/*
 * Handles URLs opened from CRM messages by passing them to PublicDefine helpers. It returns true,
 * after logging an analytics event, only when the URI gives a non-null internal deep link, a
 * non-zero destination, and a successful launch; otherwise it returns false and leaves the URL
 * unhandled here.
 */
package com.jalbebex.analytics;

import android.net.Uri;

import com.jalbebex.registration.PublicDefine;
import com.iterable.iterableapi.IterableActionContext;
import com.iterable.iterableapi.IterableUrlHandler;

public class CRMUrlHandler implements IterableUrlHandler {
    @Override
    public boolean handleIterableURL(Uri uri, IterableActionContext context) {
        String source = PublicDefine.getInternalDeepLink(uri);
        if (source != null) {
            int destination = PublicDefine.getLaunchDestination(uri);
            // The non-zero check stops directLaunchDestination from being attempted when the URI
            // gives no destination.
            if (destination != 0 && PublicDefine.directLaunchDestination(destination, uri)) {
                PublicDefine.logAnalyticEvent(uri);
                return true;
            }
        }
        return false;
    }
}
