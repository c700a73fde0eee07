package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's list of the user's devices. */
public class MultipleDeviceDetails extends HubbleResponse {
}
