package base.hubble.meapi;

/**
 * Class contains all configurations for app. To change Host address and port,
 * users will modify this file to use the correct value for host address and
 * port.
 */

public class PublicDefines {
    // server url variables,
    private static String SERVER_URL;
    /**
     * These three URLs stay null until their setters run. Request classes read getServerURL() in
     * their constructors, so set the URL before building any request.
     */
    private static String UPLOAD_SERVER_URL;
    private static String RELAY_TALKBACK_SERVER_URL;
    // configured http timeout,
    private static int HTTP_TIME_OUT = 30000;
    public static final String PREFS_NAME = "MBP_SETTINGS";
    public static final String PREFS_CAMERA_NEED_UPGRADE_FIRMWARE_BEFORE_SETUP = "camera_need_upgrade_firmware_before_setup";

    // Define for http method
    public static final String HTTP_MEHOD_GET = "GET";
    public static final String HTTP_METHOD_PUT = "PUT";
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_METHOD_DELETE = "DELETE";

    // Host setting
    public static final int BM_SERVER_CONNECTION_TIMEOUT = 10000;
    /**
     * Both are in milliseconds: 10000 ms is 10 s. They are separate from the 30000 ms
     * HTTP_TIME_OUT default.
     */
    public static final int BM_SERVER_READ_TIMEOUT = 10000;

    /**
     * URI end-point for checking URL reference
     */
    public static final String BOOTSTRAP_URL_ENDPOINT = "/v6/bootstrap/info";
    public static final String BOOTSTRAP_URL_RESPONSE = "bootstrap_url_response";
    public static final String BOOTSTRAP_READ_TIME = "bootstrap_read_time";
    /**
     * Fixed value with no setter, returned by getVersion().
     */
    private static final int VERSION = 100;

    /**
     * Method used to configure/change Server Url variable.
     * 
     * @param serverURL - value to change.
     */
    public static void setServerURL(String serverURL) {
        // A null argument is ignored, so this setter can never reset the URL to null. An empty
        // string is accepted and stored.
        if (null != serverURL) {
            SERVER_URL = serverURL;
        }
    }
    
    /**
     * Method to get configured server url.
     * 
     * @return - return server url.
     */
    public static String getServerURL() {
        return SERVER_URL;
    }
   
    
    /**
     * Method to get configured upload url.
     * 
     * @return - return upload url.
     */
    public static String getUploadURL() {
        return UPLOAD_SERVER_URL;
    }
    
    /**
     * Method used to configure/change Upload Url variable.
     * 
     * @param uploadURL - value to change.
     */
    public static void setUploadURL(String uploadURL) {
        if (null != uploadURL) {
            UPLOAD_SERVER_URL = uploadURL;
        }
    }
    
    /**
     * Method to get configured relay talkback server url.
     * 
     * @return - return relay server url.
     */
    public static String getRelayServerURL() {
        return RELAY_TALKBACK_SERVER_URL;
    }
   
    /**
     * Method used to configure/change Relay talkback server Url variable.
     * 
     * @param relayServerURL - value to change.
     */
    public static void setRelayServerURL(String relayServerURL) {
        if (null != relayServerURL) {
            RELAY_TALKBACK_SERVER_URL= relayServerURL;
        }
    }
    
       
    /**
     * Method used to get Http connection timeout.
     * 
     * @return - Http connection timeout in ms.
     */
    public static int getHttpTimeout() {
        return HTTP_TIME_OUT;
    }

    /**
     * Method used to configure Http connection timeout, default value is 30000
     * ms.
     * 
     * @param - new value of connection timeout in ms.
     */
    public static void setHttpTimeout(int newTimeout) {
        // Stored as given, in milliseconds, with no range check. Zero or negative values are kept.
        HTTP_TIME_OUT = newTimeout;
    }
    
    /**
     * this method used to check if registration id belong to VTech device or
     * not using modelID code.
     * 
     * @param registrationID : device's registration id.
     * @return true if registration id belong to VTech device, return false
     *         otherwise.
     */
    public static boolean isVTechDeviceFromRegId(String registrationID) {
        String modelID = getModelIDFromRegID(registrationID);

        // The match ignores case. A registration id too short or null gives a null model id, and
        // so false.
        return modelID != null
                && (modelID.equalsIgnoreCase("0931")
                || modelID.equalsIgnoreCase("0921"));
    }
    
    /**
     * this method used to return modelId from a registration id
     * 
     * @param registrationID : device's registration id.
     * @return model id part of the registration id, or null if it cannot be
     *         extracted.
     */
    public static String getModelIDFromRegID(String registrationID) {
        String modelID = null;

        try {
            // These are the characters at index 2 to 5. For example, "XY1234ABCD" gives "1234". A
            // null id or one shorter than 6 characters throws, and the exception is swallowed, so
            // the method returns null.
            modelID = registrationID.substring(2, 6);
        } catch (Exception e) {

        }
        return modelID;
    }
    
    /**
     * Method used to get API's version,
     * 
     * @return - value of version code.
     */
    public static int getVersion() {
        return VERSION;
    }
}
