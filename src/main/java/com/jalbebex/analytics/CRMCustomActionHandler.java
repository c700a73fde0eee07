package com.jalbebex.analytics;

import com.jalbebex.events.MessageEvent;
import com.iterable.iterableapi.IterableAction;
import com.iterable.iterableapi.IterableActionContext;
import com.iterable.iterableapi.IterableCustomActionHandler;

import de.greenrobot.event.EventBus;

public class CRMCustomActionHandler implements IterableCustomActionHandler {

    private static final String TAG = "CRMCustomActionHandler";
    private static final String CRM_SCHEME = "action://";
    @Override
    public boolean handleIterableCustomAction(IterableAction action, IterableActionContext context) {
        EventBus.getDefault().post(new MessageEvent(1020,CRM_SCHEME + action.getType(),action.getData()));
        // True marks the action as handled.
        return true;
    }
}
