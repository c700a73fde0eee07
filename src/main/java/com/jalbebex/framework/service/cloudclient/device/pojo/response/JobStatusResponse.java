package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The state of a command job: status 200 when the device answered, 202 while it runs, anything
 * else when it failed. The device's answer is data.output.response_message. A command sent on the
 * local network is given the same form, with the device's reply as the message.
 */
public class JobStatusResponse extends HubbleResponse {

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        mData = data;
    }

    public class Data {
        @SerializedName("status")
        private String mStatus;

        @SerializedName("output")
        private Output mOutput;

        public String getStatus() {
            return mStatus;
        }

        public void setStatus(String status) {
            mStatus = status;
        }

        public Output getOutput() {
            return mOutput;
        }

        public void setOutput(Output output) {
            mOutput = output;
        }
    }

    public class Output {
        @SerializedName("response_message")
        private String mResponseMessage;

        public String getResponseMessage() {
            return mResponseMessage;
        }

        public void setResponseMessage(String responseMessage) {
            mResponseMessage = responseMessage;
        }
    }
}
