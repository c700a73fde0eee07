package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply telling whether a camera is in the account.
 */
public class CheckExistResponse extends JsonResponse {
}
