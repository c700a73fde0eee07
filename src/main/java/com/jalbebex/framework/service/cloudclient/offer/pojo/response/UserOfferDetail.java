package com.jalbebex.framework.service.cloudclient.offer.pojo.response;

/**
 * Reply to the user offer lookup (GET /v2/devices/offers/user/{type}).
 */
public class UserOfferDetail {
}
