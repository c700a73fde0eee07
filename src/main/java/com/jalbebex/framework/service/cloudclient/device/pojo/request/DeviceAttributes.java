package com.jalbebex.framework.service.cloudclient.device.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/** Sets several attributes of devices at once. */
public class DeviceAttributes extends HubbleRequest {
}
