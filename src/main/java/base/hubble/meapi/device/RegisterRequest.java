package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers a device by POST. The api key goes in the query and all device details go in the JSON
 * body.
 */
public class RegisterRequest extends JsonRequest {
    /**
     * Post method is used to register
     */
    private static final String REGISTER_HTTP_METHOD = "POST";

    /**
     * Device info parameters
     */
    private static final String REGISTER_PARAM1 = "name";
    /**
     * The constant names only number the keys; the string values are the JSON keys the server
     * reads.
     */
    private static final String REGISTER_PARAM2 = "registration_id";
    private static final String REGISTER_PARAM3 = "device_model_id";
    private static final String REGISTER_PARAM4 = "mode";
    private static final String REGISTER_PARAM5 = "firmware_version";
    private static final String REGISTER_PARAM6 = "time_zone";
    private static final String REGISTER_PARAM7 = "host_ssid";
    private static final String REGISTER_PARAM8 = "host_router";

    /**
     * REST URL
     */
    private static final String REGISTER_URI =
            "/v1/devices/register.json?api_key=%s";

    /**
     * Creates device register request
     *
     * @param apiKey : the api key
     * @param name : the device name
     * @param regId : the device registration id
     * @param modelId : the device model id
     * @param mode : the device mode
     * @param fwVersion : the firmware version
     * @param timeZone : the time zone
     */
    public RegisterRequest(String apiKey,
                           String name,
                           String regId,
                           String modelId,
                           String mode,
                           String fwVersion,
                           String timeZone) {

        // A HashMap accepts null values, so a null argument still becomes an entry, and the key
        // order in the body is unspecified.
        Map<String, String> params = new HashMap<>();

        params.put (REGISTER_PARAM1, name);
        params.put (REGISTER_PARAM2, regId);
        params.put(REGISTER_PARAM3, modelId);
        params.put(REGISTER_PARAM4, mode);
        params.put(REGISTER_PARAM5, fwVersion);
        params.put(REGISTER_PARAM6, timeZone);

        // Only apiKey is placed in the URL; no other argument appears there.
        String uri = String.format(REGISTER_URI, apiKey);

        setUrl(PublicDefines.getServerURL() + uri);
        setMethod(REGISTER_HTTP_METHOD);
        setJsonData(params);
    }

    /**
     * Creates device register request
     *
     * @param apiKey : the api key
     * @param name : the device name
     * @param regId : the device registration id
     * @param modelId : the device model id
     * @param mode : the device mode
     * @param fwVersion : the firmware version
     * @param timeZone : the time zone
     * @param hostSsid : the home router SSID
     * @param hostRouter : the home router
     */
    public RegisterRequest(String apiKey,
                           String name,
                           String regId,
                           String modelId,
                           String mode,
                           String fwVersion,
                           String timeZone,
                           String hostSsid,
                           String hostRouter) {

        // Same body as the shorter constructor plus host_ssid and host_router; a key added to one
        // constructor must also be added to the other.
        Map<String, String> params = new HashMap<>();

        params.put (REGISTER_PARAM1, name);
        params.put (REGISTER_PARAM2, regId);
        params.put(REGISTER_PARAM3, modelId);
        params.put(REGISTER_PARAM4, mode);
        params.put(REGISTER_PARAM5, fwVersion);
        params.put(REGISTER_PARAM6, timeZone);
        params.put(REGISTER_PARAM7, hostSsid);
        params.put(REGISTER_PARAM8, hostRouter);

        String uri = String.format(REGISTER_URI, apiKey);

        setUrl(PublicDefines.getServerURL() + uri);
        setMethod(REGISTER_HTTP_METHOD);
        setJsonData(params);
    }

    /**
     * get register response
     *
     * @return the register response
     * @throws MalformedURLException if URL is wrong
     * @throws SocketTimeoutException if socket time out
     * @throws IOException on I/O error
     */
    public RegisterResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (RegisterResponse)getResponse(RegisterResponse.class);
    }
}
