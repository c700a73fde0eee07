/*
 * PUTs the key to the reset endpoint and reads the new token as ResetUploadTokenResponse.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the user's upload token.
 */
public class ResetUploadTokenRequest extends JsonRequest {

    public ResetUploadTokenRequest(String apiKey) {
        // The method is PUT here, while UploadTokenRequest reads the token with a POST to a
        // sibling path.
        setMethod(PublicDefines.HTTP_METHOD_PUT);
        setUrl(PublicDefines.getServerURL() + "/v1/users/reset_upload_token.json");
        Map<String, String> data = new HashMap<String, String>();
        // The key is the only body field, and the URL carries no query.
        data.put("api_key", apiKey);
        setJsonData(data);
    }

    public ResetUploadTokenResponse getResponse() throws IOException {
        return (ResetUploadTokenResponse) getResponse(ResetUploadTokenResponse.class);
    }
}
