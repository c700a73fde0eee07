/*
 * POSTs a sign-up and reads the reply as UserInformation. Note the parameter order: email, then
 * apiKey, then password.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up of a new user.
 */
public class RegisterRequest extends JsonRequest {

    public RegisterRequest(String email, String apiKey, String password) {
        setMethod(PublicDefines.HTTP_METHOD_POST);
        setUrl(PublicDefines.getServerURL() + "/v1/users/register.json");
        Map<String, String> data = new HashMap<String, String>();
        data.put("email", email);
        data.put("api_key", apiKey);
        data.put("password", password);
        // The one password fills both password and password_confirmation, so the two always match.
        // The api_key is sent in the body, not in the URL.
        data.put("password_confirmation", password);
        setJsonData(data);
    }

    public UserInformation getResponse() throws IOException {
        return (UserInformation) getResponse(UserInformation.class);
    }
}
