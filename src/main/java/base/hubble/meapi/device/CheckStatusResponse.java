package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply on a camera's (or sensor's) online status.
 */
public class CheckStatusResponse extends JsonResponse {
}
