/*
 * Holds a country lookup response that Gson fills from the JSON keys countryCode, query and
 * locale, and exposes each value through a getter and setter pair.
 */
package com.jalbebex.framework.service.cloudclient.currency.pojo.response;

import com.google.gson.annotations.SerializedName;

/**
 * Data Structure for country details response.
 *
 */
public class CountryDetails {

    @SerializedName("countryCode")
    private String mCountryCode;

    /**
     * The JSON key is "query", so renaming this annotation would leave getIP returning null after
     * parsing.
     */
    @SerializedName("query")
    private String mIP;

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getIP() {
        return mIP;
    }

    public void setIP(String mIP) {
        this.mIP = mIP;
    }


    @SerializedName("locale")
    private String mLocale;


    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String mLocale) {
        this.mLocale = mLocale;
    }
}
