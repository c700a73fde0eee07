/*
 * POSTs the key to obtain the user's upload token and reads it as UploadTokenResponse.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gets the user's upload token.
 */
public class UploadTokenRequest extends JsonRequest {

    public UploadTokenRequest(String apiKey) {
        // The method is POST, while ResetUploadTokenRequest uses PUT on reset_upload_token.json;
        // the key travels in the body in both.
        setMethod(PublicDefines.HTTP_METHOD_POST);
        setUrl(PublicDefines.getServerURL() + "/v1/users/upload_token.json");
        Map<String, String> data = new HashMap<String, String>();
        data.put("api_key", apiKey);
        setJsonData(data);
    }

    public UploadTokenResponse getResponse() throws IOException {
        return (UploadTokenResponse) getResponse(UploadTokenResponse.class);
    }
}
