package com.jalbebex.framework.common;

import com.jalbebex.HubbleApplication;
import com.syvalia.BuildConfig;

/**
 * The logged-in session as the account calls send it: the tenant and application the app
 * identifies as (as in its bootstrap request), the token type and the tokens kept in AppConfig.
 */
public class SessionInfoManager {
    private static final String AUTH_TOKEN_TYPE = "Bearer";
    private static SessionInfoManager sInstance;

    public static synchronized SessionInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionInfoManager();
        }
        return sInstance;
    }

    public String getAuthTenant() {
        return BuildConfig.FLAVOR;
    }

    public String getApplicationID() {
        return BuildConfig.APPLICATION_ID;
    }

    public String getauthTokenType() {
        return AUTH_TOKEN_TYPE;
    }

    public String getAuthToken() {
        return HubbleApplication.AppConfig.getString("string_PortalToken", null);
    }

    public String getRefreshToken() {
        return HubbleApplication.AppConfig.getString("string_RefreshToken", null);
    }
}
