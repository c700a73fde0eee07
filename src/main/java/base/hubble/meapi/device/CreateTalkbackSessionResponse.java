package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply to creating a talk-back session.
 */
public class CreateTalkbackSessionResponse extends JsonResponse {
}
