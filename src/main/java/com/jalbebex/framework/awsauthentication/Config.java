/*
 * Constants for Cognito developer-authenticated identities: account, identity pool, region, and
 * the provider name that keys the logins map.
 */
package com.jalbebex.framework.awsauthentication;

import com.amazonaws.regions.Regions;

public class Config {

    public static final String ACCOUNT_ID =  "YOUR_AWS_ACCOUNT_ID";
    public static final String DEVELOPER_PROVIDER =  "com.hubbleconnected.appsync";
    public static final String IDENTITY_POOL_ID =  "us-east-1:YOUR_IDENTITY_POOL_ID";
    public static final Regions REGION = Regions.US_EAST_1;
    public static final boolean USE_DEVELOPER_AUTHENTICATION_IDENTITIES = true;


}
