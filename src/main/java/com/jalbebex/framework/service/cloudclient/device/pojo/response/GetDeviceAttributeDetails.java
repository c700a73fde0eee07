package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's list of a device's attributes. */
public class GetDeviceAttributeDetails extends HubbleResponse {
}
