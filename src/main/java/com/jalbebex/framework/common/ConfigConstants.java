/*
 * Holds the string constants shared across the framework: the plain HTTP scheme and port, two
 * camera access-point SSIDs, preference keys, and, in the nested Camera class, the query strings
 * of the camera's HTTP command interface along with setup defaults.
 */
package com.jalbebex.framework.common;

public class ConfigConstants {
    /**
     * The port keeps its leading colon and the scheme its trailing "://", so neither needs a
     * separator added when they are joined with a host.
     */
    public static final String GLOBAL_PORT = ":80";
    public static final String TRANSFER_PROTOCOL = "http://";

    /**
     * This value carries literal double quotes inside the string, while the next constant holds
     * the same SSID without them.
     */
    public static final String CAM_FOCUS_1_SSID = "\"CameraHD-006611d724\"";
    public static final String CAM_FOCUS_1_SSID_NAME = "CameraHD-006611d724";
    public static final String CAM_FOCUS_SSID = "\"CameraHD-00661214b0\"";

    public static final String MQTT_P2P_ENABLE = "mqtt_p2p_enable";

    public static final String AUTH_KEY_IS_NULL = "auth_key_is_null";

    /**
     * It is a non-static inner class, but its static final String members are compile-time
     * constants, so they can be read as ConfigConstants.Camera.X without any instance.
     */
    public class Camera {

        /**
         * Goes between the host part and one of the "action=command..." query strings below.
         */
        public static final String HTTP_URI_SEPARATOR = "/?";

        /**
         * HTTP Action Commands to get the camera details
         */
        public static final String GET_VERSION = "action=command&command=get_version";
        public static final String GET_MAC_COMMAND = "action=command&command=get_mac_address";
        public static final String GET_UDID_COMMAND = "action=command&command=get_udid";

        /**
         * HTTP Action Commands to do the WiFi setup for Video Monitor device
         */
        public static final String WIFI_LIST_COMMAND = "action=command&command=get_rt_list";
        public static final String WIFI_CONNECTION_STATE_COMMAND = "action=command&command=get_wifi_connection_state";
        /**
         * Ends with "setup=", so the caller must append the access-point data directly after it.
         */
        public static final String AP_INFO_COMMAND = "action=command&command=setup_wireless_save&setup=";
        public static final String RESTART_DEVICE_COMMAND = "action=command&command=restart_system";

        /**
         * HTTP Action Commands to set the server auth, bootstrap details, time zone and date/time into camera
         */
        public static final String ACCESS_TOKEN_COMMAND = "action=command&command=set_server_auth&value=";
        /**
         * These three are bare command names without the "action=command&command=" prefix that the
         * format templates below include.
         */
        public static final String SET_BOOTSTRAP_COMMAND = "set_bootstrap_info";
        public static final String SET_CITY_TIMEZONE = "set_city_timezone";
        public static final String SET_DATE_TIME_COMMAND = "set_date_time";
        /**
         * This is a String.format template with no "&value=", unlike the next two, so its argument
         * must supply its own "&" separators.
         */
        public static final String SET_BOOTSTRAP_URL = "action=command&command=set_bootstrap_info%s";
        public static final String SET_CITY_TIME_ZONE = "action=command&command=set_city_timezone&value=%s";
        public static final String SET_DATE_TIME = "action=command&command=set_date_time&value=%s";
        public static final String SETUP_PSK_IDENTITY = "YOUR_PSK_IDENTITY";
        public static final String SETUP_PSK_PASSWORD = "YOUR_PSK_PASSWORD";
        public static final String SETUP_TLS_DEFAULT_PORT = "4434";
        public static final String SETUP_FW_VERSION = "00.00.00";

        /**
         * Preference keys under which the camera credential state and HTTP login are stored.
         */
        public static final String PREFS_CAMERA_CREDENTIAL_STATUS = "camera_credential";
        public static final String PREFS_CAMERA_HTTP_NAME = "camera_http_name";
        public static final String PREFS_CAMERA_HTTP_PASSWORD = "camera_http_pwd";
    }
}
