/*
 * PUTs caller-built JSON to the user's own resource and reads the result as UserInformation.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;

/**
 * Changes the user's details, given as JSON.
 */
public class UpdateUserInfoRequest extends JsonRequest {

    public UpdateUserInfoRequest(String apiKey, String json) {
        setMethod(PublicDefines.HTTP_METHOD_PUT);
        setUrl(PublicDefines.getServerURL() + "/v1/users/me.json?api_key=" + apiKey);
        // The string is handed to setJsonData as it is, with no map being built, so the caller
        // must supply well-formed JSON.
        setJsonData(json);
    }

    public UserInformation getResponse() throws IOException {
        return (UserInformation) getResponse(UserInformation.class);
    }
}
