/*
 * Wraps the authentication reply. Gson fills the data object into AuthenticationResponse, and the
 * outer getters read its fields for callers, returning null whenever data was absent. toString
 * renders that inner object back to JSON.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class AuthResponse extends HubbleResponse {

    /**
     * Null when the reply has no data key, and each convenience getter below checks for that
     * first.
     */
    @SerializedName("data")
    private AuthenticationResponse mAuthenticationResponse;

    public AuthenticationResponse getAuthenticationResponse() {
        return mAuthenticationResponse;
    }

    public void setAuthenticationResponse(AuthenticationResponse authenticationResponse) {
        this.mAuthenticationResponse = authenticationResponse;
    }

    public String getUserAuthToken() {
        if(mAuthenticationResponse!=null)
            return mAuthenticationResponse.mAuthToken;
        return null;
    }

    /**
     * The extra null test on the ID returns the same null the field would, so the result is either
     * the ID or null.
     */
    public String getUniqueRegistrationNumber(){
        if(mAuthenticationResponse!=null && mAuthenticationResponse.mUniqueRegistrationID!=null)
            return mAuthenticationResponse.mUniqueRegistrationID;
        return null;
    }

    /**
     * Its siblings read the inner fields directly, but this one goes through getUUID.
     */
    public String getUserId(){
        if(mAuthenticationResponse!=null)
            return mAuthenticationResponse.getUUID();
        return null;
    }

    public String getUserEmail(){
        if(mAuthenticationResponse!=null)
            return mAuthenticationResponse.mEmail;
        return null;
    }

    public String getUserName(){
        if(mAuthenticationResponse!=null)
            return mAuthenticationResponse.mName;
        return null;
    }

    /**
     * Serializes only the inner object with a fresh Gson, so the keys come out as they were in the
     * reply, such as authentication_token and uuid. It returns null, not an empty string, when
     * data is absent.
     */
    public String toString(){
        if(mAuthenticationResponse!=null){
            return new Gson().toJson(mAuthenticationResponse, AuthenticationResponse.class);
        }
        return null;
    }

    /**
     * The outer getters read this class's private fields directly, which Java allows between a
     * nested class and its enclosing class.
     */
    public class AuthenticationResponse {
        @SerializedName("email")
        private String mEmail;
        @SerializedName("name")
        private String mName;
        @SerializedName("authentication_token")
        private String mAuthToken;
        @SerializedName("uuid")
        private String mUUID;

        @SerializedName("unique_registration_id")
        private String mUniqueRegistrationID;

        public String getUniqueRegistrationID() {
            return mUniqueRegistrationID;
        }

        public void setUniqueRegistrationID(String mUniqueRegistrationID) {
            this.mUniqueRegistrationID = mUniqueRegistrationID;
        }

        public String getUUID() {
            return mUUID;
        }

        public void setUUID(final String uuid) {
            mUUID = uuid;
        }
        public String getEmail() {
            return mEmail;
        }

        public void setEmail(String email) {
            this.mEmail = email;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public String getAuthToken() {
            return mAuthToken;
        }

        public void setAuthToken(String authToken) {
            this.mAuthToken = authToken;
        }
    }
}
