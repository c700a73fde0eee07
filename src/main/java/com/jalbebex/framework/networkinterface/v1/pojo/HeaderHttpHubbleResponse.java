/*
 * Gson model that adds a JSON object's "headers" and "http_status" members to whatever
 * HubbleResponse itself carries. The nested header type holds only Host, Retry-After and Location.
 * The status can be overwritten after parsing through setHttpStatus. toString reports just
 * Location and Retry-After, and returns null when no headers object was parsed.
 */
package com.jalbebex.framework.networkinterface.v1.pojo;

import com.google.gson.annotations.SerializedName;

public class HeaderHttpHubbleResponse extends HubbleResponse {

    @SerializedName("headers")
    private HttpResponseHeader mHttpResponseHeader;

    @SerializedName("http_status")
    private int mHttpStatus;

    public int getHttpStatus() {
        return this.mHttpStatus;
    }

    public HttpResponseHeader getHttpResponseHeader() {
        return mHttpResponseHeader;
    }

    public void setHttpStatus(int status) {
        this.mHttpStatus = status;
    }

    public class HttpResponseHeader {
        @SerializedName("Host")
        private String mHost;

        /**
         * Read as an int. If the header is absent, the field keeps its default of 0.
         */
        @SerializedName("Retry-After")
        private int mRetryAfter;

        @SerializedName("Location")
        private String mLocation;

        public String getHost() { return mHost;}

        public int getRetryAfter() { return mRetryAfter; }

        public String getLocation() { return mLocation; }

        @Override
        public String toString() {
            return " { Location :-"+mLocation +",  Retry-after :- "+mRetryAfter+ " }";
        }
    }

    @Override
    public String toString() {
        if(mHttpResponseHeader != null) {
            return " { Location :-" + mHttpResponseHeader.getLocation() + ",  Retry-after :- " + mHttpResponseHeader.getRetryAfter() + " }";
        }
        // Callers that log or concatenate this value get null, not an empty string, when there are
        // no headers. The status is never included.
        return null;
    }
}
