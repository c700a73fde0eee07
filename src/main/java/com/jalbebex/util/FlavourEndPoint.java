/*
 * Holds the fixed endpoints this build flavour uses: legal pages reached through a geo-redirect
 * path, the production API, update, upload and relay talk-back hosts, the web app and the payment
 * pages. All are compile-time constants, so callers read them directly with no setup.
 */
package com.jalbebex.util;

public class FlavourEndPoint {
    public static final String APP_POLICY = "https://vendor.example/app-policy";
    public static final String COOKIES_LINK = "https://vendor.example/geo_redirect/cookies.php";
    public static final String LICENSES_LINK = "https://vendor.example/geo_redirect/opensource.php";
    public static final String PRIVACY_POLICY_LINK = "https://vendor.example/geo_redirect/privacy.php";

    public static final String TERM_CONDITION_LINK = "https://vendor.example/geo_redirect/terms.php";

    public static final String SERVICE_AGREEMENT_LINK = "https://vendor.example/geo_redirect/privacy.php";

    public static final String PRODUCTION_API_URL = "https://api.service.example";

    public static final String PRODUCTION_OTA_URL = "https://ota.service.example";

    public static final String PRODUCTION_UPLOAD_URL = "https://upload1.service.example";

    public static final String PRODUCTION_RELAY_TALK_BACK_SERVER_URL = "http://203.0.113.10";

    /**
     * A plain environment name rather than an address.
     */
    public static final String STAGING = "staging";

    public static final String WEB_APP_URL = "https://app.vendor.example/";

    /**
     * Ends with a query marker, so parameter text appended by a caller starts the query string.
     */
    public static final String APP_PLAN_URL = "https://payment.vendor.example/appspayment?";

    public static final String APP_PLAN_HOST_NAME ="https://payment.vendor.example";
}
