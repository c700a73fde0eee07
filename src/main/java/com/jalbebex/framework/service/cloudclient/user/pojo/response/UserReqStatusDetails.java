package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * Status of a user request (forgot password, logout, session delete).
 */
public class UserReqStatusDetails extends HubbleResponse {
}
