package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply to creating a camera's streaming session.
 */
public class CreateSessionKeyResponse extends JsonResponse {
}
