package com.jalbebex.framework.service.cloudclient.profile.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * Result of deleting a profile or its picture.
 */
public class ProfileDeleteStatus extends HubbleResponse {
}
