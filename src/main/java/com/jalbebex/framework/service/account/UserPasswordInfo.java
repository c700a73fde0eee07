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

    public void setAccesstoken(String accesstoken) {
        mAccesstoken = accesstoken;
    }

    public String getCurrpassword() {
        return mCurrpassword;
    }

    public void setCurrpassword(String currpassword) {
        mCurrpassword = currpassword;
    }

    public String getNewpassword() {
        return mNewpassword;
    }

    public void setNewpassword(String newpassword) {
        mNewpassword = newpassword;
    }

    public String getConfirmpassword() {
        return mConfirmpassword;
    }

    public void setConfirmpassword(String confirmpassword) {
        mConfirmpassword = confirmpassword;
    }
}
