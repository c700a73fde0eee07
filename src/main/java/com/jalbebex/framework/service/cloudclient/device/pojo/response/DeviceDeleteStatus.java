package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's answer to removing a device from the account. */
public class DeviceDeleteStatus extends HubbleResponse {
}
