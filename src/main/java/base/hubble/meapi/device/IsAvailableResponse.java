package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply telling whether a camera is available.
 */
public class IsAvailableResponse extends JsonResponse {
}
