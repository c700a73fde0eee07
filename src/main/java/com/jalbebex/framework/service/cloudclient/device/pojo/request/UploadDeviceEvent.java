/*
 * Carries a device event as event_code and value in the body.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** An event a device uploads with its device token. */
public class UploadDeviceEvent extends HubbleRequest {

    @SerializedName("event_code")
    private String mEventCode;

    @SerializedName("value")
    private String mValue;

    /**
     * No token is passed on here; the implicit call runs the base's no-argument constructor.
     */
    public UploadDeviceEvent(String eventCode, String value) {
        mEventCode = eventCode;
        mValue = value;
    }

    public String getEventCode() {
        return mEventCode;
    }

    public String getValue() {
        return mValue;
    }
}
