package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply on the status of a device job.
 */
public class JobStatusResponse extends JsonResponse {
}
