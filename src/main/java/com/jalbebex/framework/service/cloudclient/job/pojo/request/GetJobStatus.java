package com.jalbebex.framework.service.cloudclient.job.pojo.request;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

/**
 * Asks for a server job's status. The job id is the path the server gave in the Location header
 * of the request that started it (e.g. "/v1/jobs/42").
 */
public class GetJobStatus extends HubbleRequest {

    private final String mJobID;

    public GetJobStatus(String authToken, String jobID) {
        super(authToken);
        mJobID = jobID;
    }

    public String getJobID() {
        return mJobID;
    }
}
