/*
 * Holds the response to an upload-token request, with Gson filling the nested UploadTokenResponse
 * from the "data" object. The getters expose the token as received and the expiry as a DateTime.
 * The expiry stays a raw string until getExpireTime runs, and each call parses it again.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.common.util.HubbleLog;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UploadTokenDetails extends HubbleResponse {

    @SerializedName("data")
    private UploadTokenResponse mUploadTokenResponse;

    public UploadTokenDetails() {
    }


    public String getUserUploadToken() {
        if (null != mUploadTokenResponse) {
            return mUploadTokenResponse.mUploadToken;
        }
        return null;
    }

    /**
     * Parses expire_at in UTC and expects a literal trailing Z. A value in another shape, such as
     * one with fractional seconds or a numeric offset, throws IllegalArgumentException. That
     * exception is logged and the method returns null, the same result as a missing field.
     */
    public DateTime getExpireTime() {
        if (null != mUploadTokenResponse && null != mUploadTokenResponse.mExpireAt) {
            DateTime date = null;
            try {
                DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();
                date = dtf.parseDateTime(mUploadTokenResponse.mExpireAt);
            } catch (IllegalArgumentException e) {
                HubbleLog.e(e.getMessage());
            }
            return date;
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints only the upload token, under the label auth-token, and returns null when no
        // payload was parsed.
        if (null == mUploadTokenResponse) {
            return null;
        }
        return "{" + " auth-token: " + mUploadTokenResponse.mUploadToken + "}";
    }

    public class UploadTokenResponse {
        @SerializedName("upload_token")
        private String mUploadToken;

        @SerializedName("expire_at")
        private String mExpireAt;
    }
}
