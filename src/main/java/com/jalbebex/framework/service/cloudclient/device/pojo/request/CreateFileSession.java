/*
 * Request with only file_name in its JSON body. The registration id is transient, so Gson leaves
 * it out, and the caller reads it through the getter.
 */
package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Asks for a session to fetch a file from a device. */
public class CreateFileSession extends HubbleRequest {

    /**
     * Transient, so Gson skips it and it never appears in the body.
     */
    private transient String mRegistrationID;

    @SerializedName("file_name")
    private String mFileName;

    public CreateFileSession(String token, String registrationID, String fileName) {
        super(token);
        mRegistrationID = registrationID;
        mFileName = fileName;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    public String getFileName() {
        return mFileName;
    }
}
