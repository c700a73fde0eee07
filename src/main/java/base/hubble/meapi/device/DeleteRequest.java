/*
 * Builds a DELETE of one camera's own resource and reads the reply as the generic
 * SimpleJsonResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;
import base.hubble.meapi.SimpleJsonResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Removes a camera from the account.
 */
public class DeleteRequest extends JsonRequest {

    public DeleteRequest(String apiKey, String deviceId) {
        // This is the same URL that GetCameraInfoRequest reads with GET. Only the method set below
        // makes the call a removal.
        String uri = String.format("/v1/devices/%s.json?api_key=%s", deviceId, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("DELETE");
    }

    public SimpleJsonResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (SimpleJsonResponse) getResponse(SimpleJsonResponse.class);
    }
}
