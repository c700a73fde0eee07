/*
 * Opens a talk-back audio session request: the token goes to the base and the registration id is
 * serialized into the body as registration_id.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Starts a talk-back audio session with a device. */
public class StartAudioSession extends HubbleRequest {

    @SerializedName("registration_id")
    private String mRegistrationID;

    public StartAudioSession(String token, String registrationID) {
        super(token);
        mRegistrationID = registrationID;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }
}
