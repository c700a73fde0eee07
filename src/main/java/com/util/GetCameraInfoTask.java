/*
 * Refreshes a camera's dashboard readings (shower-head parameters, temperature, humidity, SD-card
 * space, battery mode and level) by publishing one cloud command per reading through
 * DeviceManager.publishCommandRequest and handling each reply in its own listener.
 * fetchDashboardCameraInfo decides which queries to send, and each query* method checks a
 * per-device fetch timestamp through isRefreshInfoNeeded before sending. Replies are parsed with
 * CommonUtil.parseResponseBody, cached in the "app_config" SharedPreferences or in
 * HubbleApplication.AppConfig, and then refreshView posts a message to the caller's Handler. The
 * text, temperature and humidity fields are shared by every callback of one task instance, so each
 * reply overwrites what the previous one left.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.devcomm.Device;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.framework.service.device.DeviceManagerService;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Takes no parameters and returns no result; the task's output is the preference writes and
 * Handler messages made from the request callbacks.
 */
public class GetCameraInfoTask extends AsyncTask<Void, Void, Void>{

    String TAG = "GetCameraInfoTask";
    /**
     * The activity and the handler are held through WeakReference so the task does not keep them
     * reachable; each use checks get() for null first.
     */
    private WeakReference<Activity> mActivity;
    private Device mDevice;
    private boolean isLocal = false;

    private WeakReference<Handler> mRefreshViewHandler;

    /**
     * The last parsed temperature in Celsius and the last humidity value, kept as fields because
     * the anonymous listeners assign them; both stay 0 until a reply is parsed.
     */
    float currentTemperatureInC = 0;
    /**
     * Display text from the latest temperature or humidity reply, split into a number (mainText)
     * and a unit (subText). Temperature, humidity and storage replies all write these same two
     * fields.
     */
    String mainText = null;
    String subText = null;
    float currentHumidity = 0;

    private DeviceManager mDeviceManager;
    private SecureConfig mSettings;
    private String mRegId;
    private SharedPreferences mSharedPreferences;
    /**
     * When true, queryShowerHeadParams sends its request even inside its 2-minute interval; the
     * first such request clears the flag, so later calls on this instance are not forced.
     */
    private boolean mIsForceRefresh = false;
    /**
     * 4 * 60 * 1000 = 240,000 ms, i.e. 4 minutes; the minimum gap between fetches of temperature,
     * humidity, SD-card space and battery level.
     */
    private static final int DEFAULT_FETCH_TIME = 4 * 60 * 1000;

