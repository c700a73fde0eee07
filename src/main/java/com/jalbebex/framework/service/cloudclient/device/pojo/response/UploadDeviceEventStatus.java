package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's answer to an event a device uploaded. */
public class UploadDeviceEventStatus extends HubbleResponse {
}
