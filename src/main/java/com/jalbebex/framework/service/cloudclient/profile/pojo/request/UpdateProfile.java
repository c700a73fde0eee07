package com.jalbebex.framework.service.cloudclient.profile.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Changes of one profile; its id is cleared from the body and sent in the URL.
 */
public class UpdateProfile extends HubbleRequest {
    @SerializedName("profile_id")
    private String mProfileID;

    public String getProfileID() {
        return mProfileID;
    }

    public void setProfileID(String profileID) {
        mProfileID = profileID;
    }
}
