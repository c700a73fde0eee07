// Stand-in for the Iterable CRM SDK (com.iterable:iterableapi), which the registry does not serve.
package com.iterable.iterableapi;

public class IterableFirebaseMessagingService {
    /** A new push token re-registers the user for push. */
    public static void handleTokenRefresh() {
        IterableApi.getInstance().registerForPush();
    }
}
