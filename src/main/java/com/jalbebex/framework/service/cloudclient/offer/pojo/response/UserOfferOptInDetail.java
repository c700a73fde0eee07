package com.jalbebex.framework.service.cloudclient.offer.pojo.response;

/**
 * Reply to the offer opt-in lookup and to consuming an offer.
 */
public class UserOfferOptInDetail {
}
