/*
 * Holds one process-wide set of SDK settings: the default HTTP headers that network code reads,
 * two flags for API token refresh and email verification, and a package name and access token.
 * getInstance builds the single instance lazily on its first call and keeps the application
 * context it was given. resetConfigurationHeader later hands that context to each manager
 * singleton it resets. The header map is rebuilt on every setConfigurationHeader call and set to
 * null on reset, so readers such as ForceUpgradeManager see only what was set before they copied
 * it.
 */
package com.jalbebex.framework.service.configuration;

import android.content.Context;
import android.text.TextUtils;

import com.jalbebex.framework.networkinterface.app.AppManager;
import com.jalbebex.framework.networkinterface.currency.CurrencyManager;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.networkinterface.job.JobManager;
import com.jalbebex.framework.networkinterface.profile.ProfileManager;
import com.jalbebex.framework.networkinterface.subscription.SubscriptionManager;
import com.jalbebex.framework.networkinterface.user.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class AppSDKConfiguration {
    private boolean isEmailVerificationRequired = false;
    private boolean isAPIKeyRefreshRequired = false;
    private Map<String, String> mHeaders = null;
    private static AppSDKConfiguration mInstance = null;
    private Context mContext = null;
    private String accessToken;
    private String packageName;
    /**
     * sets the default header
     */
    public void setConfigurationHeader(String partnerId, String appVersion, String appBuild) {
        // A fresh map replaces any earlier one, so headers from a previous call are dropped; with
        // appVersion "2.1" and appBuild "45" the id header is "2.1:45", and it is left out if
        // either is null.
        mHeaders = new HashMap<String, String>();
        mHeaders.put("X-Application-Platform", "android");
        if (partnerId != null) {
            mHeaders.put("X-Auth-Tenant", partnerId);
        }
        if (appVersion != null && appBuild != null) {
            mHeaders.put("X-Application-Id", appVersion + ":" + appBuild);
        }
    }

    /**
     * sets the default header
     */
    public void setConfigurationHeader(String partnerId, String appVersion, String appBuild, String userAgent) {
        mHeaders = new HashMap<String, String>();
        mHeaders.put("X-Application-Platform", "android");
        if (partnerId != null) {
            mHeaders.put("X-Auth-Tenant", partnerId);
        }
        if (appVersion != null && appBuild != null) {
            mHeaders.put("X-Application-Id", appVersion + ":" + appBuild);
        }
        // TextUtils.isEmpty is true for both null and "", so neither adds a User-Agent entry.
        if (!TextUtils.isEmpty(userAgent)) {
            mHeaders.put("User-Agent",
                    userAgent);
        }
    }
    public void resetConfigurationHeader() {
        // Clears the headers, then resets each manager singleton through the context captured by
        // the first getInstance call.
        mHeaders = null;
        AppManager.getInstance(mContext).resetInstance();
        CurrencyManager.getInstance(mContext).resetInstance();
        DeviceManager.getInstance(mContext).resetInstance();
        JobManager.getInstance(mContext).resetInstance();
        ProfileManager.getInstance(mContext).resetInstance();
        SubscriptionManager.getInstance(mContext).resetInstance();
        AccountManager.getInstance(mContext).resetInstance();
    }

    /**
     * Gets the configured header
     *
     * @return mHeaders
     */
    public Map<String, String> getAppHttpHeader() {
        // Returns the live map rather than a copy, and null before any setConfigurationHeader call
        // or after a reset.
        return mHeaders;
    }

    private AppSDKConfiguration(Context context) {
        mContext = context.getApplicationContext();
    }

    private AppSDKConfiguration() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context argument
     * is used only on that first call and ignored afterwards.
     */
    public synchronized static AppSDKConfiguration getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppSDKConfiguration(context);
        }
        return mInstance;
    }
    public void setAPITokenRefresh(boolean val)
    {
        isAPIKeyRefreshRequired = val;
    }
    public boolean getAPITokenRefresh(){
        return isAPIKeyRefreshRequired;
    }
    public void setEmailVerificationRequired(boolean val)
    {
        isEmailVerificationRequired = val;
    }
    public boolean getEmailVerificationStatus(){
        return isEmailVerificationRequired;
    }
    public void configureBuildModules() {
    }
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
