/*
 * Maps a device-registration reply whose "data" object carries plan id, auth token, registration
 * id, signature and a numeric id. Each value is exposed through a null-checked getter on the outer
 * object. A reply with no "data" gives -1 for the id and null for every string.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class RegisterDetails extends HubbleResponse{


    public class DeviceRegistrationResponse {
        @SerializedName("plan_id")
        private String mPlanID;

        @SerializedName("auth_token")
        private String mAuthToken;

        @SerializedName("registration_id")
        private String mRegistrationID;

        @SerializedName("signature")
        private String mSignature;

        @SerializedName("id")
        private int mID;

    }

    @SerializedName("data")
    private DeviceRegistrationResponse mAuthenticationResponse;

    /**
     * -1 only marks a missing "data" object; present data without "id" yields 0.
     */
    public int getID() {
        return (mAuthenticationResponse != null) ? mAuthenticationResponse.mID : -1;
    }

    public String getRegistrationID() {
        return (mAuthenticationResponse != null) ? mAuthenticationResponse.mRegistrationID : null;
    }

    public String getAuthToken() {
        return (mAuthenticationResponse != null) ? mAuthenticationResponse.mAuthToken : null;
    }

    public String getSignature() {
        return (mAuthenticationResponse != null) ? mAuthenticationResponse.mSignature : null;
    }

    public String getPlanID() {
        return (mAuthenticationResponse != null) ? mAuthenticationResponse.mPlanID : null;
    }

}
