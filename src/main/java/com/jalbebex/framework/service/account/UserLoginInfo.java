package com.jalbebex.framework.service.account;

/**
 * What a person types on the login screen: the user name (or e-mail) and the password.
 */
public class UserLoginInfo {
    private String mUserName;
    private String mPassword;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
}
