package com.syvalia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.GenericJobIntentService;

import com.ralmeria.model.AppVersionData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalbebex.HubbleApplication;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.app.pojo.request.AppUpgradeDownloadRequest;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.AppForceUpgradeDetails;
import com.jalbebex.registration.Util;
import com.util.CommonUtil;

/**
 * Checks at most once per stored interval whether the installed BuildConfig.VERSION_NAME
 * must or may be upgraded. It broadcasts "broadcast_app_upgrade" with the text to show and whether
 * skipping is allowed.
 */
public class AppUpgradeService extends GenericJobIntentService {
    public static final String JOB_APP_UPGRADE_SERVICE =
            "com.AppUpgradeService.upgradeService";
    private static final String TAG = "AppUpgradeService";
    private static final String APP_UPGRADE_FILE_PATH =
            "Uno/Android/ForceAppUpgrade.json";
    /**
     * Used as the checks per day when the forced entry's frequency is not a number.
     */
    private static final int FORCE_UPGRADE_FREQUENCY = 3;       // 3 times per day
    private static final String FORCE_UPGRADE_CONSTANT = "YES";
    private static final int APP_UPGRADE_SERVICE_ID = 0x110;
    private DeviceManager mDeviceManager;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AppUpgradeService.class, APP_UPGRADE_SERVICE_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if(intent != null && intent.getAction()!=null) {
            if (JOB_APP_UPGRADE_SERVICE.compareToIgnoreCase(intent.getAction()) == 0) {

                long timeLastChecked = CommonUtil.getFeatureCheckTime(AppUpgradeService.this,
                        "app_upgrade_check_time");
                // 86400000 ms is 24 h, used until some result stores a new interval.
                long timeInterval = CommonUtil.getLongValue(AppUpgradeService.this,
                        "app_upgrade_check_frequency", 86400000L);

                // No network call is made if less than timeInterval ms have passed since the
                // stored check time.
                if ((System.currentTimeMillis() - timeLastChecked) < timeInterval) {
                    Log.d(TAG, "time interval not sufficient to check if app upgrade required");
                } else {
                    mDeviceManager = DeviceManager.getInstance(AppUpgradeService.this);
                    getAppUpgradeUrl();
                }
            }
        }
    }

    /**
     * handles the condition when the current app version not same as the one found in the json
     */
    private void handleOldAppVersion(AppVersionData.PreviousAppVersions ver) {
        // The forced path is taken only for exactly "YES", case-sensitive. Any other value,
        // including null, takes the optional path.
        if (FORCE_UPGRADE_CONSTANT.equals(ver.getForceupdate())) {
            Log.d(TAG, "current app version about to expire..force upgrade required");

            //store expiry time, as well as info string
            String strExpiry = ver.getExpire().replaceAll("\\.", "-");
            String[] arrExpireDetails = ver.getExpireInfo();
            // Dots in the expiry become dashes ("x.y.z" becomes "x-y-z"), and the result is
            // appended to the first info line. The getter returns the stored array, so this edits
            // it in place. The broadcast below therefore carries the amended line too. expireInfo
            // must have at least one entry.
            arrExpireDetails[0] = arrExpireDetails[0].concat(" " + strExpiry);

            //store the details in pref
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < arrExpireDetails.length; i++) {
                str.append(arrExpireDetails[i]);
                str.append("\n");
            }

            HubbleApplication.AppConfig.putString(
                    "upgrade_expire_info", str.toString());
            // Stays true until a later check takes the optional path, which resets it to false.
            HubbleApplication.AppConfig.putBoolean(
                    "upgrade_required", true);

            //send broadcast with relevant info
            Intent i = new Intent();
            i.setAction("broadcast_app_upgrade");

            Bundle bundle = new Bundle();
            bundle.putBoolean("upgrade_skip_option", false); //disable skip option
            bundle.putStringArray("upgrade_expire_info", ver.getExpireInfo()); //pass info to be displayed
            i.putExtras(bundle);

            sendBroadcast(i);

            //update time mechanism for next check
            CommonUtil.setFeatureCheckTime(AppUpgradeService.this, "app_upgrade_check_time",
                    System.currentTimeMillis());

            int freq;
            try {
                freq = Integer.valueOf(ver.getFrequency());
            } catch (NumberFormatException e) {
                freq = FORCE_UPGRADE_FREQUENCY;
                Log.d(TAG, e.getMessage());
            }

            // The interval is 24 / freq hours in integer division: freq 3 gives 8 h = 28800000 ms,
            // and freq 5 gives 4 h. freq 0 throws ArithmeticException. freq above 24 gives 0, so
            // every later run checks again. The int product is at most 86400000, which fits before
            // it widens to long.
            long freqDefault = (24 / freq) * 3600000;
            CommonUtil.setLongValue(AppUpgradeService.this, "app_upgrade_check_frequency", freqDefault);
        } else {
            //case when current app is installed version, but still an update is available
            Log.d(TAG, "current app version is not latest, but force upgrade not required");
            String[] arrExpireDetails = ver.getExpireInfo();

            //send broadcast with relevant info
            Intent i = new Intent();
            i.setAction("broadcast_app_upgrade");

            Bundle bundle = new Bundle();
            bundle.putBoolean("upgrade_skip_option", true); //allow skip option
            bundle.putStringArray("upgrade_expire_info", arrExpireDetails); //pass info to be displayed
            i.putExtras(bundle);

            sendBroadcast(i);

            //update time mechanism for next check
            CommonUtil.setFeatureCheckTime(AppUpgradeService.this, "app_upgrade_check_time",
                    System.currentTimeMillis());

            int freq;
            try {
                freq = Integer.valueOf(ver.getFrequency());
            } catch (NumberFormatException e) {
                // The optional path falls back to one check a day, 24 h.
                freq = 1;
                Log.d(TAG, e.getMessage());
            }

            long freqDefault = (24 / freq) * 3600000;
            CommonUtil.setLongValue(AppUpgradeService.this, "app_upgrade_check_frequency", freqDefault);

            HubbleApplication.AppConfig.putBoolean("upgrade_required", false);
        }
    }

    private void getAppUpgradeUrl() {
        String accessToken = HubbleApplication.AppConfig.getString(
                "string_PortalToken", "");
        AppUpgradeDownloadRequest appUpgradeDownloadRequest = new AppUpgradeDownloadRequest(accessToken);
        appUpgradeDownloadRequest.setPath(APP_UPGRADE_FILE_PATH);

        mDeviceManager.getAppUpgradeDownloadUrl(appUpgradeDownloadRequest, new Response.Listener<AppForceUpgradeDetails>() {
            @Override
            public void onResponse(AppForceUpgradeDetails appForceUpgradeDetails) {
                // A 200 status and a non-empty URL are both needed. Otherwise no check time is
                // stored, so the next run asks again.
                if (appForceUpgradeDetails != null && appForceUpgradeDetails.getStatus() == 200) {
                    String url = appForceUpgradeDetails.getForceUpgradeResponse().getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        getAppUpgradeDetails(url);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in getting the URL");
            }
        });
    }

    private void getAppUpgradeDetails(String url) {
        mDeviceManager.getAppUpgradeDetails(url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] bytes) {
                // Decoded with the platform default charset.
                String jsonString = new String(bytes);
                parseAppUpgradeJson(jsonString);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error in getting json");
            }
        });
    }

    private void parseAppUpgradeJson(String resultContent) {
        Gson gson = new Gson();
        AppVersionData appUpgradeData = null;

        try {
            appUpgradeData = gson.fromJson(resultContent,
                    AppVersionData.class);
            // toString runs inside the try, so a null field it touches makes this return as a
            // parse failure.
            Log.d(TAG, appUpgradeData.toString());
        } catch (Exception e) {
            Log.d(TAG, "Exception in parsing JSON string");
            return;
        }

        if (null == appUpgradeData) {
            return;
        }

        // versionComparison is 0 only when the two strings are equal.
        int versionComparison = BuildConfig.VERSION_NAME.compareTo(appUpgradeData.getCurrentAppversion().getVersion());

        // Upgrade handling needs both conditions: the server version must differ textually from
        // BuildConfig.VERSION_NAME, and Util.isThisVersionGreaterThan must return false for this pair.
        if(0 != versionComparison && !Util.isThisVersionGreaterThan(BuildConfig.VERSION_NAME,
                appUpgradeData.getCurrentAppversion().getVersion())) {
            //check if app installed version found in prev versions list in json
            AppVersionData.PreviousAppVersions previousAppVersions[] = appUpgradeData.getPreviousAppVersions();

            if (previousAppVersions != null) {
                for (AppVersionData.PreviousAppVersions ver : previousAppVersions) {
                    // The first entry whose version is exactly BuildConfig.VERSION_NAME decides the result. Every
                    // entry before that match needs a non-null version.
                    if (ver.getVersion().equals(BuildConfig.VERSION_NAME)) { //matched
                        handleOldAppVersion(ver);
                        return; //return from everything
                    }
                }
            }

            // The version is not listed. The update notes are joined with a space before the first
            // and commas after, so {"a","b","c"} gives "<details> a,b,c". update must have at
            // least one entry.
            Log.d(TAG, "current app version not found in the list..force upgrade required");
            String arr[] = appUpgradeData.getCurrentAppversion().getUpdate();
            String strLogs = getString(R.string.default_force_upgrade_details) + " " + arr[0];
            for (int i = 1; i < arr.length; i++) { //version info
                strLogs += "," + arr[i];
            }
            String[] arrInfo = new String[1];
            arrInfo[0] = getString(R.string.default_force_upgrade_msg) + "\n\n" + strLogs;

            //send broadcast with relevant info
            Intent i = new Intent();
            i.setAction("broadcast_app_upgrade");

            Bundle bundle = new Bundle();
            // The user may skip even in this case.
            bundle.putBoolean("upgrade_skip_option", true); //allow skip option
            bundle.putStringArray("upgrade_expire_info", arrInfo); //pass info to be displayed
            i.putExtras(bundle);

            sendBroadcast(i);

            // update time mechanism for next check
            CommonUtil.setFeatureCheckTime(AppUpgradeService.this, "app_upgrade_check_time",
                    System.currentTimeMillis());
            // A fixed 8 h recheck, the same as freq 3 on the forced path.
            long freqDefault = 28800000L;
            CommonUtil.setLongValue(AppUpgradeService.this, "app_upgrade_check_frequency", freqDefault);
        } else {
            // No check time is stored here, so the next run checks again at once.
            Log.d(TAG, "no need to upgrade the app");
        }
    }
}
