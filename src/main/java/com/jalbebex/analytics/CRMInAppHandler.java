/*
 * Returns SKIP for every new in-app message, so none is shown automatically;
 * CRMEventManager.showInAppMessage shows them instead.
 */
package com.jalbebex.analytics;

import com.iterable.iterableapi.IterableInAppHandler;
import com.iterable.iterableapi.IterableInAppMessage;

public class CRMInAppHandler implements IterableInAppHandler {
    @Override
    public InAppResponse onNewInApp(IterableInAppMessage inAppMessage) {
        return InAppResponse.SKIP;
    }
}
