package com.jalbebex.framework.awsauthentication.client;

/**
 * Client of the cloud server's Cognito sign-in; DeveloperAuthenticationProvider only declares a
 * field of this type and fetches its tokens through AmazonManager.
 */
public class CognitoHubbleAuthenticationClient {
}
