package com.jalbebex.framework.service.account;

/**
 * Input of a forgot-password request (the user name alone) or of a change of password (access
 * token, current password, new password and its confirmation).
 */
public class UserPasswordInfo {
    private String mUserName;
    private String mAccesstoken;
    private String mCurrpassword;
    private String mNewpassword;
    private String mConfirmpassword;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getAccesstoken() {
        return mAccesstoken;
    }

    public String getCurrpassword() {
        return mCurrpassword;
    }

    public String getNewpassword() {
        return mNewpassword;
    }

    public String getConfirmpassword() {
        return mConfirmpassword;
    }
}
