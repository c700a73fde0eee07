/*
 * Builds the plain login body, serialized as login and password; it does not extend HubbleRequest,
 * so it carries no token.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.google.gson.annotations.SerializedName;

/**
 * Login body: the user name or e-mail and the password.
 */
public class Authentication {
    @SerializedName("login")
    private String mLogin;
    @SerializedName("password")
    private String mPassword;

    public Authentication(String login, String password) {
        mLogin = login;
        mPassword = password;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }
}
