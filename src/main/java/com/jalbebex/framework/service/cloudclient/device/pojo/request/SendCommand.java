package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * A command for a device, sent through the cloud (send_command) or, when the device's local IP is
 * known, straight to the device with its basic-auth user and password.
 */
public class SendCommand extends HubbleRequest {

    private transient String mRegistrationID;

    @SerializedName("command")
    private String mCommand;

    private transient String mDeviceIP;

    private transient String mDeviceAuthUser = PublishCommand.DEFAULT_BASIC_AUTH_USR;

    private transient String mDevicePassword = PublishCommand.DEFAULT_CAM_PWD;

    public SendCommand(String token, String registrationID, String command) {
        super(token);
        mRegistrationID = registrationID;
        mCommand = command;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public String getCommand() {
        return mCommand;
    }

    public String getDeviceIP() {
        return mDeviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        mDeviceIP = deviceIP;
    }

    public String getDeviceAuthUser() {
        return mDeviceAuthUser;
    }

    public String getDevicePassword() {
        return mDevicePassword;
    }
}
