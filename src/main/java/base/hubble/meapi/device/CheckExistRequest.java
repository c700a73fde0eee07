/*
 * Builds a GET that asks the server whether one camera is in the account, and reads the reply as
 * CheckExistResponse; the URL and method are both set in the constructor, before getResponse runs.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Asks whether the camera uid is in the account.
 */
public class CheckExistRequest extends JsonRequest {

    public CheckExistRequest(String apiKey, String uid) {
        // String.format puts uid in the path and apiKey in the query. For example, uid "c1" and
        // key "k" give /v1/devices/c1/check_exist.json?api_key=k, and a null uid becomes the text
        // "null".
        String uri = String.format("/v1/devices/%s/check_exist.json?api_key=%s", uid, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("GET");
    }

    public CheckExistResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (CheckExistResponse) getResponse(CheckExistResponse.class);
    }
}
