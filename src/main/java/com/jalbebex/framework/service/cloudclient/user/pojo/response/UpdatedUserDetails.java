/*
 * Wraps the JSON response to a user update. Gson maps the "data" object onto the nested
 * UpdateUserResponse, and each getter reads one field from it. When "data" was absent, the getters
 * return a fallback value, so callers never touch the nested object directly.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class UpdatedUserDetails extends HubbleResponse {
    @SerializedName("data")
    private UpdateUserResponse mUpdateUserResponse;

    public UpdatedUserDetails() {
    }

    /**
     * -1 means no "data" object was parsed. If "data" was present but had no "id" key, the int
     * field keeps its default of 0.
     */
    public int getId() {
        if (null != mUpdateUserResponse) {
            return mUpdateUserResponse.id;
        }
        return -1;
    }

    public String getEmail() {

        if (null != mUpdateUserResponse) {
            return mUpdateUserResponse.mEmail;
        }
        return null;
    }

    public String getName() {
        if (null != mUpdateUserResponse) {
            return mUpdateUserResponse.mName;
        }
        return null;
    }

    @Override
    public String toString() {
        // The summary holds only the email and name. With no payload it returns null rather than a
        // string.
        if (null != mUpdateUserResponse) {
            return "{" + " email: " + mUpdateUserResponse.mEmail + " Name:- " + mUpdateUserResponse.mName + " }";
        }
        return null;
    }

    public class UpdateUserResponse {
        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String mName;

        @SerializedName("email")
        private String mEmail;

    }
}
