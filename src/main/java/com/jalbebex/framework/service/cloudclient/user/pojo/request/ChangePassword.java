package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Change of password: the api key (sent in the URL), the current password, the new one and its
 * confirmation.
 */
public class ChangePassword extends HubbleRequest {
    @SerializedName("login")
    private String mUserName;
    @SerializedName("current_password")
    private String mCurrentPWD;
    @SerializedName("password")
    private String mNewPWD;
    @SerializedName("password_confirmation")
    private String mConfirmPWD;

    public ChangePassword(String authToken, String currentPassword, String newPassword, String confirmPassword) {
        setAuthToken(authToken);
        mCurrentPWD = currentPassword;
        mNewPWD = newPassword;
        mConfirmPWD = confirmPassword;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getCurrentPWD() {
        return mCurrentPWD;
    }
}
