package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply to registering a device.
 */
public class AddNewDeviceResponse extends JsonResponse {
}