    /**
     * device and its profile must be non-null and activity must be live at construction, because
     * the profile's registration id and the activity's preferences are read here without null
     * checks.
     */
    public GetCameraInfoTask(Device device, Activity activity, Handler handler, boolean isForceRefresh) {
        mDevice = device;
        mActivity = new WeakReference<>(activity);
        mDeviceManager = DeviceManager.getInstance(activity);
        mRefreshViewHandler = new WeakReference<>(handler);
        mIsForceRefresh = isForceRefresh;
        mSettings = HubbleApplication.AppConfig;
        mRegId = device.getProfile().getRegistrationId();
        // Every cached reading goes into this private "app_config" preference file, which
        // fetchDashboardCameraInfo also reads to decide whether battery mode and SD-card space are
        // stale.
        mSharedPreferences = mActivity.get().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(Void... params) {

        // An unavailable device gets no queries at all; fetchDashboardCameraInfo checks
        // availability again on its own, since it is public and can be called without the task.
        if(!mDevice.getProfile().isAvailable())
            return null;

            fetchDashboardCameraInfo(mDevice);

        return null;
    }


    /**
     * Chooses which readings to request for one device and starts those requests; it returns
     * before any reply is handled, because results arrive only through the listener callbacks.
     */
    public void fetchDashboardCameraInfo(final Device selectedDevice) {
        Log.i(TAG, "Called fetchDashboardCameraInfo");

        // The activity is needed for settings flags, preferences and DeviceManager lookups, so the
        // whole refresh is skipped once it has been collected.
        if (mActivity == null || mActivity.get() == null) {
            return;
        }

        if(selectedDevice == null)
            return;

        // Because && binds tighter than ||, this returns when the profile has a non-empty parent
        // id, or when the registration id starts with "070", whatever the parent id is.
        if (selectedDevice.getProfile().getParentId() != null && !selectedDevice.getProfile().getParentId().equals    ("") || selectedDevice.getProfile().registrationId.startsWith("070")) {
            return;
        }
        // Holds the task's monitor while flags are set and requests are started, so two threads
        // calling this on the same instance do not interleave; replies handled later run outside
        // this lock.
        synchronized (this) {
            Log.i(TAG, "fetchDashboardCameraInfo for " + selectedDevice.getProfile().getName());
            // The key is the registration id, "-", then FETCH_SETTINGS. When SHOULD_READ_SETTINGS
            // is set the flag is written true unconditionally; otherwise it is written true only
            // when CommonUtil.checkSettings returns false for that key.
            if (SettingsPrefUtils.SHOULD_READ_SETTINGS) {
                Log.i("TAG", "Fetching settings");
                CommonUtil.setSettingInfo(mActivity.get(), selectedDevice.getProfile()
                        .getRegistrationId() + "-" + SettingsPrefUtils.FETCH_SETTINGS, true);
            } else {
                if (!CommonUtil.checkSettings(mActivity.get(), selectedDevice.getProfile()
                        .getRegistrationId() + "-" + SettingsPrefUtils.FETCH_SETTINGS)) {

                    Log.i("TAG", "NEW camera Fetching settings");
                    CommonUtil.setSettingInfo(mActivity.get(), selectedDevice.getProfile()
                            .getRegistrationId() + "-" + SettingsPrefUtils.FETCH_SETTINGS, true);

                }
            }

            // Both the non-Orbit queries and the standby block below sit inside this availability
            // check.
            if (selectedDevice.getProfile().isAvailable()) {
                // Only models for which PublicDefine.isOrbitModel is false take this block of
                // shower-head, temperature, humidity, storage and battery queries; each query
                // still applies its own interval check.
                if(!PublicDefine.isOrbitModel(selectedDevice.getProfile().getModelId())) {

                    if(selectedDevice.getProfile().isShowerHeadSupported()) {
                        queryShowerHeadParams(selectedDevice);
                    }
                if (selectedDevice.getProfile().doesHaveTemperature()) {
                    Log.i("TAG", "queryTemperature called for " + selectedDevice.getProfile().getName());
                    queryTemperature(selectedDevice);
                }

                if (selectedDevice.getProfile().doesHaveHumidity()) {
                    queryHumidity(selectedDevice);
                }

                // SD-card space is requested only for profiles that report SD-card access;
                // queryStorage then picks the command by standby support and firmware version.
                if (selectedDevice.getProfile().doesSupportSDCardAccess()) {
                    if(selectedDevice.getProfile().isAvailable()) {
                        queryStorage(selectedDevice);
                    }
                }

                    // For a non-Orbit battery device this asks for mode every time;
                    // queryBatteryMode itself has no interval check, only the follow-up
                    // queryBatteryValue does.
                    if (selectedDevice.getProfile().isDeviceBatteryOperated()) {
                        queryBatteryMode(selectedDevice);
                    }
                }



                // Applies to any available standby-capable model, Orbit or not, so a non-Orbit
                // battery device with standby can have queryBatteryMode started twice in one pass.
                if (selectedDevice.getProfile().isStandBySupported() && selectedDevice.getProfile().isAvailable()) {
                    // No cached mode under this key means it was never fetched or was removed by a
                    // failed or mismatched reply in queryBatteryMode, so it is requested again.
                    if (!mSharedPreferences.contains(PublicDefine.getSharedPrefKey(selectedDevice.getProfile().getRegistrationId(), "get_device_mode"))) {
                        queryBatteryMode(selectedDevice);
                    } else {
                        String temp = mSharedPreferences.getString(PublicDefine.getSharedPrefKey(selectedDevice.getProfile().getRegistrationId(), "get_device_mode"), null);
                        if (temp != null) {
                            Pair<Long,String> val = PublicDefine.getSharedPrefValue(temp);
                            // The cached string holds a Long stamp plus the value; 210000L ms is
                            // 3.5 minutes, and the query is repeated once PublicDefine.isExpire
                            // reports that stamp expired. A null parse result leaves the cache as
                            // is.
                            if (val != null && PublicDefine.isExpire(val.first, 210000L)) {
                                queryBatteryMode(selectedDevice);
                            }
                        }
                    }

                    // Same rule as the mode cache above, applied to SD-card space for standby
                    // devices, with the same 3.5-minute expiry.
                    if (selectedDevice.getProfile().doesSupportSDCardAccess()) {
                        if (!mSharedPreferences.contains(PublicDefine.getSharedPrefKey(selectedDevice.getProfile().getRegistrationId(), "sd_card_free"))) {
                            queryStorage(selectedDevice);
                        } else {
                            String temp = mSharedPreferences.getString(PublicDefine.getSharedPrefKey(selectedDevice.getProfile().getRegistrationId(), "sd_card_free"), null);
                            if (temp != null) {
                                Pair<Long,String> val = PublicDefine.getSharedPrefValue(temp);
                                if (val!=null && PublicDefine.isExpire(val.first, 210000L)) {
                                    queryStorage(selectedDevice);
                                }
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Requests the camera temperature, then formats it for display in the user's unit, caches both
     * the rounded Celsius value and the display string, and notifies the view.
     */
    private void queryTemperature(final Device selectedDevice) {

        if(mActivity == null||mActivity.get() == null) {
            return;
        }
        // Skips the request when a temperature was fetched within the last 4 minutes; the stamp is
        // written only after a reply that names the command.
        if(!isRefreshInfoNeeded(selectedDevice, SettingsPrefUtils.FETCH_CAMERA_TEMP_TIME, DEFAULT_FETCH_TIME))
            return;

            DeviceManager mDeviceManager = DeviceManager.getInstance(mActivity.get().getApplicationContext());

            SecureConfig mConfig = HubbleApplication.AppConfig;

            String mPortalToken = mConfig.getString("string_PortalToken", null);
            String deviceId = selectedDevice.getProfile().getRegistrationId();
            String command = "value_temperature";
            Log.i(TAG, "SERVER REQUEST : " + selectedDevice.getProfile().getRegistrationId());
            // The portal token is read from AppConfig at call time and may be null if none is
            // stored; it is passed to PublishCommand as is, with null as the final argument.
            PublishCommand temperatureRequest = new PublishCommand(mPortalToken,
                    deviceId, command, null);
            mDeviceManager.publishCommandRequest(temperatureRequest, new com.android.volley.Response
                    .Listener<JobStatusResponse>() {

                @Override
                public void onResponse(JobStatusResponse response) {
                    // Assumes the response, its data and its output are all non-null; only the
                    // message string itself is null-checked.
                    String message = response.getData().getOutput().getResponseMessage();
                    Log.i(TAG, "SERVER RESP : " + selectedDevice.getProfile().getName() + "  : " + message);
                    // A reply counts only if its text contains the command name; anything else
                    // falls to the else branch, which shows "0".
                    if(message != null && message.contains("value_temperature")) {
                        try {
                            // The parsed value may be a Float, a numeric String or an Integer; any
                            // other type, or a String that fails to parse, leaves
                            // currentTemperatureInC at its previous value (0 on a new task).
                            Pair<String, Object> pair = CommonUtil.parseResponseBody(message);
                            if(pair!= null && pair.second instanceof Float) {
                                currentTemperatureInC = (float) pair.second;
                            } else if(pair!=null && pair.second instanceof String) {
                                try {
                                    currentTemperatureInC = Float.valueOf((String)pair.second);
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, e.getMessage());
                                }

                            } else if(pair!= null && pair.second instanceof  Integer) {
                                currentTemperatureInC = (Integer)pair.second;
                            }
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                            e.printStackTrace();
                        }

                        // 1 means Celsius
                        if(HubbleApplication.AppConfig.getInt("int_tempUnit", 1) == 1) {
                            // Example: a reply value of 23.6 in Celsius mode gives mainText "24"
                            // and subText U+2103 (degree Celsius sign); Fahrenheit mode rounds the
                            // CommonUtil.convertCtoF result and uses U+2109 instead.
                            mainText = "" + Math.round(currentTemperatureInC);
                            subText = "\u2103";
                        } else {
                            mainText = "" + Math.round(CommonUtil.convertCtoF(currentTemperatureInC));
                            subText = "\u2109";
                        }
                        // The rounded Celsius integer is cached separately from the formatted
                        // string, so the error listener can rebuild the text in whichever unit is
                        // set at that moment.
                        mSharedPreferences.edit().putInt(selectedDevice.getProfile().getRegistrationId() +
                                "camera_temperature", Math.round(currentTemperatureInC)).apply();
                        mSharedPreferences.edit().putString(selectedDevice.getProfile().getRegistrationId() + "temp", mainText + subText).apply();
                        if(mActivity!=null && mActivity.get() != null) {
                            // Stamping here, only after a matching reply, is what starts the
                            // 4-minute window checked at the top of this method.
                            CommonUtil.setLongValue(mActivity.get(), selectedDevice.getProfile()
                                            .getRegistrationId() + "-" + SettingsPrefUtils.FETCH_CAMERA_TEMP_TIME,
                                    System.currentTimeMillis());
                        }
                    } else {
                        // A reply without the command name is shown as "0" and leaves the fetch
                        // stamp untouched, so the interval check is not reset by it.
                        subText = "0";
                        mainText = "0";
                            Log.i(TAG, "ERROR PARSED TEMP for : " + selectedDevice.getProfile().getRegistrationId() + " : " +
                                    mainText + subText);
                    }
                    // Posted after both matching and non-matching replies.
                    refreshView();
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if(error != null && error.networkResponse != null){
                        Log.d(TAG, error.networkResponse.toString());
                        Log.d(TAG, "Error Message :- " + new String(error.networkResponse.data));
                    }

                        Log.i(TAG, "ERROR PARSED TEMP for : " + selectedDevice.getProfile().getRegistrationId() + " : " +
                            mainText + subText);

                    // -100 is the default when no temperature was ever cached for this device;
                    // only a cached value is used to rebuild the display string.
                    int temperature = mSharedPreferences.getInt(selectedDevice.getProfile()
                            .getRegistrationId()
                            + "camera_temperature", -100);

                    if(temperature != -100) {
                        // 1 means Celsius
                        if(HubbleApplication.AppConfig.getInt("int_tempUnit", 1) == 1) {
                            mainText = "" + Math.round(temperature);
                            subText = "\u2103";
                        } else {
                            mainText = "" + Math.round(CommonUtil.convertCtoF(temperature));
                            subText = "\u2109";
                        }

                        mSharedPreferences.edit().putString(selectedDevice.getProfile().getRegistrationId() + "temp",
                                mainText + subText).apply();
                    }

                }
            });
    }

    /**
     * Returns true when no fetch time is stored (0), or when more than intervalMillis ms have passed
     * since it. Returns false inside the interval, or when the activity is gone. With intervalMillis
     * = 240000 and a stamp at 1,000,000: now 1,200,000 gives false and now 1,250,000 gives true.
     * Exactly intervalMillis ms elapsed still counts as fresh.
     */
    private boolean isRefreshInfoNeeded(Device device, String
            key, int intervalMillis) {
        // Without a live activity the stamp cannot be read, so the caller is told not to fetch.
        if(mActivity == null ||mActivity.get() == null)
            return false;
        // The stamp is read from the key registration id + "-" + key, the same key each query's
        // listener writes with CommonUtil.setLongValue.
        Long timeToFetch = (long) 0;
        timeToFetch = CommonUtil.getLongValue(mActivity.get(),
                device.getProfile().getRegistrationId() +
                        "-" + key, 0L);
        Long currentTime = System.currentTimeMillis();
        // The comparison is strict: at exactly intervalMillis ms after the stamp this branch is
        // not taken and the next check returns false.
        if (timeToFetch > 0 && currentTime - timeToFetch > intervalMillis) {
            Log.i(TAG, "Fecth the latest value for " + device.getProfile().getName() +
                    " KEY TO FETCH " + key);
            return true;
        }
        if (timeToFetch > 0) {
            Log.i(TAG, "Do notFecth the latest value for " + device.getProfile().getName
                    () + " KEY TO FETCH " + key);
            return false;
        }
        // Reached only when the stamp is 0 or negative, which is treated as never fetched.
        return true;
    }


    /**
     * Requests relative humidity and caches the rounded number as display text; the flow matches
     * queryTemperature but without unit conversion.
     */
    private void queryHumidity(final Device selectedDevice) {

        if(mActivity == null ||mActivity.get() == null)
            return;
        if(!isRefreshInfoNeeded(selectedDevice, SettingsPrefUtils.FETCH_CAMERA_HUMIDITY_TIME, DEFAULT_FETCH_TIME))
            return;

        DeviceManagerService.getInstance(mActivity.get().getApplicationContext());

        SecureConfig mConfig = HubbleApplication.AppConfig;

        String mPortalToken = mConfig.getString("string_PortalToken", null);
        String deviceId = selectedDevice.getProfile().getRegistrationId();
        String command = "get_humidity";

        PublishCommand humidityRequest = new PublishCommand(mPortalToken,
                deviceId, command, null);

        // Sends through the DeviceManager stored by the constructor; the DeviceManagerService
        // instance obtained above is not kept.
        mDeviceManager.publishCommandRequest(humidityRequest, new com.android.volley.Response
                .Listener<JobStatusResponse>() {

            @Override
            public void onResponse(JobStatusResponse response) {
                String message = response.getData().getOutput().getResponseMessage();
                Log.i(TAG, "HUMIDITY SERVER RESP : " + message);
                // A reply counts only when its text contains "get_humidity"; unparseable Strings
                // are swallowed silently and keep the previous humidity value.
                if(message != null && message.contains("get_humidity")) {
                    try {
                        Pair<String, Object> pair = CommonUtil.parseResponseBody(message);
                        if(pair!= null && pair.second instanceof Float) {
                            currentHumidity = (float) pair.second;
                        } else if(pair!=null && pair.second instanceof String) {
                            try {
                                currentHumidity = Float.valueOf((String)pair.second);
                            } catch (NumberFormatException e) {}

                        } else if(pair!= null && pair.second instanceof  Integer) {
                            try {
                                currentHumidity = Float.valueOf(((Integer)pair.second).intValue());
                            } catch (NumberFormatException e) {}
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }


                    // Humidity has no unit, so subText is cleared. Example: a value of 47.5 gives
                    // Math.round 48 and mainText "48".
                    subText = null;
                    mainText = null;
                    mainText = "" + Math.round(currentHumidity);
                    // Cached under the registration id followed by "humidity", with no separator.
                    mSharedPreferences.edit().putString(selectedDevice.getProfile().getRegistrationId() +
                            "humidity", mainText).apply();
                    Log.i(TAG, "HUMIDITY PARSED HUMIDITY for : " + selectedDevice.getProfile().getRegistrationId() + " : " +
                            mainText);
                    if(mActivity != null && mActivity.get() != null) {
                        CommonUtil.setLongValue(mActivity.get(), selectedDevice.getProfile()
                                        .getRegistrationId() + "-" + SettingsPrefUtils.FETCH_CAMERA_HUMIDITY_TIME,
                                System.currentTimeMillis());
                    }
                } else {
                    // As with temperature, a non-matching reply shows "0" and does not stamp the
                    // fetch time.
                    subText = "0";
                    mainText = "0";
                    Log.i(TAG, "ERROR PARSED HUMIDITY for : " + selectedDevice.getProfile().getRegistrationId() + " : " +
                            mainText);
                }
                refreshView();

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(error != null && error.networkResponse != null){
                    Log.d(TAG, error.networkResponse.toString());
                    Log.d(TAG, Arrays.toString(error.networkResponse.data));
                }

                // Only logs; neither the cached humidity nor the view is changed on error.
                Log.i(TAG, "ERROR PARSED HUMIDITY for : " + selectedDevice.getProfile().getRegistrationId() + " : " +
                        mainText);

            }
        });
    }

    /**
     * Requests free SD-card space with one of two commands and caches the integer result under the
     * registration id + "sd_card_free" key.
     */
    private void queryStorage(final Device selectedDevice) {
        if(mActivity == null || mActivity.get() == null)
            return;
        if(!isRefreshInfoNeeded(selectedDevice, SettingsPrefUtils.FETCH_CAMERA_SDCARD_TIME, DEFAULT_FETCH_TIME))
            return;
        DeviceManagerService.getInstance(mActivity.get().getApplicationContext());

        SecureConfig mConfig = HubbleApplication.AppConfig;

        String mPortalToken = mConfig.getString("string_PortalToken", null);
        String deviceId = selectedDevice.getProfile().getRegistrationId();
        String command = "";

        // Standby-capable profiles whose firmware passes Util.isThisVersionGreaterThan against
        // "01.19.95" use "free_storage_space"; all others use "sd_card_free". Both branches parse
        // and store the reply the same way.
        if(selectedDevice.getProfile().isStandBySupported() && Util.isThisVersionGreaterThan("01.19.95", selectedDevice.getProfile().getFirmwareVersion()))
        {
            command = "free_storage_space";
            PublishCommand sdCardRequest = new PublishCommand(mPortalToken,
                    deviceId, command, null);

            mDeviceManager.publishCommandRequest(sdCardRequest, new com.android.volley.Response
                    .Listener<JobStatusResponse>() {

                @Override
                public void onResponse(JobStatusResponse response) {
                    String message = response.getData().getOutput().getResponseMessage();
                    Log.d(TAG, "Message " + message);
                    // -2 marks "no usable value" and is never written to preferences; every parse
                    // failure resets to it.
                    int sdCard = -2;
                    if(message != null && message.contains("free_storage_space")) {
                        try {
                            Pair<String, Object> pair = CommonUtil.parseResponseBody
                                    (message);
                            // A Float is truncated, not rounded: 12.7 becomes 12.
                            if(pair!=null && pair.second instanceof Float) {
                                sdCard = ((Float)pair.second).intValue();
                            } else if(pair!= null && pair.second instanceof String) {
                                try {
                                    sdCard = Integer.parseInt((String)pair.second);
                                } catch (NumberFormatException e) {
                                    sdCard = -2;
                                }

                            } else if(pair!=null && pair.second instanceof Integer){
                                try {
                                    sdCard = ((Integer)pair.second).intValue();
                                } catch (NumberFormatException e) {
                                    sdCard = -2;
                                }
                            } else if(pair!=null && pair.second == null){
                                sdCard = -1;
                            }
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                            sdCard = -2;
                        }

                        // Only -2 is skipped, so -1 and any number the device sent, including 0,
                        // overwrite the cached value.
                        if (sdCard != -2) {
                            mSharedPreferences.edit().putInt(selectedDevice.getProfile()
                                    .getRegistrationId() + "sd_card_free", sdCard).apply();
                        }
                    } else {
                        subText = "0";
                        mainText = "0";
                    }

                    // Unlike temperature and humidity, the fetch time is stamped after every
                    // reply, matching or not, so a bad reply still blocks retries for 4 minutes.
                    if (mActivity != null && mActivity.get() != null) {
                        CommonUtil.setLongValue(mActivity.get(), selectedDevice.getProfile()
                                        .getRegistrationId() + "-" + SettingsPrefUtils.FETCH_CAMERA_SDCARD_TIME,
                                System.currentTimeMillis());
                    }
                    refreshView();


                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged; the cached value and the fetch stamp stay as they
                    // were.
                    if(error != null ) error.printStackTrace();
                    if(error != null && error.networkResponse != null){
                        Log.d(TAG, error.networkResponse.toString());
                        Log.d(TAG, Arrays.toString(error.networkResponse.data));
                    }
                }
            });

        }
        else {
            // Same handling as the branch above, apart from the command name, which the reply must
            // contain.
            command = "sd_card_free";
            PublishCommand sdCardRequest = new PublishCommand(mPortalToken,
                    deviceId, command, null);

            mDeviceManager.publishCommandRequest(sdCardRequest, new com.android.volley.Response
                    .Listener<JobStatusResponse>() {

                @Override
                public void onResponse(JobStatusResponse response) {



                    String message = response.getData().getOutput().getResponseMessage();
                    Log.d(TAG, "Message " + message);
                    int sdCard = -2;
                    if(message != null && message.contains("sd_card_free")) {
                        try {
                            Pair<String, Object> pair = CommonUtil.parseResponseBody
                                    (message);
                            if(pair!=null && pair.second instanceof Float) {
                                sdCard = ((Float)pair.second).intValue();
                            } else if(pair!= null && pair.second instanceof String) {
                                try {
                                    sdCard = Integer.parseInt((String)pair.second);
                                } catch (NumberFormatException e) {
                                    sdCard = -2;
                                }

                            } else if(pair!=null && pair.second instanceof Integer){
                                try {
                                    sdCard = ((Integer)pair.second).intValue();
                                } catch (NumberFormatException e) {
                                    sdCard = -2;
                                }
                            } else if(pair!=null && pair.second == null){
                                sdCard = -1;
                            }
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                            sdCard = -2;
                        }

                        // Writes to the same regId + "sd_card_free" key as the other branch, so
                        // readers need not know which command produced it.
                        if (sdCard != -2) {
                            mSharedPreferences.edit().putInt(selectedDevice.getProfile()
                                    .getRegistrationId() + "sd_card_free", sdCard).apply();
                        }
                    } else {
                        subText = "0";
                        mainText = "0";
                    }

                    if (mActivity != null && mActivity.get() != null) {
                        CommonUtil.setLongValue(mActivity.get(), selectedDevice.getProfile()
                                        .getRegistrationId() + "-" + SettingsPrefUtils.FETCH_CAMERA_SDCARD_TIME,
                                System.currentTimeMillis());
                    }
                    refreshView();


                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error != null ) error.printStackTrace();
                    if(error != null && error.networkResponse != null){
                        Log.d(TAG, error.networkResponse.toString());
                        Log.d(TAG, Arrays.toString(error.networkResponse.data));
                    }
                }
            });
        }

    }

    /**
     * Asks for the device's power mode and, when the mode is 0 or 1, chains into
     * queryBatteryValue. It has no interval check of its own; callers decide when to call it.
     */
    private void queryBatteryMode(final Device selectedDevice) {
        if (mActivity == null || mActivity.get() == null)
            return;
        DeviceManager mDeviceManager = DeviceManager.getInstance(mActivity.get()
                .getApplicationContext());

        SecureConfig mConfig = HubbleApplication.AppConfig;

        String mPortalToken = mConfig.getString("string_PortalToken", null);
        String deviceId = selectedDevice.getProfile().getRegistrationId();
        String command = "get_battery_charging";
        // Models for which PublicDefine.isOrbitModel is true use "get_device_mode" instead of
        // "get_battery_charging".
        if(PublicDefine.isOrbitModel(selectedDevice.getProfile().getModelId())) {
            command ="get_device_mode";
        }

        PublishCommand batteryStatusRequest = new PublishCommand(mPortalToken,
                deviceId, command, null);

        mDeviceManager.publishCommandRequest(batteryStatusRequest, new com.android.volley.Response
                .Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String message = response.getData().getOutput().getResponseMessage();

                // Either command name is accepted in the reply, whichever was sent.
                if (message != null && (message.contains("get_device_mode") || message.contains("get_battery_charging"))) {
                    // -1 is kept when the value cannot be parsed or has another type, and is
                    // cached like any other mode.
                    int gotMode = -1;
                    try {
                        Pair<String, Object> pair = CommonUtil.parseResponseBody(message);
                        if(pair!=null && pair.second instanceof Float) {
                            gotMode = ((Float)pair.second).intValue();
                        } else if(pair!= null && pair.second instanceof String) {
                            try {
                                gotMode = Integer.parseInt((String)pair.second);
                            } catch (NumberFormatException e) {
                                Log.e(TAG, e.getMessage());
                            }

                        } else if(pair!=null && pair.second instanceof Integer){
                            gotMode = (Integer) pair.second;
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                    // setSharedPrefValue produces the stamped string that fetchDashboardCameraInfo
                    // later splits with getSharedPrefValue; its Long part drives the 3.5-minute
                    // expiry there.
                    mSharedPreferences.edit().putString(PublicDefine.getSharedPrefKey(selectedDevice.getProfile()
                            .getRegistrationId(), "get_device_mode"), PublicDefine.setSharedPrefValue(String.valueOf(gotMode))).apply();
                    // Only modes 0 and 1 trigger a battery-level request; other values, including
                    // -1, stop here.
                    if (gotMode == 1 || gotMode == 0) {
                        queryBatteryValue(selectedDevice);
                    }
                } else {
                    // Removing the cached mode makes fetchDashboardCameraInfo see the key as
                    // missing, so the next pass asks again instead of waiting for expiry.
                    mSharedPreferences.edit().remove(PublicDefine.getSharedPrefKey(selectedDevice.getProfile()
                            .getRegistrationId(), "get_device_mode")).apply();
                }

                refreshView();

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null && error.networkResponse != null){
                    Log.d(TAG, error.networkResponse.toString());
                    Log.d(TAG, "Error Message :- " + new String(error.networkResponse.data));
                }
                // Same removal as for a mismatched reply; no refresh message is sent from this
                // listener.
                mSharedPreferences.edit().remove(PublicDefine.getSharedPrefKey(selectedDevice.getProfile()
                        .getRegistrationId(), "get_device_mode")).apply();
            }
        });
    }

    /**
     * Requests the battery level at most once every 4 minutes and caches it with a stamp through
     * PublicDefine.setSharedPrefValue.
     */
    private void queryBatteryValue(final Device selectedDevice) {
        if(mActivity == null || mActivity.get() == null)
            return;
        if(!isRefreshInfoNeeded(selectedDevice, SettingsPrefUtils.FETCH_CAMERA_BATTERY_TIME, DEFAULT_FETCH_TIME))
            return;
        DeviceManager mDeviceManager = DeviceManager.getInstance(mActivity.get().getApplicationContext());

        SecureConfig mConfig = HubbleApplication.AppConfig;

        String mPortalToken = mConfig.getString("string_PortalToken", null);
        String deviceId = selectedDevice.getProfile().getRegistrationId();
        // Models for which PublicDefine.isOrbitModel is true ask for "get_battery_value"; others
        // ask for "get_battery_percent". Either name is accepted in the reply.
        String command = "get_battery_percent";
        if(PublicDefine.isOrbitModel(selectedDevice.getProfile().getModelId())) {
            command = "get_battery_value";
        }

        PublishCommand batteryStatusRequest = new PublishCommand(mPortalToken,
                deviceId, command, null);

        mDeviceManager.publishCommandRequest(batteryStatusRequest, new com.android.volley.Response
                .Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String message = response.getData().getOutput().getResponseMessage();
                if(message != null && (message.contains("get_battery_value") || message.contains("get_battery_percent"))) {
                    // -1 is cached when the level cannot be parsed; a Float level is truncated, so
                    // 87.9 is stored as 87.
                    int powerLevel = -1;

                    try {
                        Pair<String, Object> pair = CommonUtil.parseResponseBody(message);
                        if(pair!=null && pair.second instanceof Float) {
                            powerLevel = ((Float)pair.second).intValue();
                        } else if(pair!= null && pair.second instanceof String) {
                            try {
                                powerLevel = Integer.parseInt((String)pair.second);
                            } catch (NumberFormatException e) {
                                Log.e(TAG, e.getMessage());
                            }

                        } else if(pair!=null && pair.second instanceof Integer){
                            powerLevel = (Integer) pair.second;
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                    // The level is cached under the "get_battery_value" key for every model,
                    // whichever command was sent.
                    mSharedPreferences.edit().putString(PublicDefine.getSharedPrefKey(selectedDevice.getProfile()
                            .getRegistrationId(), "get_battery_value"), PublicDefine.setSharedPrefValue(String.valueOf(powerLevel))).apply();
                } else {
                    mSharedPreferences.edit().remove(PublicDefine.getSharedPrefKey(selectedDevice.getProfile()
                            .getRegistrationId(), "get_battery_value")).apply();
                }
                // Stamped after any reply, matching or not, so the next level request waits 4
                // minutes either way.
                if(mActivity!=null && mActivity.get() != null) {
                    CommonUtil.setLongValue(mActivity.get(), selectedDevice.getProfile()
                                    .getRegistrationId() + "-" + SettingsPrefUtils.FETCH_CAMERA_BATTERY_TIME,
                            System.currentTimeMillis());
                }

                refreshView();

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null && error.networkResponse != null){
                    Log.d(TAG, error.networkResponse.toString());
                    Log.d(TAG, "Error Message :- " + new String(error.networkResponse.data));
                }
                // On error the cached level is removed but the fetch stamp is not written, so the
                // next chained call from queryBatteryMode can retry at once.
                mSharedPreferences.edit().remove(PublicDefine.getSharedPrefKey(selectedDevice.getProfile()
                        .getRegistrationId(), "get_battery_value")).apply();

            }
        });
    }

    /**
     * The time key passed in is FETCH_CAMERA_SHOWERHEAD_TIME followed by the registration id, and
     * the interval is 60 * 1000 * 2 = 120,000 ms, i.e. 2 minutes.
     */
    private void queryShowerHeadParams(final Device selectedDevice) {
        if(isRefreshInfoNeeded(selectedDevice, SettingsPrefUtils.FETCH_CAMERA_SHOWERHEAD_TIME+selectedDevice.getProfile().getRegistrationId(), 60 * 1000 *2 ) ||
                mIsForceRefresh) {

            // Cleared before the request is sent, so the force applies once per task instance,
            // whether or not the request succeeds.
            mIsForceRefresh = false;
            // This query reads the token from the mSettings field, which holds the same
            // HubbleApplication.AppConfig object the other queries read directly.
            String token = mSettings.getString("string_PortalToken", null);

            if (mActivity != null && mActivity.get() != null) {
                DeviceManager mDeviceManager = DeviceManager.getInstance(mActivity.get().getApplicationContext());

                PublishCommand getParamsCmd = new PublishCommand(token, selectedDevice.getProfile()
                        .getRegistrationId(), "camera_parameter_setting_3", null);
                mDeviceManager.publishCommandRequest(getParamsCmd, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseBody = response.getData().getOutput().getResponseMessage();
                        // Unlike the other queries, this one also requires the job status to be
                        // 200 before using the body.
                        int responseCode = response.getStatus();
                        Log.d("showerhead", "dashboard:responseCode:" + responseCode + "responseBody:" + responseBody);
                        if (responseCode == 200 && responseBody != null) {
                            Log.d(TAG, "success");
                            // Only the second piece is used: a body "a:b:c" yields "b" and drops
                            // "c"; a body with no colon is ignored and the fetch stamp is not
                            // written.
                            String[] param = responseBody.split(":");
                            if (param.length >= 2) {
                                String paramString = param[1];
                                if(paramString != null){
                                    // Stored in AppConfig under "shower_head_params_" +
                                    // registration id, then handed to
                                    // CommonUtil.parseShowerHeadParams, and the view is notified
                                    // right away.
                                    mSettings.putString("shower_head_params_" + selectedDevice.getProfile().getRegistrationId(), paramString);
                                    CommonUtil.parseShowerHeadParams(paramString, selectedDevice.getProfile().registrationId);
                                    refreshView();
                                }
                                // The key written here is registration id + "-" +
                                // FETCH_CAMERA_SHOWERHEAD_TIME + registration id, the same string
                                // isRefreshInfoNeeded builds from the key passed in above, so the
                                // 2-minute window lines up.
                                if (mActivity!=null) {
                                    CommonUtil.setLongValue(mActivity.get(), selectedDevice.getProfile()
                                                    .getRegistrationId() + "-" +
                                                    SettingsPrefUtils
                                                            .FETCH_CAMERA_SHOWERHEAD_TIME+selectedDevice.getProfile().getRegistrationId(),
                                            System.currentTimeMillis());
                                }
                                Log.d("showerhead", "writing to shared pref in dashboard.." + paramString);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("showerhead", "dashboard-error in getShowerParams");
                    }
                });
            }

        }
    }

    /**
     * Tells the caller's Handler to redraw, doing nothing once that handler has been collected; it
     * carries no data, since readers take values from preferences.
     */
    void refreshView() {
        if (mRefreshViewHandler.get() != null) {
            Message msg = new Message();
            // The receiving Handler tells this message apart by what = 4; no arguments or object
            // are attached.
            msg.what = 4;
            mRefreshViewHandler.get().sendMessage(msg);
        }
    }
}
