package com.jalbebex.framework.service.cloudclient.profile.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Deletion of several profiles; the api key is cleared from the body and sent in the URL.
 */
public class MultiDeleteProfile extends HubbleRequest {
}
