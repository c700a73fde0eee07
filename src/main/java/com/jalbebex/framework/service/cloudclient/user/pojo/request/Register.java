/*
 * Gson writes the four fields under their SerializedName keys. There is no constructor taking
 * values, so each field stays null until its setter is called.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-up body.
 */
public class Register {
    @SerializedName("name")
    private String mName;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("password")
    private String mPassword;
    /**
     * Sent under its own key beside password; nothing here checks that the two values match.
     */
    @SerializedName("password_confirmation")
    private String mConfirmPassword;

    public void setName(String name) {
        mName = name;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setConfirmPassword(String confirmPassword) {
        mConfirmPassword = confirmPassword;
    }
}
