/*
 * v4 user-account path templates for existence checks, activation status, registration,
 * validation, verification resend and token authentication. The two "%s" parameters open the query
 * with "?".
 */
package com.jalbebex.framework.networkinterface.v4;

public class EndPoint {
    public static final String GET_API_KEY = "?api_key=%s";

    public class User {
        public static final String IS_EXIST_USER_URI = "/v4/users/exist";
        /**
         * Begins with "?", so it must directly follow IS_EXIST_USER_URI and cannot be appended
         * after GET_API_KEY in the same URL.
         */
        public static final String IS_EXIST_USRS_PARAM = "?login=%s";

        public static final String IS_ACCOUNT_ACTIVE_URI = "/v4/users/is_user_account_activated";
        public static final String IS_ACCOUNT_ACTIVE_PARAM = "?unique_registration_id=%s";

        public static final String REGISTER_USER_URI = "/v4/users/register";
        public static final String VALIDATE_USER_URI = "/v4/users/validate_user_account";
        public static final String RESEND_VERIFICATION_EMAIL_URI = "/v4/users/resend_registration_verification_email";

        /**
         * The only path here with a ".json" suffix.
         */
        public static final String AUTHENTICATION_USER_URI = "/v4/users/authentication_token.json";
    }
}
