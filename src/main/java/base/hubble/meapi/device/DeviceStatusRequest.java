/*
 * Builds a GET for a camera's device status and reads it as DeviceStatusResponse, whose array
 * holds one entry per camera.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Asks for a camera's device status (online, standby, offline).
 */
public class DeviceStatusRequest extends JsonRequest {

    public DeviceStatusRequest(String apiKey, String uid) {
        // uid fills the path and apiKey the query. A uid of "c1" with key "k" gives
        // /v1/devices/c1/device_status.json?api_key=k.
        String uri = String.format("/v1/devices/%s/device_status.json?api_key=%s", uid, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("GET");
    }

    /**
     * The caller reads the status through getData(), then each entry's getDevice().getStatus().
     */
    public DeviceStatusResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (DeviceStatusResponse) getResponse(DeviceStatusResponse.class);
    }
}
