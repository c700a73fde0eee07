/*
 * POSTs a password change for the key's user and reads the reply as UserInformation, the same type
 * returned by UserInfoRequest and UpdateUserInfoRequest.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Changes the user's password: the new one, then the old one.
 */
public class ChangePasswordRequest extends JsonRequest {

    public ChangePasswordRequest(String apiKey, String password, String oldPassword) {
        setMethod(PublicDefines.HTTP_METHOD_POST);
        setUrl(PublicDefines.getServerURL() + "/v1/users/me/change_password.json?api_key=" + apiKey);
        Map<String, String> data = new HashMap<String, String>();
        // The old password goes under current_password, and the new one fills both password and
        // password_confirmation. For example, ("k", "new1", "old1") sends current_password=old1,
        // password=new1 and password_confirmation=new1.
        data.put("current_password", oldPassword);
        data.put("password", password);
        data.put("password_confirmation", password);
        setJsonData(data);
    }

    public UserInformation getResponse() throws IOException {
        return (UserInformation) getResponse(UserInformation.class);
    }
}
