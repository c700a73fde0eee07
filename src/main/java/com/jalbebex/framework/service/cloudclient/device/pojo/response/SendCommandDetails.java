/*
 * Maps a command reply whose "data" object wraps a "device_response" value of type
 * DeviceSendCommandResponse. The outer getDeviceCommandResponse skips the wrapper with a null
 * check. The wrapper and its setters are exposed for code that builds or replaces a reply.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class SendCommandDetails extends HubbleResponse {

    public class SendCommandResponse {


        public DeviceSendCommandResponse getDeviceCommandResponse() {
            return mDeviceCommandResponse;
        }

        public void setDeviceCommandResponse(DeviceSendCommandResponse
                                                     mDeviceCommandResponse) {
            this.mDeviceCommandResponse = mDeviceCommandResponse;
        }


        @SerializedName("device_response")
        private DeviceSendCommandResponse mDeviceCommandResponse;

    }


    @SerializedName("data")
    private SendCommandResponse mSendCommandResponse;


    /**
     * Null both when "data" is missing and when it has no "device_response"; the caller cannot
     * tell the two cases apart.
     */
    public DeviceSendCommandResponse getDeviceCommandResponse() {
        return (mSendCommandResponse != null) ? mSendCommandResponse.mDeviceCommandResponse : null;
    }

    public SendCommandResponse getSendCommandResponse() {
        return mSendCommandResponse;
    }

    public void setSendCommandResponse(SendCommandResponse mSendCommandResponse) {
        this.mSendCommandResponse = mSendCommandResponse;
    }


}
