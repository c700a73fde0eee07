/*
 * Renames a device: the token goes to the base, and the registration id and new name are
 * serialized as registration_id and name.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Changes the basic details of a device: its name. */
public class UpdateDevice extends HubbleRequest {

    @SerializedName("registration_id")
    private String mRegistrationID;

    @SerializedName("name")
    private String mName;

    public UpdateDevice(String token, String registrationID, String name) {
        super(token);
        mRegistrationID = registrationID;
        mName = name;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    /**
     * Lets a caller point the same request at another device; the name stays as set in the
     * constructor.
     */
    public void setRegistrationID(String registrationID) {
        mRegistrationID = registrationID;
    }
}
