package com.jalbebex.framework.service.cloudclient.media.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/** The server's list of media preloaded on a device. */
public class PreloadedMediaResponse extends HubbleResponse {
}
