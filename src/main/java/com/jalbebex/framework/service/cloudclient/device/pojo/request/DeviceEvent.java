/*
 * Every field is transient, so Gson serializes none of them. The getters supply the device id and
 * the filters to whoever builds the call. The constructor sets only the token and the registration
 * id.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Asks for a page of events of one device; the filters left null or 0 are not sent. */
public class DeviceEvent extends HubbleRequest {

    /**
     * Transient like every field below, so none of them appear in a JSON body.
     */
    private transient String mRegistrationID;

    private transient String mAlerts;

    private transient String mEventCode;

    /**
     * A primitive, so it is 0 unless set.
     */
    private transient int mPage;

    private transient int mSize;

    /**
     * Start-time bounds kept as text, exactly as given.
     */
    private transient String mBeforeStartTime;

    private transient String mAfterStartTime;

    private transient String mProfileID;

    /**
     * Read through includeChildEvent and false unless set.
     */
    private transient boolean mChildEvent;

    private transient boolean mEventDataRequired;

    /**
     * Leaves every filter at its default: null for strings, 0 for the ints and false for the
     * flags.
     */
    public DeviceEvent(String token, String registrationID) {
        super(token);
        mRegistrationID = registrationID;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public String getAlerts() {
        return mAlerts;
    }

    public String getEventCode() {
        return mEventCode;
    }

    public int getPage() {
        return mPage;
    }

    public int getSize() {
        return mSize;
    }

    public String getBeforeStartTime() {
        return mBeforeStartTime;
    }

    public String getAfterStartTime() {
        return mAfterStartTime;
    }

    public String getProfileID() {
        return mProfileID;
    }

    public boolean includeChildEvent() {
        return mChildEvent;
    }

    public boolean isEventDataRequired() {
        return mEventDataRequired;
    }
}
