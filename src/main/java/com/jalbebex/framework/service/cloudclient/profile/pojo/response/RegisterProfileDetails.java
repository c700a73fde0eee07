package com.jalbebex.framework.service.cloudclient.profile.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The profile just registered.
 */
public class RegisterProfileDetails extends HubbleResponse {
}
