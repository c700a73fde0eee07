package base.hubble.meapi.user;

import base.hubble.meapi.JsonResponse;

/**
 * The user's details as the server holds them.
 */
public class UserInformation extends JsonResponse {
}
