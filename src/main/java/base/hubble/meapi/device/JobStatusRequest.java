/*
 * Builds a GET for one job's status under the jobs path, not the devices path, and reads the reply
 * as JobStatusResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Asks for the status of a device job (a published command).
 */
public class JobStatusRequest extends JsonRequest {

    public JobStatusRequest(String apiKey, String jobId) {
        // Unlike the device requests, this path has no .json suffix. Job "j1" with key "k" gives
        // /v1/jobs/j1?api_key=k.
        String uri = String.format("/v1/jobs/%s?api_key=%s", jobId, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("GET");
    }

    public JobStatusResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (JobStatusResponse) getResponse(JobStatusResponse.class);
    }
}
