package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply to closing a camera's streaming session.
 */
public class CloseSessionResponse extends JsonResponse {
}
