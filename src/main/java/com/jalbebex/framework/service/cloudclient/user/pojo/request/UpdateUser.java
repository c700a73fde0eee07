package com.jalbebex.framework.service.cloudclient.user.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Update of the user's own details; the api key travels in the body.
 */
public class UpdateUser extends HubbleRequest {
}
