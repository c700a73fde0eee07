/*
 * Maps a registration or profile response, with Gson filling the nested RegisterResponse from the
 * "data" object. Every getter on the outer class reads one of its fields. When "data" is missing,
 * the object-valued getters return null and getId returns -1. Values stay in the raw form the
 * server sent; for example, created_at stays an unparsed string.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class UserDetails extends HubbleResponse {
    @SerializedName("data")
    private RegisterResponse mRegisterResponse;

    public UserDetails() {
    }

    /**
     * -1 only signals an absent "data" object. A payload without an "id" key leaves the int at its
     * default of 0.
     */
    public int getId() {
        if (null != mRegisterResponse) {
            return mRegisterResponse.id;
        }
        return -1;
    }

    public String getEmail() {

        if (null != mRegisterResponse) {
            return mRegisterResponse.mEmail;
        }
        return null;
    }

    public String getName() {
        if (null != mRegisterResponse) {
            return mRegisterResponse.mName;
        }
        return null;
    }

    public String getAuthToken() {
        if (null != mRegisterResponse) {
            return mRegisterResponse.authToken;
        }
        return null;
    }

    public String getAcceptedPolicy() {
        if (null != mRegisterResponse) {
            return mRegisterResponse.mAcceptedPolicy;
        }
        return null;
    }

    public String getUniqueRegistrationNumber() {
        if (null != mRegisterResponse && null != mRegisterResponse.mUserRegistrationId) {
            return mRegisterResponse.mUserRegistrationId;
        }
        return null;
    }

    public String getNorverexId() {
        if (null != mRegisterResponse && null != mRegisterResponse.mNorverexId) {
            return mRegisterResponse.mNorverexId;
        }
        return null;
    }


    public String getUserUUID() {

        if (null != mRegisterResponse) {
            return mRegisterResponse.mUUID;
        }
        return null;
    }


    /**
     * The boxed Boolean has three outcomes: true, false, or null when either the payload or the
     * emailVerified key is absent. Unboxing it directly can therefore throw.
     */
    public Boolean getIsEmailVerified() {

        if (null != mRegisterResponse) {
            return mRegisterResponse.isEmailVerified;
        }
        return null;
    }


    /**
     * Returns created_at exactly as received, with no date conversion, unlike the plan responses.
     */
    public String getCreatedAt() {
        if (null != mRegisterResponse) {
            return mRegisterResponse.mCreatedAt;
        }
        return null;
    }

    /**
     * Reads the JSON key packageName, although the getter speaks of a package code.
     */
    public String getPackageCode() {
        if (null != mRegisterResponse && null != mRegisterResponse.mPackageName) {
            return mRegisterResponse.mPackageName;
        }
        return null;
    }


    @Override
    public String toString() {
        // The summary covers id, email, name, policy, registration id and norverex id. It leaves
        // out the auth token, uuid, roles and package name, and returns null when there is no
        // payload.
        if (null != mRegisterResponse) {
            return "{" + " id: " + mRegisterResponse.id + ", Email:- " + mRegisterResponse.mEmail
                    + ", Name:-" + mRegisterResponse.mName + ", Policy:-"
                    + mRegisterResponse.mAcceptedPolicy + ", registration id:- " + mRegisterResponse.mUserRegistrationId + ", norverex id:- " + mRegisterResponse.mNorverexId + "}";
        }
        return null;
    }

    public class RegisterResponse {
        @SerializedName("authentication_token")
        private String authToken;

        @SerializedName("accepted_policy")
        private String mAcceptedPolicy;

        @SerializedName("emailVerified")
        private Boolean isEmailVerified;

        @SerializedName("id")
        private int id;

        @SerializedName("created_at")
        private String mCreatedAt;

        @SerializedName("name")
        private String mName;

        @SerializedName("email")
        private String mEmail;


        @SerializedName("uuid")
        private String mUUID;

        @SerializedName("unique_registration_id")
        private String mUserRegistrationId;

        @SerializedName("norverex_id")
        private String mNorverexId;

        @SerializedName("roles")
        private String mRoles[];

        @SerializedName("packageName")
        private String mPackageName;



    }
}
