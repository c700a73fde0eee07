/*
 * Builds a PUT to the camera's basic.json with the key and version in a JSON body rather than the
 * query. Calling getResponse sends it and reads the reply as a plain JsonResponse with status and
 * message.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.JsonResponse;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Records a camera's new firmware version with its basic information.
 */
public class ChangeVersionFWRequest extends JsonRequest {

    public ChangeVersionFWRequest(String apiKey, String deviceId, String version) {
        // The id goes into the path as given, e.g. "ABC" gives /v1/devices/ABC/basic.json.
        String uri = String.format("/v1/devices/%s/basic.json", deviceId);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("PUT");
        Map<String, String> data = new HashMap<>();
        // Unlike the cloud calls that take api_key in the query, this one sends the key inside the
        // body.
        data.put("api_key", apiKey);
        data.put("firmware_version", version);
        setJsonData(data);
    }

    public JsonResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (JsonResponse) getResponse(JsonResponse.class);
    }
}
