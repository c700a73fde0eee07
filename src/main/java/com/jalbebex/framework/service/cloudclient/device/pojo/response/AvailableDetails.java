/*
 * Maps a JSON reply whose "data" object holds a registration id, an availability flag and a
 * details message, and exposes those three values through flat getters on the outer object. Each
 * getter checks the nested object first, so a reply without "data" gives null or false instead of
 * throwing.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class AvailableDetails extends HubbleResponse {
    public class AvailableResponse {
        @SerializedName("registration_id")
        private String mDeviceRegistrationID;

        @SerializedName("is_available")
        private boolean mAvailableStaus;

        @SerializedName("details")
        private String mStatusMessage;
    }

    public String getDeviceRegistrationID() {
        return (mAvailableResponse != null) ? mAvailableResponse.mDeviceRegistrationID : null;
    }

    public boolean isAvailableStaus() {
        return (mAvailableResponse != null) ? mAvailableResponse.mAvailableStaus : false;
    }

    public String getStatusMessage() {
        return (mAvailableResponse != null) ? mAvailableResponse.mStatusMessage : null;
    }


    @SerializedName("data")
    private AvailableResponse mAvailableResponse;

    @Override
    public String toString() {

        // Without a "data" object the text is empty rather than null, so callers can log it
        // directly.
        if (mAvailableResponse != null) {

            return "{ registration id:- " + mAvailableResponse.mDeviceRegistrationID + ", status  :- " +
                    mAvailableResponse.mAvailableStaus + ", message :- " +
                    mAvailableResponse.mStatusMessage + "}";
        }

        return "";
    }
}
