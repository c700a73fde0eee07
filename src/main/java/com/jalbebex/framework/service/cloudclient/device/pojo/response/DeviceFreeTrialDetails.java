package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's answer about a device's free trial. */
public class DeviceFreeTrialDetails extends HubbleResponse {
}
