/*
 * Builds a GET for one camera's online status and reads the reply as CheckStatusResponse;
 * everything the call needs is fixed at construction.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Asks for a camera's online status.
 */
public class CheckStatusRequest extends JsonRequest {

    public CheckStatusRequest(String apiKey, String deviceId) {
        // Because of String.format, a null deviceId turns into the text "null", which gives the
        // path /v1/devices/null/check_status.json rather than failing here.
        String uri = String.format("/v1/devices/%s/check_status.json?api_key=%s", deviceId, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("GET");
    }

    public CheckStatusResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (CheckStatusResponse) getResponse(CheckStatusResponse.class);
    }
}
