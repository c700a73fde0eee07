/*
 * Builds a GET for one camera's details and reads the reply as GetCameraInfoResponse, which
 * exposes them through getCameraInfo().
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Asks for one camera's details.
 */
public class GetCameraInfoRequest extends JsonRequest {

    public GetCameraInfoRequest(String apiKey, String uid) {
        // The path has no action segment: it names the device resource itself, the same URL that
        // DeleteRequest sends with DELETE.
        String uri = String.format("/v1/devices/%s.json?api_key=%s", uid, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("GET");
    }

    public GetCameraInfoResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (GetCameraInfoResponse) getResponse(GetCameraInfoResponse.class);
    }
}
