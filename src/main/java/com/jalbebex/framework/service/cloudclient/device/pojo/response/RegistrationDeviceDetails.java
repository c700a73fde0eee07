/*
 * Maps a reply describing a registered device's network state: netmask, gateway, local IP, a
 * boolean device status and a numeric id under "data". Each outer getter reads the nested object
 * after a null check and returns null, false or -1 when "data" is missing.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class RegistrationDeviceDetails extends HubbleResponse {

    public class RegisterDeviceResponse {

        @SerializedName("net_mask")
        private String mNetMask;

        @SerializedName("gateway")
        private String mGateWay;

        /**
         * A boolean here, unlike the integer device_status in DeviceStatusDetails; an absent key
         * means false.
         */
        @SerializedName("device_status")
        private boolean mStatus;


        @SerializedName("local_ip")
        private String mLocalIP;

        @SerializedName("id")
        private int mID;

    }


    @SerializedName("data")
    private RegisterDeviceResponse mRegisterDeviceResponse;

    public String getNetMask() {
        return (mRegisterDeviceResponse != null) ? mRegisterDeviceResponse.mNetMask : null;
    }

    public String getGateWay() {
        return (mRegisterDeviceResponse != null) ? mRegisterDeviceResponse.mGateWay : null;
    }

    public boolean isStatus() {
        return (mRegisterDeviceResponse != null) ? mRegisterDeviceResponse.mStatus : false;
    }

    public String getLocalIP() {
        return (mRegisterDeviceResponse != null) ? mRegisterDeviceResponse.mLocalIP : null;
    }

    public int getID() {
        return (mRegisterDeviceResponse != null) ? mRegisterDeviceResponse.mID : -1;
    }

}
