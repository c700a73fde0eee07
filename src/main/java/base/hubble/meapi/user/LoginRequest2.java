/*
 * POSTs the same login body as LoginRequest to the v4 path and reads the reply as LoginResponse2.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Login of the v4 API, which tells an unverified e-mail apart.
 */
public class LoginRequest2 extends JsonRequest {

    public LoginRequest2(String username, String password) {
        setMethod(PublicDefines.HTTP_METHOD_POST);
        // Only this path and the reply type differ from LoginRequest. The body keys "login" and
        // "password" are identical.
        setUrl(PublicDefines.getServerURL() + "/v4/users/authentication_token.json");
        Map<String, String> data = new HashMap<String, String>();
        data.put("login", username);
        data.put("password", password);
        setJsonData(data);
    }

    public LoginResponse2 getResponse() throws IOException {
        return (LoginResponse2) getResponse(LoginResponse2.class);
    }
}
