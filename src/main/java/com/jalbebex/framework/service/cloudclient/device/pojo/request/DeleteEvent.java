/*
 * Every field here is transient, so the JSON body carries only what HubbleRequest serializes. The
 * device id, event ids and child-event flag reach the call through the getters.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Deletes events of a device by their ids (comma separated), with or without their child events. */
public class DeleteEvent extends HubbleRequest {

    private transient String mRegistrationID;

    private transient String mEventCode;

    /**
     * Set only through the constructor and never written to the body.
     */
    private transient boolean mDeleteChildEvents;

    public DeleteEvent(String token, String registrationID, String eventCode, boolean deleteChildEvents) {
        super(token);
        mRegistrationID = registrationID;
        mEventCode = eventCode;
        mDeleteChildEvents = deleteChildEvents;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public String getEventCode() {
        return mEventCode;
    }

    public boolean isDeleteChildEvents() {
        return mDeleteChildEvents;
    }
}
