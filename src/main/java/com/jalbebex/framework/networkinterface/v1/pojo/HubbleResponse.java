package com.jalbebex.framework.networkinterface.v1.pojo;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.service.cloudclient.Config;

import java.util.Date;
import java.util.Map;

/**
 * Base of the cloud API's replies: {"status": 200, "message": "...", "data": ...}. The HTTP
 * headers of the reply are kept in header by GsonRequest.
 */
public class HubbleResponse {

    @SerializedName("status")
    private int mStatus;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("code")
    private int mCode;

    public transient Map<String, String> header;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /** Only a status of exactly 200 is a success. */
    public boolean isSucceed() {
        return mStatus == 200;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Map<String, String> getHeaders() {
        return header;
    }

    public void setHeaders(Map<String, String> headers) {
        header = headers;
    }

    /** A date of the reply, read as Config.getLocaleTime reads it. */
    protected Date getLocaleTime(String dateInString) {
        return Config.getLocaleTime(dateInString);
    }

    @Override
    public String toString() {
        return "{ status : " + mStatus + ", message : " + mMessage + " }";
    }
}
