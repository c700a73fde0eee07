/*
 * Builds a POST request that registers a device under an API key. Three constructors share five
 * body keys (name, registration id, mode, firmware version, time zone). One adds the host SSID and
 * router, and another adds a parent id. Each constructor writes the key into the URL, prefixes the
 * configured server URL and passes the map to the parent. getResponse asks the parent for the
 * reply typed as AddNewDeviceResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class AddNewDeviceRequest extends JsonRequest {

    /**
     * Define register param key.
     */
    private static final String REGISTER_PARAM1 = "name";
    private static final String REGISTER_PARAM2 = "registration_id";
    private static final String REGISTER_PARAM4 = "mode";
    private static final String REGISTER_PARAM5 = "firmware_version";
    private static final String REGISTER_PARAM6 = "time_zone";
    private static final String REGISTER_PARAM7 = "host_ssid";
    private static final String REGISTER_PARAM8 = "host_router";
    private static final String REGISTER_PARAM9 = "parent_id";

    private static final String REGISTER_URI = "/v1/devices/register.json?api_key=%s";

    /**
     * Every constructor uses this fixed POST method.
     */
    private static final String REGISTER_HTTP_METHOD = PublicDefines.HTTP_METHOD_POST;
    
    public AddNewDeviceRequest(String apiKey, String novaName,
            String registrationId, String modelId, String firmwareVersion,
            String timeZone) {
        super();

        // Post dat to server for registration,
        Map<String, Object> registerData = new HashMap<String, Object>();
        // Unlike ChangeCamNameRequest, no argument is checked for null, so a null argument is put
        // into the HashMap as a null value under its key.
        registerData.put(REGISTER_PARAM1, novaName);
        registerData.put(REGISTER_PARAM2, registrationId);
        // The modelId argument is sent under the "mode" key.
        registerData.put(REGISTER_PARAM4, modelId);
        registerData.put(REGISTER_PARAM5, firmwareVersion);
        registerData.put(REGISTER_PARAM6, timeZone);
            
        // Configure setting for post request to server,
        String uri = String.format(REGISTER_URI, apiKey);
        // The key is formatted into the query string as given; for key "k1" the URL is the server
        // URL followed by "/v1/devices/register.json?api_key=k1". The server URL must already be
        // set, since it is read at this point.
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod(REGISTER_HTTP_METHOD); // Method POST
        setJsonData(registerData);

    }

    /**
     * The eight-argument form adds host_ssid and host_router to the five shared keys. Overloads
     * are chosen by argument count, so six, seven and eight strings select the three forms.
     */
    public AddNewDeviceRequest(String apiKey, String novaName,
            String registrationId, String modelId, String firmwareVersion,
            String timeZone, String hostSsid, String hostRouter) {
        super();

        // Post dat to server for registration,
        Map<String, Object> registerData = new HashMap<String, Object>();
        registerData.put(REGISTER_PARAM1, novaName);
        registerData.put(REGISTER_PARAM2, registrationId);
        registerData.put(REGISTER_PARAM4, modelId);
        registerData.put(REGISTER_PARAM5, firmwareVersion);
        registerData.put(REGISTER_PARAM6, timeZone);
        registerData.put(REGISTER_PARAM7, hostSsid);
        registerData.put(REGISTER_PARAM8, hostRouter);

        // Configure setting for post request to server,
        String uri = String.format(REGISTER_URI, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod(REGISTER_HTTP_METHOD); // Method POST
        setJsonData(registerData);

    }
    
    /**
     * The seven-argument form adds parent_id to the five shared keys, and it never sends host_ssid
     * or host_router.
     */
    public AddNewDeviceRequest(String apiKey, String novaName,
            String registrationId, String modelId, String firmwareVersion,
            String timeZone, String parentId) {
        super();

        // Post dat to server for registration,
        Map<String, Object> registerData = new HashMap<String, Object>();
        registerData.put(REGISTER_PARAM1, novaName);
        registerData.put(REGISTER_PARAM2, registrationId);
        registerData.put(REGISTER_PARAM4, modelId);
        registerData.put(REGISTER_PARAM5, firmwareVersion);
        registerData.put(REGISTER_PARAM6, timeZone);
        registerData.put(REGISTER_PARAM9, parentId);

        // Configure setting for post request to server,
        String uri = String.format(REGISTER_URI, apiKey);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod(REGISTER_HTTP_METHOD); // Method POST
        setJsonData(registerData);

    }

    public AddNewDeviceResponse getResponse() throws MalformedURLException,
            SocketTimeoutException, IOException {
        return (AddNewDeviceResponse) getResponse(AddNewDeviceResponse.class);
    }
}
