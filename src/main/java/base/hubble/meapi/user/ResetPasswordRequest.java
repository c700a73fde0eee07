/*
 * POSTs an e-mail to the reset-password endpoint and reads the reply as the generic
 * SimpleJsonResponse; no api_key is sent.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;
import base.hubble.meapi.SimpleJsonResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the reset-password mail of an e-mail.
 */
public class ResetPasswordRequest extends JsonRequest {

    public ResetPasswordRequest(String email) {
        setMethod(PublicDefines.HTTP_METHOD_POST);
        setUrl(PublicDefines.getServerURL() + "/v1/users/reset_password.json");
        Map<String, String> data = new HashMap<String, String>();
        // The e-mail is sent under "email". ForgotPasswordRequest sends the same kind of value
        // under "login".
        data.put("email", email);
        setJsonData(data);
    }

    public SimpleJsonResponse getResponse() throws IOException {
        return (SimpleJsonResponse) getResponse(SimpleJsonResponse.class);
    }
}
