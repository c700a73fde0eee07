package base.hubble.meapi.user;

import base.hubble.meapi.JsonResponse;

/**
 * Reply of the v4 login, which also tells an unverified e-mail by its status.
 */
public class LoginResponse2 extends JsonResponse {
}
