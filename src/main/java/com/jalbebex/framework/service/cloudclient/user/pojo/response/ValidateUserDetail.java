/*
 * Maps the reply to a user validation request, with the "data" object filling the nested
 * AccountResponse. The outer getters read its id, uuid, email, name and authentication token. A
 * missing payload makes getId return -1 and every other getter return null.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class ValidateUserDetail extends HubbleResponse {
    @SerializedName("data")
    private AccountResponse mAccountResponse;

    public ValidateUserDetail() {
    }

    /**
     * -1 stands for no payload. A payload lacking "id" gives the int default of 0 instead.
     */
    public int getId() {
        if (null != mAccountResponse) {
            return mAccountResponse.id;
        }
        return -1;
    }

    public String getUUID() {
        if (null != mAccountResponse) {
            return mAccountResponse.mUUID;
        }
        return null;
    }

    public String getEmail() {

        if (null != mAccountResponse) {
            return mAccountResponse.mEmail;
        }
        return null;
    }

    public String getName() {
        if (null != mAccountResponse) {
            return mAccountResponse.mName;
        }
        return null;
    }

    public String getAuthToken() {
        if (null != mAccountResponse) {
            return mAccountResponse.authToken;
        }
        return null;
    }

    @Override
    public String toString() {
        // Unlike UserDetails.toString, this summary includes the authentication token along with
        // the email. It returns null when there is no payload.
        if (null != mAccountResponse) {
            return "{" + " auth-token: "
                    + mAccountResponse.authToken + ", email:" + mAccountResponse.mEmail + " }";
        }
        return null;
    }

    public class AccountResponse {
        @SerializedName("authentication_token")
        private String authToken;

        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String mName;

        @SerializedName("email")
        private String mEmail;

        @SerializedName("uuid")
        private String mUUID;
    }
}
