/*
 * Carries a device schedule as a JSON body: unlike the transient request fields elsewhere, both
 * fields are serialized, as registration_id and schedule, and the token goes to the base.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** A device's schedule, as the server stores it. */
public class Schedule extends HubbleRequest {

    @SerializedName("registration_id")
    private String mRegistrationID;

    /**
     * The schedule is one opaque string, sent as given with no parsing or checks.
     */
    @SerializedName("schedule")
    private String mSchedule;

    public Schedule(String token, String registrationID, String schedule) {
        super(token);
        mRegistrationID = registrationID;
        mSchedule = schedule;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public String getSchedule() {
        return mSchedule;
    }
}
