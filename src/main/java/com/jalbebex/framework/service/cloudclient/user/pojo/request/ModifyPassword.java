package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the v6 change of password: the new password and its confirmation.
 */
public class ModifyPassword {
    @SerializedName("new_password")
    private String mNewPassword;
    @SerializedName("new_password_confirmation")
    private String mConfirmPassword;

    public void setNewPassword(String newPassword) {
        mNewPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        mConfirmPassword = confirmPassword;
    }
}
