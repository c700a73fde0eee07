/*
 * POSTs the closing of one camera's session and reads the reply as CloseSessionResponse. The uid
 * and key go in the URL, while the session key travels in the JSON body.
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
 * Closes a camera's streaming session.
 */
public class CloseSessionRequest extends JsonRequest {

    public CloseSessionRequest(String apiKey, String uid, String sessionKey) {
        String uri = String.format("/v1/devices/%s/close_session.json?api_key=%s", uid, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("POST");
        // The body has a single entry, so session key "s1" is sent as {"session_key":"s1"}. Unlike
        // uid and apiKey, the session key never appears in the URL.
        Map<String, String> data = new HashMap<>();
        data.put("session_key", sessionKey);
        setJsonData(data);
    }

    /**
     * The result is cast to the class passed in, so a change to the reply type must be made in
     * both places.
     */
    public CloseSessionResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (CloseSessionResponse) getResponse(CloseSessionResponse.class);
    }
}
