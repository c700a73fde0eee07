/*
 * Builds AppSync clients for two ways of signing in: one with an API key and one with Cognito IAM
 * credentials. The API-key overload builds a fresh client on every call, while the IAM one builds
 * only when credentials exist. Each stores its result in its own volatile field, and both methods
 * are synchronized on the factory so concurrent builds do not interleave.
 */
package com.jalbebex.framework.norlera.awsAuth;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.amazonaws.mobileconnectors.appsync.sigv4.BasicAPIKeyAuthProvider;
import com.amazonaws.regions.Regions;
import com.jalbebex.framework.awsauthentication.CognitoSyncClientManager;
import com.jalbebex.framework.awsauthentication.DeveloperAuthenticationProvider;

public class AWSClientFactory {
    private volatile AWSAppSyncClient mAwsAppSyncClientApiKey, mAwsAppSyncClientIAM;
    private CognitoCachingCredentialsProvider mCredentialsProvider;
    private DeveloperAuthenticationProvider mDeveloperProvider;
    private boolean isInitialized = false;
    private static AWSClientFactory mAWSNappyClientFactory;


    /**
     * Region, server URL and key all come from the caller, and the previous API-key client in the
     * field is replaced, not reused.
     */
    public synchronized AWSAppSyncClient getAwsAppSyncClientInstance(final Context context, String serverUrl, Regions regionName, String apiKey) {

        /*
         * Create a new instance of the AWSAppSyncClient
         */
        mAwsAppSyncClientApiKey = AWSAppSyncClient.builder()
                .context(context)
                .apiKey(new BasicAPIKeyAuthProvider(apiKey))
                .region(regionName)
                .serverUrl(serverUrl)
                .build();

        return mAwsAppSyncClientApiKey;

    }


    public synchronized AWSAppSyncClient getAwsAppSyncClientInstance(final Context context, String serverUrl) {

        /*
         * Create a new instance of the AWSAppSyncClient
         */
        if (CognitoSyncClientManager.getInstance().getCredentialsProvider() != null) {
            mAwsAppSyncClientIAM = AWSAppSyncClient.builder()
                    .context(context)
                    .credentialsProvider(CognitoSyncClientManager.getInstance().getCredentialsProvider())
                    .region(AWSConstants.APPSYNC_REGION)
                    .serverUrl(serverUrl)
                    .build();
        }
        return mAwsAppSyncClientIAM;
    }

}
