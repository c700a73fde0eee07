package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The user's subscription certificates.
 */
public class CertificateResponse extends HubbleResponse {
}
