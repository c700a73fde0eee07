/*
 * Holds the v11 device-attributes path. The trailing "?api_key=%s" must be filled by String.format
 * with an API key before the path is requested.
 */
package com.jalbebex.framework.networkinterface.v11;

public class EndPoint {
    public static final String GET_API_KEY = "?api_key=%s";

    public class User {
        //v11
        public static final String DEVICE_ATTRIBUTES = "/v11/devices/attributes"+GET_API_KEY;
    }
}
