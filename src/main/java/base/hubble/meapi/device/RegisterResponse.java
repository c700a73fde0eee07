package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply to registering a camera or changing its basic information (name, firmware
 * version, time zone).
 */
public class RegisterResponse extends JsonResponse {
}
