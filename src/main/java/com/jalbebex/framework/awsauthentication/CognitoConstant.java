package com.jalbebex.framework.awsauthentication;

/**
 * Keys and timing used to cache the Cognito token.
 */
public class CognitoConstant {

    public static final String APPSYNC_COGNITO_IDENTITY_ID = "appsync_cognito_identity_id";
    public static final String APPSYNC_COGNITO_TOKEN = "appsync_cognito_token";
    public static final String APPSYNC_COGNITO_INIT_TIME = "appsync_cognito_init_time";
    /**
     * A cached token is reused for at most 12 hours: 12 × 60 × 60 × 1000 = 43200000 ms.
     */
    public static final long APPSYNC_COGNITO_RE_INIT_TIME_DIFF = 43200000; //12 hrs
    public static final String API_KEY = "api_key";
}
