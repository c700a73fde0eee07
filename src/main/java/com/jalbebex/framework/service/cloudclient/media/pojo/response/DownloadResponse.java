package com.jalbebex.framework.service.cloudclient.media.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's answer to a media download request. */
public class DownloadResponse extends HubbleResponse {
}
