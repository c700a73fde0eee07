package com.jalbebex.framework.service.cloudclient.profile.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Names one profile of the user, with the api key, for its deletion or the deletion of its
 * picture.
 */
public class ProfileID extends HubbleRequest {
    private transient String mProfileID;

    public ProfileID(String authToken, String profileID) {
        super(authToken);
        mProfileID = profileID;
    }

    public String getProfileID() {
        return mProfileID;
    }
}
