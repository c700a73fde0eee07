package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Asks for the user's cameras of one kind: their own, the public ones or those shared with them.
 */
public class CamListRequest extends JsonRequest {

    public enum CamListType {
        OWN("own"), PUBLIC("public"), SHARED("shared");

        private final String path;

        CamListType(String path) {
            this.path = path;
        }
    }

    public CamListRequest(String apiKey, CamListType type) {
        setUrl(PublicDefines.getServerURL() + String.format("/v1/devices/%s.json?api_key=%s", type.path, apiKey));
        setMethod("GET");
    }

    public CamListResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (CamListResponse) getResponse(CamListResponse.class);
    }
}
