/*
 * An immutable address. The one constructor sets all five final fields and getters read them back,
 * with no checks, so empty or null parts are kept as given.
 */
package com.jalbebex.framework.service.subscription;

/**
 * The billing address sent with a card payment.
 */
public class BillingDetails {
    private final String mAddress1;
    private final String mCity;
    private final String mState;
    private final String mPostalCode;
    private final String mCountry;

    /**
     * Arguments go in address order: street line, city, state, postal code, then country.
     */
    public BillingDetails(String address1, String city, String state, String postalCode, String country) {
        mAddress1 = address1;
        mCity = city;
        mState = state;
        mPostalCode = postalCode;
        mCountry = country;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getCountry() {
        return mCountry;
    }
}
