package com.jalbebex.framework.service.cloudclient.media.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's list of media downloaded to a device. */
public class DownloadedMediaResponse extends HubbleResponse {
}
