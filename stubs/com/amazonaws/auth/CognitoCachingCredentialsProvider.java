// Stand-in for the AWS SDK's caching Cognito credentials provider (Cognito is a sign-in service
// and is not rebuilt): it hands the logins to its identity provider and keeps the identity id
// the provider gets in the app's shared preferences, as the SDK's cache does.
package com.amazonaws.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.regions.Regions;

import java.util.Map;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {

    private static final String PREFS = "com.amazonaws.android.auth";
    private final AWSAbstractCognitoDeveloperIdentityProvider identityProvider;
    private final SharedPreferences prefs;
    private final String key;

    public CognitoCachingCredentialsProvider(Context context, AWSAbstractCognitoDeveloperIdentityProvider provider, Regions region) {
        this.identityProvider = provider;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.key = provider.getIdentityPoolId() + ".identityId";
        provider.setListener(this);
    }

    public AWSAbstractCognitoDeveloperIdentityProvider getIdentityProvider() {
        return identityProvider;
    }

    public void setLogins(Map<String, String> logins) {
        identityProvider.setLogins(logins);
        clearCredentials();
    }

    public void clearCredentials() {
        identityProvider.setToken(null);
    }

    public String getCachedIdentityId() {
        return prefs.getString(key, null);
    }

    void identityChanged(String identityId) {
        prefs.edit().putString(key, identityId).apply();
    }
}
