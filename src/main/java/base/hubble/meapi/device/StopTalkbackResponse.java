package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply to stopping talk-back.
 */
public class StopTalkbackResponse extends JsonResponse {
}
