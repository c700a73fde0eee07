package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The renewed login session.
 */
public class UserActiveSessions extends HubbleResponse {
}
