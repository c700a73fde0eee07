/*
 * POSTs a user name and password to the v1 token endpoint and reads the reply as LoginResponse; no
 * api_key is needed before this call.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Login with user name and password.
 */
public class LoginRequest extends JsonRequest {

    public LoginRequest(String username, String password) {
        setMethod(PublicDefines.HTTP_METHOD_POST);
        setUrl(PublicDefines.getServerURL() + "/v1/users/authentication_token.json");
        Map<String, String> data = new HashMap<String, String>();
        // Both fields go in the JSON body, never in the URL, so neither value appears in the query
        // string.
        data.put("login", username);
        data.put("password", password);
        setJsonData(data);
    }

    public LoginResponse getResponse() throws IOException {
        return (LoginResponse) getResponse(LoginResponse.class);
    }
}
