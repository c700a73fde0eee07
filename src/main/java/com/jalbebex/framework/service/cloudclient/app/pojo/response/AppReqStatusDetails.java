package com.jalbebex.framework.service.cloudclient.app.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The status-only reply to unregistering an app.
 */
public class AppReqStatusDetails extends HubbleResponse {
}
