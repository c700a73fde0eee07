package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply to starting talk-back.
 */
public class StartTalkbackResponse extends JsonResponse {
}
