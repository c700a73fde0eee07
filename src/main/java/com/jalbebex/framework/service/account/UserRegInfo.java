/*
 * Holds the four sign-up inputs, all set once in the constructor. No setters exist.
 */
package com.jalbebex.framework.service.account;

/**
 * What a person types on the sign-up screen.
 */
public class UserRegInfo {
    private String mUserName;
    private String mEmail;
    private String mPassword;
    /**
     * Package-private with no getter, so only code in this package can read the confirmation.
     */
    String confirmpassword;

    public UserRegInfo(String userName, String email, String password, String confirmPassword) {
        mUserName = userName;
        mEmail = email;
        mPassword = password;
        confirmpassword = confirmPassword;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }
}
