package com.jalbebex.framework.service.cloudclient.profile.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * Result of uploading a profile picture.
 */
public class ProfileImageStatus extends HubbleResponse {
}
