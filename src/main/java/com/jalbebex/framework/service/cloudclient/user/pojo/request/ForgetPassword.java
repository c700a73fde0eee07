package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.google.gson.annotations.SerializedName;

/**
 * Forgot-password body: the user name or e-mail to send the reset mail for.
 */
public class ForgetPassword {
    @SerializedName("login")
    private String mLogin;

    public void setLogin(String login) {
        mLogin = login;
    }
}
