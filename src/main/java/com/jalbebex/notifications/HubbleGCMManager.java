/*
 * Keeps one shared instance that hands FCM registration and unregistration to
 * RegisterFCMIntentService and UnRegisterFCMIntentService by enqueueing work intents. It sends
 * arguments through extras named by the public key constants, which those services read back.
 */
package com.jalbebex.notifications;

import android.content.Context;
import android.content.Intent;

import com.jalbebex.framework.service.notification.AppInfo;

/**
 * Wrapper class for GCM
 */
public class HubbleGCMManager {
    public static final String APP_ID = "gcm_mananger_app_id";
    public static final String APP_INFO = "gcm_mananger_app_info";
    public static final String ACCESS_TOKEN = "gcm_mananger_access_token";

    private static HubbleGCMManager mHubbleGCMManager;

    private Context mContext;

    /**
     * The instance is created on the first call and keeps that caller's context. Contexts passed
     * in later calls are ignored.
     */
    public static HubbleGCMManager getInstance(Context context){
        if(mHubbleGCMManager == null){
            mHubbleGCMManager = new HubbleGCMManager(context);
        }
        return mHubbleGCMManager;
    }

    private HubbleGCMManager(Context context){
        mContext = context;
    }

    /**
     * All six values are packed into one AppInfo and sent as a single APP_INFO extra.
     */
    public void registerGCM(String apiKey, String appName, String uuid, String appVersion, String appUniqueID, String projectId){
        AppInfo appInfo = new AppInfo();
        appInfo.setAccessToken(apiKey);
        appInfo.setAppName(appName);
        appInfo.setDeviceUniqueId(uuid);
        appInfo.setAppVersion(appVersion);
        appInfo.setAppUniqueId(appUniqueID);
        appInfo.setProjectID(projectId);
        Intent intent = new Intent(mContext, RegisterFCMIntentService.class);
        intent.putExtra(APP_INFO,appInfo);
        RegisterFCMIntentService.enqueueWork(mContext, intent);
    }

    /**
     * The app id and the key travel as separate extras under APP_ID and ACCESS_TOKEN.
     */
    public void unregisterGCM(String apiKey, int appId) {
        Intent intent = new Intent(mContext,UnRegisterFCMIntentService.class);
        intent.putExtra(APP_ID,appId);
        intent.putExtra(ACCESS_TOKEN,apiKey);
        UnRegisterFCMIntentService.enqueueWork(mContext, intent);
    }
}
