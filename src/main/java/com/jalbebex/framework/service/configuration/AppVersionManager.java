/*
 * Reads the installed version name from the package manager, then makes two chained asynchronous
 * calls through DeviceManager. The first turns the upgrade file's path into a download URL, and
 * the second fetches that file, which Gson parses into AppVersionData. The callback gets true only
 * when the file's current version is greater than the installed one. Each failure along the way
 * reports false instead.
 */
package com.jalbebex.framework.service.configuration;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.AppUpgradeDownloadRequest;
import com.jalbebex.registration.Util;
import com.ralmeria.model.AppVersionData;

/**
 * Asks the server's app upgrade file (the same one AppUpgradeService reads) whether a newer app
 * version than the installed one is out.
 */
public class AppVersionManager {
    /**
     * Set as the request's path, so the download URL returned is for this file.
     */
    private static final String APP_UPGRADE_FILE_PATH = "Uno/Android/ForceAppUpgrade.json";

    public interface IAppVersionUpdate {
        void onVersionCheck(boolean isAvailable);
    }

    private final Context mContext;

    public AppVersionManager(Context context) {
        mContext = context;
    }

    /** Reports false when the check cannot be made. */
    public void checkForUpdate(boolean fromServer, final IAppVersionUpdate callback) {
        final String installed;
        try {
            // A NameNotFoundException ends the check with false before any network call is made.
            installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            callback.onVersionCheck(false);
            return;
        }
        AppUpgradeDownloadRequest request = new AppUpgradeDownloadRequest(
                HubbleApplication.AppConfig.getString("string_PortalToken", ""));
        request.setPath(APP_UPGRADE_FILE_PATH);
        final DeviceManager deviceManager = DeviceManager.getInstance(mContext);
        deviceManager.getAppUpgradeDownloadUrl(request, details -> {
            // A missing details object, upgrade response or URL leaves nothing to download, so the
            // check ends with false.
            if (details == null || details.getForceUpgradeResponse() == null
                    || details.getForceUpgradeResponse().getUrl() == null) {
                callback.onVersionCheck(false);
                return;
            }
            deviceManager.getAppUpgradeDetails(details.getForceUpgradeResponse().getUrl(), bytes -> {
                try {
                    // The bytes are decoded as UTF-8 before parsing. A parse failure, an
                    // unsupported encoding or a null currentAppversion all land in the catch and
                    // report false.
                    AppVersionData data = new Gson().fromJson(new String(bytes, "UTF-8"), AppVersionData.class);
                    String latest = data.getCurrentAppversion().getVersion();
                    callback.onVersionCheck(Util.isThisVersionGreaterThan(latest, installed));
                } catch (Exception e) {
                    callback.onVersionCheck(false);
                }
            }, error -> callback.onVersionCheck(false));
        }, error -> callback.onVersionCheck(false));
    }
}
