package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply on a camera's device status: one entry per camera asked about.
 */
public class DeviceStatusResponse extends JsonResponse {
    private DeviceStatusResponseData[] data;

    public DeviceStatusResponseData[] getData() {
        return data;
    }
}
