package com.jalbebex.framework.service.cloudclient.device.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HeaderHttpHubbleResponse;

/**
 * The server's reply to a published command: status 202 with the id of the job to poll (also
 * named by the Location header, /v1/jobs/ID).
 */
public class PublishCommandResponse extends HeaderHttpHubbleResponse {

    private static final String JOB_LOCATION_PREFIX = "/v1/jobs/";

    @SerializedName("data")
    private JobResponse mResponse;

    public JobResponse getResponse() {
        return mResponse;
    }

    public String getJobId() {
        if (mResponse != null && mResponse.mJobId != null) {
            return mResponse.mJobId;
        }
        String location = getHttpResponseHeader() != null ? getHttpResponseHeader().getLocation() : null;
        return location != null && location.startsWith(JOB_LOCATION_PREFIX)
                ? location.substring(JOB_LOCATION_PREFIX.length()) : null;
    }

    public class JobResponse {
        @SerializedName("status")
        private int mStatus;

        @SerializedName("job_id")
        private String mJobId;

        public int getStatus() {
            return mStatus;
        }
    }
}
