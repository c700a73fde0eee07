package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's answer to a device token request. */
public class DeviceTokenResponse extends HubbleResponse {
}
