package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's answer to deleting a day's event summary. */
public class DeleteEventSummaryDetails extends HubbleResponse {
}
