/*
 * Both fields are transient, so Gson writes neither of them. The device and day reach the call
 * through the getters.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Deletes the event summary of one day of a device. */
public class DeleteEventSummary extends HubbleRequest {

    private transient String mRegistrationID;

    /**
     * The day as text, passed on exactly as the caller gave it.
     */
    private transient String mEventSummaryDay;

    public DeleteEventSummary(String token, String registrationID, String eventSummaryDay) {
        super(token);
        mRegistrationID = registrationID;
        mEventSummaryDay = eventSummaryDay;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public String getEventSummaryDay() {
        return mEventSummaryDay;
    }
}
