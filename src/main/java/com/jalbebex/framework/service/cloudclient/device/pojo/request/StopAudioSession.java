/*
 * Closes a talk-back audio session: the token goes to the base, and the registration id and
 * session key are serialized into the body as registration_id and session_key.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Stops a talk-back audio session with a device. */
public class StopAudioSession extends HubbleRequest {

    @SerializedName("registration_id")
    private String mRegistrationID;

    @SerializedName("session_key")
    private String mSessionKey;

    public StopAudioSession(String token, String registrationID, String sessionKey) {
        super(token);
        mRegistrationID = registrationID;
        // The key is stored as given; if it is null, Gson by default leaves session_key out of the
        // body.
        mSessionKey = sessionKey;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public String getSessionKey() {
        return mSessionKey;
    }
}
