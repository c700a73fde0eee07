package base.hubble.meapi.user;

import base.hubble.meapi.JsonResponse;

/**
 * Reply of the login: the user and the session token under "data".
 */
public class LoginResponse extends JsonResponse {
}
