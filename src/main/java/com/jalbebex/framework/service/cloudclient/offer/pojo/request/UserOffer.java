package com.jalbebex.framework.service.cloudclient.offer.pojo.request;

import com.google.gson.annotations.SerializedName;

/**
 * An offer request: the offer type goes in the path, the auth token in the api_key query, and
 * the object itself is the body when an offer is consumed.
 */
public class UserOffer {
    private final transient String mAuthToken;
    @SerializedName("offer_type")
    private final String mOfferType;

    public UserOffer(String authToken, String offerType) {
        mAuthToken = authToken;
        mOfferType = offerType;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getOfferType() {
        return mOfferType;
    }
}
