/*
 * Holds an event summary query for one device: the token goes to the HubbleRequest base, and the
 * registration id and window are transient, so Gson leaves them out of any JSON body and callers
 * read them through the getters.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Asks for the event summary of a device over a daily, weekly or monthly window. */
public class DeviceEventSummary extends HubbleRequest {

    private transient String mRegistrationID;

    /**
     * The window is stored exactly as passed; the constructor checks nothing, so a null or unknown
     * value reaches getWindow unchanged.
     */
    private transient String mWindow;

    private transient String mDay;

    private transient String mWeek;

    private transient String mMonth;

    public DeviceEventSummary(String token, String registrationID, String window) {
        super(token);
        mRegistrationID = registrationID;
        mWindow = window;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public String getWindow() {
        return mWindow;
    }

    public String getDay() {
        return mDay;
    }

    public String getWeek() {
        return mWeek;
    }

    public String getMonth() {
        return mMonth;
    }
}
