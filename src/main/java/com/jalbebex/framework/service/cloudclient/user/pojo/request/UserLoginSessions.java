/*
 * Holds a login session's tokens together with its tenant, application ID and token type, each
 * mapped by Gson to the camelCase key in its SerializedName.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.google.gson.annotations.SerializedName;

public class UserLoginSessions {

    /**
     * These fields are public, so other code can change them without going through the setters
     * below.
     */
    @SerializedName("authToken")
    public String mauthToken;

    @SerializedName("refreshToken")
    public String mRefreshToken;

    @SerializedName("authTokenType")
    public String mauthTokenType;

    @SerializedName("authTenant")
    public String mAuthTenant;

    @SerializedName("applicationID")
    public String mapplicationID;


    /**
     * Sets only the tenant, application ID and token type. The auth and refresh tokens stay null
     * until setAuthToken and setRefreshToken are called.
     */
    public UserLoginSessions(String authTenat,String applicaitonID,String authTokenType){

        mAuthTenant=authTenat;
        mapplicationID=applicaitonID;
        this.mauthTokenType=authTokenType;
    }

    public String getApplicationId() {
        return mapplicationID;
    }

    public void setApplicationId(String applicationId) {
    }
    public String getAuthToken() {
        return mauthToken;
    }
    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setAuthTenant(String authTenant) {
        mAuthTenant = authTenant;
    }

    public String getAuthTenant() {
        return mAuthTenant;
    }

    public void setAuthTokenType(String authTokenType) {
        mauthTokenType = authTokenType;
    }

    public String getAuthTokenType() {
        return mauthTokenType;
    }

    public void setAuthToken(String authToken) {
        mauthToken = authToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }
}
