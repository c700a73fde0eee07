package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the verification mail of a registration to be sent again.
 */
public class ResendVerificationEmail {
    @SerializedName("unique_registration_id")
    private String mUniqueRegistrationId;

    public ResendVerificationEmail(String uniqueRegistrationId) {
        mUniqueRegistrationId = uniqueRegistrationId;
    }
}
