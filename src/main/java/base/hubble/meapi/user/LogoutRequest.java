/*
 * POSTs the logout of the session that belongs to apiKey and reads the reply as the generic
 * SimpleJsonResponse.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;
import base.hubble.meapi.SimpleJsonResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Ends the session of the key.
 */
public class LogoutRequest extends JsonRequest {

    public LogoutRequest(String apiKey) {
        setMethod(PublicDefines.HTTP_METHOD_POST);
        setUrl(PublicDefines.getServerURL() + "/v1/users/logout.json");
        Map<String, String> data = new HashMap<String, String>();
        // Here the key travels in the JSON body rather than in the query, as the device requests
        // carry it. The URL therefore has no parameters.
        data.put("api_key", apiKey);
        setJsonData(data);
    }

    public SimpleJsonResponse getResponse() throws IOException {
        return (SimpleJsonResponse) getResponse(SimpleJsonResponse.class);
    }
}
