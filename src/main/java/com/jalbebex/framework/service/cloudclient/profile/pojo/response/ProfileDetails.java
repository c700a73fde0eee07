package com.jalbebex.framework.service.cloudclient.profile.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The user's profiles.
 */
public class ProfileDetails extends HubbleResponse {
}
