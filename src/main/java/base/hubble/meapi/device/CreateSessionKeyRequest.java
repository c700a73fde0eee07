/*
 * POSTs a request to open a streaming session for the camera named by registrationId, and returns
 * the server's answer as CreateSessionKeyResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a streaming session for a camera.
 */
public class CreateSessionKeyRequest extends JsonRequest {

    public CreateSessionKeyRequest(String apiKey, String registrationId, String clientType) {
        // The camera is addressed by its registration id, in the same path slot that the other
        // device requests fill with uid or deviceId.
        String uri = String.format("/v1/devices/%s/create_session.json?api_key=%s", registrationId, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("POST");
        // client_type is the only body field. Its value is passed on unchanged, so the caller
        // alone decides which client kind is reported.
        Map<String, String> data = new HashMap<>();
        data.put("client_type", clientType);
        setJsonData(data);
    }

    public CreateSessionKeyResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (CreateSessionKeyResponse) getResponse(CreateSessionKeyResponse.class);
    }
}
