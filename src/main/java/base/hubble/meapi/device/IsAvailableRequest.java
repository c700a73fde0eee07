/*
 * Builds a GET that asks whether a camera is available and reads the reply as IsAvailableResponse;
 * it takes only the uid and key.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Asks whether a camera is available.
 */
public class IsAvailableRequest extends JsonRequest {

    public IsAvailableRequest(String apiKey, String uid) {
        // uid fills the path and apiKey the query. A null uid becomes the text "null" rather than
        // raising an error here.
        String uri = String.format("/v1/devices/%s/is_available.json?api_key=%s", uid, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("GET");
    }

    public IsAvailableResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (IsAvailableResponse) getResponse(IsAvailableResponse.class);
    }
}
