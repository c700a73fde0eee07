/*
 * Maps a status reply whose "data" object holds a numeric device status and a registration id, and
 * overrides the inherited getStatus to read the nested value.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class DeviceStatusDetails extends HubbleResponse {

    public class StatusResponse{

        @SerializedName("device_status")
        private int mStatus;

        @SerializedName("registration_id")
        private String mRegistrationID;
    }

    @Override
    public int getStatus() {
        // Returns -1 when "data" is absent; a present object without "device_status" gives 0
        // instead.
        return (mStatusResponse != null) ? mStatusResponse.mStatus : -1;
    }

    public String getRegistrationID() {
        return (mStatusResponse != null) ? mStatusResponse.mRegistrationID : null;
    }

    @SerializedName("data")
    private StatusResponse mStatusResponse;

    @Override
    public String toString() {

        if (mStatusResponse != null) {

            return "{ status:- " + mStatusResponse.mStatus + ", regid:- " +
                    mStatusResponse.mRegistrationID + " }";
        }

        // Gives null, not an empty string, when there is no "data" object, so callers that log or
        // concatenate it must allow for null.
        return null;

    }
}
