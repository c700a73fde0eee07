/*
 * Builds a GET that asks whether a sensor is online and parses the reply into CheckStatusResponse,
 * the same type that CheckStatusRequest uses, so both replies are handled with one class.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Asks whether a sensor is online; the reply has the camera status form.
 */
public class CheckSensorOnlineRequest extends JsonRequest {

    public CheckSensorOnlineRequest(String apiKey, String deviceId) {
        // deviceId fills the path slot that the camera requests fill with a camera id; the key
        // goes in the query.
        String uri = String.format("/v1/devices/%s/check_sensor_online.json?api_key=%s", deviceId, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("GET");
    }

    /**
     * The cast matches the class handed to the inherited getResponse; there is no reply type of
     * its own for sensors.
     */
    public CheckStatusResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (CheckStatusResponse) getResponse(CheckStatusResponse.class);
    }
}
