package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply listing cameras (own, public or shared).
 */
public class CamListResponse extends JsonResponse {
}
