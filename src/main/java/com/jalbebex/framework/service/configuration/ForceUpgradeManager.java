/*
 * Decides whether the installed app faces a forced upgrade and, if so, schedules repeating
 * reminders. registerForForceUpgrade starts the chain: a Volley GET returns details whose URL
 * points to a JSON file, that file is downloaded as bytes and parsed, and its Version is compared
 * with BuildConfig.VERSION_NAME. Only when the file's version is greater are Due_Date and
 * Application_name read and passed to enableForceUpgradeReminders, which spaces a
 * ReminderAlarmReceiver alarm by a third of the days left. All detail requests share the one
 * header map built in the constructor from the SDK configuration headers plus a JSON content type.
 */
package com.jalbebex.framework.service.configuration;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbebex.framework.networkinterface.volley.GsonRequest;
import com.jalbebex.framework.networkinterface.volley.InputStreamVolleyRequest;
import com.jalbebex.framework.networkinterface.volley.NetworkManager;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.app.pojo.response.AppForceUpgradeDetails;
import com.jalbebex.registration.Util;
import com.syvalia.BuildConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ForceUpgradeManager {
    private Context mContext = null;
    private AppVersionManager appVersionManager;
    private NetworkManager mNetworkManager = null;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private Map<String, String> mHeaders;
    private static final String TAG = "ForceUpgradeManager";
    public ForceUpgradeManager(Context context) {
        mContext = context;
        mNetworkManager = NetworkManager.getInstance(mContext);
        mHeaders = new HashMap<String, String>();
        // The SDK headers are copied once here, so later changes to the AppSDKConfiguration
        // headers do not reach this instance; a null map leaves only the content type.
        Map<String, String> map = AppSDKConfiguration.getInstance(mContext).getAppHttpHeader();
        if (map != null) {
            mHeaders.putAll(map);
        }
        mHeaders.put("Content-Type", "application/json; charset=UTF-8");
    }
    private void getAppForceUpgradeDetails(final String buildType,final String apiKey,
                                           final Response.Listener<AppForceUpgradeDetails> listener, final Response.ErrorListener errorListener) {


        // The two %s slots take the build type and then the API key; String.format runs only when
        // both are non-null.
        String url = Config.getApiServerUrl() + "/v1/apps/forced_upgrade_version?path=%s&api_key=%s";

        if (null != buildType && apiKey != null ) {
            url = String.format(Locale.US, url, buildType, apiKey);
        }
        // The shared map is reused for every details request, so any Content-Length entry is
        // removed before the GET is built.
        mHeaders.remove("Content-Length");
        GsonRequest <AppForceUpgradeDetails> request = new GsonRequest<AppForceUpgradeDetails>(url, AppForceUpgradeDetails.class, mHeaders, listener, errorListener);
        mNetworkManager.getRequestQueue().add(request);

    }
    private void downloadFile(final String downloadFileUrl,final Response.Listener<byte[]> listener, final Response.ErrorListener errorListener){
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET,
                downloadFileUrl, listener, errorListener, null);
        mNetworkManager.getRequestQueue().add(request);
    }
    private void getForceUpgradeDetails(String appType, String apiKey) {

        getAppForceUpgradeDetails(appType,apiKey,new Response.Listener<AppForceUpgradeDetails>() {
            @Override
            public void onResponse(AppForceUpgradeDetails response) {
                // A missing body or missing nested response ends the chain with only a log line,
                // so no file is downloaded.
                if (response == null || response.getForceUpgradeResponse() == null) {
                    Log.d(TAG, "Response is null");
                    return;
                }
                String downloadFileUrl = response.getForceUpgradeResponse().getUrl();
                downloadFile(downloadFileUrl, new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // The bytes are decoded with the platform default charset and the parse
                        // result is cast to JsonObject, so the file must hold a JSON object with
                        // Version, Due_Date and Application_name as strings.
                        String fileString = new String(response);
                        JsonParser jsonParser = new JsonParser();
                        JsonObject forceUpgradeJsonObject = (JsonObject) jsonParser.parse(fileString);
                        final String VERSION = "Version";
                        final String DUE_DATE = "Due_Date";
                        final String APPLICATION_NAME = "Application_name";
                        // Reminders are set only while the installed version is older than the
                        // file's version.
                        if (!Util.isThisVersionGreaterThan(forceUpgradeJsonObject.get(VERSION).getAsString(), BuildConfig.VERSION_NAME)) {
                            return;
                        }
                        String dueDate = forceUpgradeJsonObject.get(DUE_DATE).getAsString();
                        String applicationName = forceUpgradeJsonObject.get(APPLICATION_NAME).getAsString();
                        enableForceUpgradeReminders(dueDate, applicationName);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Download failures are only logged, and no reminders are set.
                        Log.d(TAG, String.valueOf(error.getMessage()));
                        error.printStackTrace();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, String.valueOf(error.getMessage()));
                error.printStackTrace();
            }
        });
    }
    public boolean enableForceUpgradeReminders(String dueDate, String applicationName) {
        try {
            // Parses a dd-MM-yyyy due date to midnight of that day in the default time zone,
            // matching the midnight of today built below, so the difference is a whole number of
            // days apart from daylight-saving shifts.
            Date dateOfUpgrade = simpleDateFormat.parse(dueDate);
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long currentTimeInMillis = calendar.getTimeInMillis();
            long upgradeTimeInMillis = dateOfUpgrade.getTime();
            long diff = upgradeTimeInMillis - currentTimeInMillis;
            // A due date already past returns false with no alarm; a due date of today gives diff
            // 0 and still goes on to set one.
            if (diff < 0) {
                return false;
            }
            // Integer division by 86,400,000 ms per day truncates; for a due date 10 days ahead
            // remainingNumberOfDays is 10 and intervalTimeInDays is 10 / 3 = 3, so the alarm
            // starts now and repeats about every 3 days.
            int remainingNumberOfDays = (int) (diff / (1000 * 60 * 60 * 24));
            int intervalTimeInDays = remainingNumberOfDays / 3;
            ReminderAlarmReceiver alarm = new ReminderAlarmReceiver();
            alarm.setAlarm(mContext, intervalTimeInDays, System.currentTimeMillis());
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
    public void registerForForceUpgrade(final String buildType, final String forcedUpgradeVersion) {
        // Fetches once straight away, then again if the version check reports an update, so the
        // details can be requested twice; either fetch sets reminders only for a newer version.
        getForceUpgradeDetails(buildType, forcedUpgradeVersion);
        // A new AppVersionManager is stored in the field on each registration, replacing any
        // previous one, and its checkForUpdate result arrives later through onVersionCheck.
        appVersionManager = new AppVersionManager(mContext);
        appVersionManager.checkForUpdate(true, new AppVersionManager.IAppVersionUpdate() {
            @Override
            public void onVersionCheck(boolean isAvailable) {
                if (isAvailable) {
                    Log.d(TAG, "Update is available..checking for force upgrade version");
                    getForceUpgradeDetails(buildType, forcedUpgradeVersion);
                } else {
                    Log.d(TAG, "Update is not available..not checking for force upgrade version");
                }
            }
        });
    }
}
