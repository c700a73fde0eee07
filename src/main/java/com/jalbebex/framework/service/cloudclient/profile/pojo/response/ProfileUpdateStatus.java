package com.jalbebex.framework.service.cloudclient.profile.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * Result of updating a profile.
 */
public class ProfileUpdateStatus extends HubbleResponse {
}
