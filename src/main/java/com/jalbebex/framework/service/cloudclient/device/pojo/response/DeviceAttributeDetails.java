package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's answer to setting an attribute of a device. */
public class DeviceAttributeDetails extends HubbleResponse {
}
