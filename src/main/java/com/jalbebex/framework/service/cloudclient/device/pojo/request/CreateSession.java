/*
 * Session request whose JSON body holds client_type and is_secure. The registration id is
 * transient and is read by the caller through the getter.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Asks for a streaming session of a device for a client type. */
public class CreateSession extends HubbleRequest {

    /**
     * Transient, so it stays out of the JSON body.
     */
    private transient String mRegistrationID;

    @SerializedName("client_type")
    private String mClientType;

    /**
     * A primitive, so it defaults to false and is sent as false unless setSecureSession(true) is
     * called before the request is serialized.
     */
    @SerializedName("is_secure")
    private boolean mSecureSession;

    public CreateSession(String token, String registrationID, String clientType) {
        super(token);
        mRegistrationID = registrationID;
        mClientType = clientType;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public String getClientType() {
        return mClientType;
    }

    public void setSecureSession(boolean secureSession) {
        mSecureSession = secureSession;
    }
}
