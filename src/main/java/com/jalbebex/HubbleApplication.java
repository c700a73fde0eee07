package com.jalbebex;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;

import com.google.gson.Gson;
import com.syvalia.BuildConfig;

import base.hubble.Api;
import base.hubble.meapi.PublicDefines;
import com.jalbebex.framework.service.p2p.P2pManager;
import com.jalbebex.analytics.CRMEventManager;
import com.jalbebex.devcomm.ISettings;
import com.jalbebex.analytics.HubbleAnalyticsManager;
import com.jalbebex.framework.gdpr.di.GDPRDaggerComponent;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.notifications.NotificationReceiver;
import com.jalbebex.framework.service.cloudclient.bootstrap.pojo.response.BootStrapURLResponse;
import com.jalbebex.registration.Util;
import com.jalbebex.util.AppSharedPrefUtil;
import com.syvalia.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Locale;

/**
 * The app's Application: holds the app-wide context and settings, and points the cloud client at
 * the API server that the bootstrap response names.
 */
public class HubbleApplication extends Application implements Configuration.Provider, ISettings {

    /** The running application; set first thing in onCreate. */
    public static HubbleApplication AppContext;
    /** The app's settings store. */
    public static SecureConfig AppConfig;

    private static final String APP_FOLDER = "Hubble";

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext = this;
        AppConfig = SecureConfig.getInstance(this);
        configureServer();
        P2pManager.init(this);
        CRMEventManager.getInstance().initialize(this);
        GDPRDaggerComponent.getInstance().initialize();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The baby trackers' reminders (feeding, growth, sleep) post on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "baby_tracker_hubble_id", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        IntentFilter pushFilter = new IntentFilter("UpdateMarketingConsent");
        pushFilter.addAction("registrationFailed");
        pushFilter.addAction("registrationComplete");
        pushFilter.addAction("bootstrap_notify_receiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(new NotificationReceiver(), pushFilter);
    }

    /**
     * Takes the API server from the cached bootstrap response, or fetches the bootstrap from the
     * stored bootstrap URL (the launch screen's setting), else from the default one.
     */
    private void configureServer() {
        String cached = AppSharedPrefUtil.getInstance().getString("bootstrap_url_response", null);
        if (cached != null) {
            BootStrapURLResponse response = new Gson().fromJson(cached, BootStrapURLResponse.class);
            if (response != null && !TextUtils.isEmpty(response.getApiURL())) {
                configureBootStrapURL(response.getApiURL());
                PublicDefines.setUploadURL(response.getUploadURL());
                return;
            }
        }
        Util.getBootStrapURL(this, AppConfig.getString("string_BootStrap_ServerUrl", getString(R.string.bootstrap_url)));
    }

    /** Points the cloud clients (the Volley managers, the old requests and Api) at the given API server. */
    public void configureBootStrapURL(String apiUrl) {
        if (!TextUtils.isEmpty(apiUrl)) {
            Config.setApiServerUrl(apiUrl);
            PublicDefines.setServerURL(apiUrl);
            Api.init(this, apiUrl, getString(R.string.user_agent), BuildConfig.FLAVOR, getPackageName(), null);
        }
    }

    public static HubbleAnalyticsManager getAnalyticsManager() {
        return HubbleAnalyticsManager.getInstance(AppContext);
    }

    /** The language the app shows: the one chosen in the app, else the device's. */
    public String getCurrentLanguageCode() {
        return AppConfig.getString("app_language_code", Locale.getDefault().getLanguage());
    }

    /** The app's own folder for logs, snapshots and clips; made on first use. */
    public static File getAppFolder() {
        File base = AppContext.getExternalFilesDir(null);
        File folder = new File(base != null ? base : AppContext.getFilesDir(), APP_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static String getHubbleLogoPath() {
        return getAppFolder() + File.separator + "hubble-logo.png";
    }

    public static String getVideoHubbleLogoPath() {
        return getAppFolder() + File.separator + "hubble-video-logo.png";
    }

    /** WorkManager starts on first use with this configuration (the timer notifications). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /** Each camera's P2P identifier, kept for the local TLS link (DeviceSingleton). */
    @Override
    public org.json.JSONObject getCachedP2PIdentifier(String regId) {
        String kept = getSharedPreferences("p2p_identifiers", MODE_PRIVATE).getString(regId, null);
        try {
            return kept == null ? null : new org.json.JSONObject(kept);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    @Override
    public void cacheP2PIdentifier(String regId, String p2pKey, String p2pId) {
        try {
            String identifier = new org.json.JSONObject().put("p2pKey", p2pKey).put("p2pId", p2pId).toString();
            getSharedPreferences("p2p_identifiers", MODE_PRIVATE).edit().putString(regId, identifier).apply();
        } catch (org.json.JSONException e) {
            // both are plain strings
        }
    }
}
