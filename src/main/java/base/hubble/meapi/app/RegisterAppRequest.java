/*
 * Builds a POST request that registers an app against an API key. The key goes into the query
 * string, and the device code, name and optionally the software version go into a map handed to
 * the parent as JSON data. getResponse then asks the parent to fetch the reply as a
 * RegisterAppResponse.
 */
package base.hubble.meapi.app;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class RegisterAppRequest extends JsonRequest {

    
    private static final String REGISTER_APP_PARAM1 ="device_code";
    private static final String REGISTER_APP_PARAM2 ="name";
    private static final String REGISTER_APP_PARAM3 ="software_version";
    
    

    private static final String REGISTER_APP_URI = "/v1/apps/register.json?api_key=%s";

    public RegisterAppRequest(String apiKey, String deviceCode, String name, String softwareVersion) {

        // String.format puts the key in as given, so "abc" yields
        // "/v1/apps/register.json?api_key=abc"; a null key becomes the text "null".
        String url = String.format(REGISTER_APP_URI, apiKey);
        
        // Initial data for post,
        Map<String, String> data = new HashMap<String, String>();
        data.put(REGISTER_APP_PARAM1, deviceCode);
        data.put(REGISTER_APP_PARAM2, name);
        data.put(REGISTER_APP_PARAM3, softwareVersion);

        // Configure parent
        setMethod(PublicDefines.HTTP_METHOD_POST);
        // The server URL is read once, here, so PublicDefines.setServerURL must run before this
        // request is built; a later change does not alter this URL string.
        setUrl(PublicDefines.getServerURL() + url);
        setJsonData(data);

    }
    
 /**
  * Same as the four-argument form, except the software_version key is left out of the map entirely
  * rather than sent as null.
  */
 public RegisterAppRequest(String apiKey, String deviceCode, String name) {
        
        String url = String.format(REGISTER_APP_URI, apiKey);
        
        // Initial data for post,
        Map<String, String> data = new HashMap<String, String>();
        data.put(REGISTER_APP_PARAM1, deviceCode);
        data.put(REGISTER_APP_PARAM2, name);
        
        // Configure parent
        setMethod(PublicDefines.HTTP_METHOD_POST);
        setUrl(PublicDefines.getServerURL() + url);
        setJsonData(data);
        
    }

    /**
     * Method get reponse from the server,
     * 
     * @return Response data from server.
     * @throws MalformedURLException
     * @throws SocketTimeoutException
     * @throws IOException
     */
    public RegisterAppResponse getResponse() throws MalformedURLException,
            SocketTimeoutException, IOException {
        return (RegisterAppResponse) getResponse(RegisterAppResponse.class);
    }

   

    }
