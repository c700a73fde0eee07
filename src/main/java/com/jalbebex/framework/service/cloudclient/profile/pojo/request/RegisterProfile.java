package com.jalbebex.framework.service.cloudclient.profile.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * A new profile of the user; the api key is cleared from the body and sent in the URL.
 */
public class RegisterProfile extends HubbleRequest {
}
