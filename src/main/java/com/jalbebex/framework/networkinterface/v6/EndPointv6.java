/*
 * v6 user-session path templates for login, renewal, logout, listing, deletion and password
 * change. Only GET_OFFER_FOR_USER embeds its own API-key placeholder.
 */
package com.jalbebex.framework.networkinterface.v6;

public class EndPointv6 {
    public static final String GET_API_KEY = "?api_key=%s";

    public class User {
        public static final String AUTHENTICATION_USER_URI = "/v6/user_sessions/login";
        /**
         * Trailing slash means a session identifier is appended to form the delete target.
         */
        public static final String USER_DELETE_SESSION = "/v6/user_sessions/";
        public static final String USER_LOGIN_RENEW = "/v6/user_sessions/renew";
        public static final String USER_CHANGE_PASSWORD = "/v6/users/change_password";
        public static final String FETCH_USER_LOGIN_SESSIONS = "/v6/user_sessions";
        public static final String USER_LOGOUT = "/v6/user_sessions/logout";
        /**
         * Already includes "?api_key=%s", so adding GET_API_KEY as well would put a second "?" in
         * the URL.
         */
        public static final String GET_OFFER_FOR_USER = "/v6/users/initialize?api_key=%s";
    }
}
