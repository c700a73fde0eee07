// Stand-in for the AWS SDK's developer-authenticated Cognito identity provider (Cognito is a
// sign-in service and is not rebuilt): it holds the identity id and OpenID token that the app's
// own subclass fetches from the cloud server, and the logins it is given. Nothing leaves this
// machine.
package com.amazonaws.auth;

import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public abstract class AWSAbstractCognitoDeveloperIdentityProvider {

    protected final Map<String, String> loginsMap = new HashMap<>();
    protected String identityId;
    protected String token;
    private final String identityPoolId;
    private CognitoCachingCredentialsProvider listener;

    protected AWSAbstractCognitoDeveloperIdentityProvider(String accountId, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
    }

    public abstract String refresh();

    public abstract String getProviderName();

    public String getIdentityId() {
        return identityId;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLogins(Map<String, String> logins) {
        loginsMap.clear();
        loginsMap.putAll(logins);
    }

    /** Sets the identity id and token, and lets the caching provider keep the id. */
    protected void update(String identityId, String token) {
        this.identityId = identityId;
        this.token = token;
        if (listener != null) listener.identityChanged(identityId);
    }

    void setListener(CognitoCachingCredentialsProvider listener) {
        this.listener = listener;
    }
}
