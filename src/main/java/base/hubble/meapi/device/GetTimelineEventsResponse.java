package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply with a camera's timeline events.
 */
public class GetTimelineEventsResponse extends JsonResponse {
}
