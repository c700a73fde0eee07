/*
 * Custom Cognito identity provider that gets its identity id and OpenID token from a server call
 * rather than from Cognito directly. refresh and getIdentityId both go through
 * getOpenIdTokenResponse. That method returns the shared-preference cache when it is complete and
 * under 12 hours old; otherwise it fetches synchronously, stores the result and schedules the
 * background refresh job. A usable response is passed to update so the base class holds the pair.
 * getIdentityId reads the cached id from CognitoSyncClientManager's credentials provider, so that
 * provider must exist first.
 */
package com.jalbebex.framework.awsauthentication;

import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.framework.awsauthentication.client.CognitoHubbleAuthenticationClient;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.framework.networkinterface.amazon.AmazonManager;
import com.jalbebex.framework.service.cloudclient.amazon.pojo.response.OpenIdTokenResponse;

import java.util.Calendar;

public class DeveloperAuthenticationProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    private static final String TAG = DeveloperAuthenticationProvider.class.getSimpleName();
    /**
     * Static, so each new instance replaces the key used by every instance's server fetches.
     */
    private static String mUserApiKey;
    private static CognitoHubbleAuthenticationClient devAuthClient;

    public DeveloperAuthenticationProvider(String accountId, String identityPoolId,
                                           Regions region, String apiKey) {
        super(accountId, identityPoolId, region);
        mUserApiKey = apiKey;
    }

    @Override
    public String refresh() {
        Log.d(TAG, "Refresh in auth provider");
        // Clears the old token first so that a failed lookup leaves none behind.
        setToken(null);
        //retrieve the identityID and token from HubbleServer
        if (getProviderName() != null && !loginsMap.isEmpty() && loginsMap.containsKey(getProviderName())) {
            // Reached only when the logins map holds this provider's name, which
            // CognitoSyncClientManager's init methods set with the email.
            OpenIdTokenResponse openIdTokenResponse = getOpenIdTokenResponse();
            if (openIdTokenResponse != null && !TextUtils.isEmpty(openIdTokenResponse.getToken())
                    && !TextUtils.isEmpty(openIdTokenResponse.getIdentityID())) {
                update(openIdTokenResponse.getIdentityID(), openIdTokenResponse.getToken());
                return openIdTokenResponse.getToken();
            }
        } else {
            // Without a matching login the identity id may still be fetched and stored, but
            // refresh returns null.
            getIdentityId();
            return null;
        }

        return null;
    }

    @Override
    public String getIdentityId() {
        Log.d(TAG, "getIdentityId");
        // Stores into the inherited identityId field; this throws NullPointerException if
        // CognitoSyncClientManager has not built its credentials provider yet.
        identityId = CognitoSyncClientManager.getInstance().getCredentialsProvider().getCachedIdentityId();
        if (identityId == null) {
            OpenIdTokenResponse openIdTokenResponse = getOpenIdTokenResponse();
            if (openIdTokenResponse != null && !TextUtils.isEmpty(openIdTokenResponse.getToken())
                    && !TextUtils.isEmpty(openIdTokenResponse.getIdentityID())) {
                update(openIdTokenResponse.getIdentityID(), openIdTokenResponse.getToken());
                return openIdTokenResponse.getIdentityID();
            }

        } else {
            return identityId;
        }
        return null;
    }

    @Override
    public String getProviderName() {
        return Config.DEVELOPER_PROVIDER;
    }

    /**
     * The init time, token and identity id together make up the cache; resetAwsClient and the
     * failure paths clear or zero them.
     */
    private OpenIdTokenResponse getOpenIdTokenResponse() {
        long initTime = SDKSharedPreferenceHelper.getInstance().getLong(CognitoConstant.APPSYNC_COGNITO_INIT_TIME, 0);
        String token = SDKSharedPreferenceHelper.getInstance().getString(CognitoConstant.APPSYNC_COGNITO_TOKEN, null);
        String identityId = SDKSharedPreferenceHelper.getInstance().getString(CognitoConstant.APPSYNC_COGNITO_IDENTITY_ID, null);
        OpenIdTokenResponse cachedResponse = new OpenIdTokenResponse();
        cachedResponse.setToken(token);
        cachedResponse.setIdentityID(identityId);
        Log.d(TAG, "get OpenIdTokenResponse " + initTime);

        // Example: if the time was stored 11 hours ago, the age is 39,600,000 ms, under
        // 43,200,000, so a complete cache is returned; at 13 hours, or with the default init time
        // of 0, the server is asked.
        if (Calendar.getInstance().getTimeInMillis() - initTime < CognitoConstant.APPSYNC_COGNITO_RE_INIT_TIME_DIFF) {
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(identityId)) {
                Log.d(TAG, "get OpenIdTokenResponse fetch from cache and return ");
                return cachedResponse;
            }
        }
        Log.d(TAG, "get OpenIdTokenResponse fetch from server ");
        // The result is used synchronously; on error the listener zeroes the init time so the next
        // call goes back to the server.
        OpenIdTokenResponse openIdTokenResponse = AmazonManager.getInstance(BaseContext.getBaseContext())
                .getOpenIdTokenSync(mUserApiKey,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                Log.e(TAG, "get OpenIdTokenResponse error while fetching from server");
                                //reset the flags to fetch init again.
                                SDKSharedPreferenceHelper.getInstance().putLong(CognitoConstant.APPSYNC_COGNITO_INIT_TIME, 0);
                            }
                        });
        // Stored without checking the fields; refresh and getIdentityId check the token and
        // identity id for emptiness before using them.
        if (openIdTokenResponse != null) {
            SDKSharedPreferenceHelper.getInstance().putLong(CognitoConstant.APPSYNC_COGNITO_INIT_TIME, Calendar.getInstance().getTimeInMillis());
            SDKSharedPreferenceHelper.getInstance().putString(CognitoConstant.APPSYNC_COGNITO_TOKEN, openIdTokenResponse.getToken());
            SDKSharedPreferenceHelper.getInstance().putString(CognitoConstant.APPSYNC_COGNITO_IDENTITY_ID, openIdTokenResponse.getIdentityID());
            Log.d(TAG, "schedule next token refresh");
            CognitoTokenRefreshScheduler.getInstance().scheduleTokenRefresh(CognitoConstant.APPSYNC_COGNITO_RE_INIT_TIME_DIFF, mUserApiKey);
            return openIdTokenResponse;
        } else {

            Log.e(TAG, "get OpenIdTokenResponse is null while fetching from server");
            //reset the flags to fetch init again.
            SDKSharedPreferenceHelper.getInstance().putLong(CognitoConstant.APPSYNC_COGNITO_INIT_TIME, 0);
        }
        // Falls back to the cached pair even when it is stale; callers still accept it when both
        // fields are non-empty.
        return cachedResponse;


    }
}
