package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply to changing a camera's settings.
 */
public class SettingResponse extends JsonResponse {
}
