package com.jalbebex.framework.security;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The server's reply with the certificate information SecurityManager asks for.
 */
public class CertificateDetails extends HubbleResponse {
}
