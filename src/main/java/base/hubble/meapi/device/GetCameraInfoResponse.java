package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply with one camera's details.
 */
public class GetCameraInfoResponse extends JsonResponse {
    private CameraInfo data;

    public CameraInfo getCameraInfo() {
        return data;
    }
}
