package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's description of a device model. */
public class DeviceModelDetails extends HubbleResponse {
}
