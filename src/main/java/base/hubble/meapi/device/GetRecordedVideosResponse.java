package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply listing a camera's recorded videos.
 */
public class GetRecordedVideosResponse extends JsonResponse {
}
