/*
 * GETs the signed-in user's details from /v1/users/me.json and reads them as UserInformation.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;

/**
 * The signed-in user's details.
 */
public class UserInfoRequest extends JsonRequest {

    public UserInfoRequest(String apiKey) {
        setMethod(PublicDefines.HTTP_MEHOD_GET);
        // This is the same URL that UpdateUserInfoRequest PUTs to. Here no body is set, and the
        // key is in the query.
        setUrl(PublicDefines.getServerURL() + "/v1/users/me.json?api_key=" + apiKey);
    }

    public UserInformation getResponse() throws IOException {
        return (UserInformation) getResponse(UserInformation.class);
    }
}
