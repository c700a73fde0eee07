/*
 * Reads the unique registration ID from a resend-email reply's data object. It exposes the ID
 * through getUniqueRegistrationNumber and through a one-key toString, and both return null when
 * data is absent.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class ResendEmailDetails extends HubbleResponse {

    @SerializedName("data")
    private ResendEmailResponse mResendEmailResponse;

    public String getUniqueRegistrationNumber(){
        if(mResendEmailResponse!=null && mResendEmailResponse.mUserRegistrationId!=null)
            return mResendEmailResponse.mUserRegistrationId;
        return null;
    }

    public String toString(){
        if(mResendEmailResponse!=null) {
            // For an ID of abc this yields { registration_id: abc }, with no quotes around the
            // value.
            return "{ registration_id: "+mResendEmailResponse.mUserRegistrationId+" }";
        }
        return null;
    }

    /**
     * This class is private, so callers reach its ID only through the outer methods.
     */
    private class ResendEmailResponse {
        @SerializedName("unique_registration_id")
        private String mUserRegistrationId;
    }
}
