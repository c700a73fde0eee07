package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The reset upload token.
 */
public class ResetUploadTokenDetails extends HubbleResponse {
}
