package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;

/** A device's answer to a command: its reply text, the reply code and the command it answers. */
public class DeviceSendCommandResponse {

    @SerializedName("body")
    private String mBody;

    @SerializedName("code")
    private int mCommandResponseCode;

    @SerializedName("command")
    private String mSentCommand;

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setCommandResponseCode(int code) {
        mCommandResponseCode = code;
    }

    public void setSentCommand(String command) {
        mSentCommand = command;
    }
}
