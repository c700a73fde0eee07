package com.jalbebex.framework.service.cloudclient.profile.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Names the profile whose picture is uploaded, with the api key; both go in the URL.
 */
public class ProfileImage extends HubbleRequest {
    private transient String mProfileID;

    public ProfileImage(String authToken, String profileID) {
        super(authToken);
        mProfileID = profileID;
    }

    public String getProfileID() {
        return mProfileID;
    }
}
