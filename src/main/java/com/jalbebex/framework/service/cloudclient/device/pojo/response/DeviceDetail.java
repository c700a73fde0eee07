/*
 * Wraps the server's data object of a device reply in DeviceDetailsResponse.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's record of one device. */
public class DeviceDetail extends HubbleResponse {

    @SerializedName("data")
    private DeviceDetailsResponse mDeviceDetailsResponse;

    /**
     * Null when the reply has no data field.
     */
    public DeviceDetailsResponse getDeviceDetailsResponse() {
        return mDeviceDetailsResponse;
    }
}
