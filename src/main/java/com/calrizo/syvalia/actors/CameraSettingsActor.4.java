package com.calrizo.syvalia.actors;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.util.ListChild;
import com.calrizo.syvalia.util.NotificationSettingUtils;
import com.util.CommonUtil;

import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * Fetches camera notification settings over publish commands, fills the ListChild objects passed
 * in and caches each value in per-device settings keyed by the registration id.
 */
public class CameraSettingsActor extends Actor
{

    // data
    private Context mContext;
    /**
     * Executor on which the storage-mode reload callback runs.
     */
    private Executor mResponsePoster;
    private Device mDevice;
    private Interface mListener;
    private DeviceManager mDeviceManager;
    private String regId;
    private SecureConfig settings;

    /**
     * Passed as the last argument to every publishCommandRequest call in this class.
     */
    private boolean isLocal = false;

    /**
     * Reads the motion, sound and temperature notification settings from the camera. Each value
     * goes into the given ListChild and is cached by CommonUtil under "<registrationId>-<name>".
     * Orbit models query only "value_pir_sensitivity", and on that path motionDetection must not
     * be null. Other models query "camera_parameter_setting", where a null ListChild skips its
     * group. The synchronized block covers only sending the request. Replies arrive later in the
     * Volley listeners.
     */
    private synchronized void getNotificationSettings (final ListChild motionDetection, final ListChild soundDetection,
                                                       final ListChild temperature )
    {
        DeviceManager dm = DeviceManager.getInstance(mContext);

        SecureConfig mApplicationConfig = HubbleApplication.AppConfig;
        final String mPortalToken = mApplicationConfig.getString("string_PortalToken", null);

        final String registrationId = mDevice.getProfile().getRegistrationId();

        if( PublicDefine.isOrbitModel(mDevice.getProfile().getModelId()) ) {
            // Get command request
            PublishCommand getRequestCmd = new PublishCommand(mPortalToken, registrationId, "value_pir_sensitivity", null);

            // The local IP is set only when the profile and its location are known. Otherwise the
            // request is sent without one.
            if( (mDevice.getProfile() != null) && (mDevice.getProfile().getDeviceLocation() != null) )
                getRequestCmd.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

            dm.publishCommandRequest(getRequestCmd, new Response.Listener<JobStatusResponse>() {

                @Override
                public void onResponse(JobStatusResponse response) {

                    String strData = response.getData().getOutput().getResponseMessage();
                    Log.i("CameraSettingsActor", "SERVER RESP : " + strData);

                    // The reply must name the requested command. Any other reply is reported as a
                    // failed retrieval.
                    if (strData != null && strData.contains("value_pir_sensitivity")) {
                        try {
                            final Pair<String, Object> pair = CommonUtil
                                    .parsePublishResponseBody(strData);

                            // The Orbit reply value must parse as a Float. Any other type is
                            // reported as a failed retrieval.
                            if (pair != null && (pair.second instanceof Float)) {
                                Float nSet = (Float)pair.second;
                                int nMinValue = nSet.intValue();
                                int motionLevel = -1;
                                // PIR sensitivity maps to a level: 0 or below is off at level 0,
                                // 1..30 is level 1, 31..60 is level 2, and above 60 is level 4.
                                // This branch never produces level 3. intValue truncates, so 45.7
                                // gives 45 and level 2, and 0.9 gives 0 and motion off.
                                if( nMinValue <=0 ) {
                                    motionDetection.booleanValue = false;
                                    motionLevel = 0;
                                } else if( nMinValue <= 30 ) {
                                    motionDetection.booleanValue = true;
                                    motionLevel = 1;
                                } else if( nMinValue <= 60 ) {
                                    motionDetection.booleanValue = true;
                                    motionLevel = 2;
                                } else {
                                    motionDetection.booleanValue = true;
                                    motionLevel = 4;
                                }

                                motionDetection.intValue = motionLevel;

                                CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                        .getRegistrationId() + "-motion_status",
                                        motionDetection.booleanValue);
                                CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                                .getRegistrationId() + "-motion_sensitivity",
                                        motionLevel);
                                // On newer firmware with motion on, getRecordingParameter is the
                                // next step and mListener is not notified here. Every other path
                                // below notifies it.
                                if(Util.isThisVersionGreaterThan(mDevice.getProfile().getFirmwareVersion(), "02.10.07")) {
                                    if(motionLevel>0) {
                                        //only get recording parameters, if motion mode is 'On'
                                        Log.d("CameraSettingsActor", "Orbit on plan call get recording parameter");
                                        getRecordingParameter(motionDetection);
                                    } else {
                                        mListener.onNotificationSettingsReceived();
                                    }
                                } else {
                                    mListener.onNotificationSettingsReceived();
                                }
                            } else {
                                // Set ListChild status to notify error
                                if (motionDetection != null)
                                    motionDetection.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                mListener.onNotificationSettingsReceived();
                            }
                        } catch(Exception e) {
                            Log.d("CameraSettingsActor", e.getMessage());
                            mListener.onNotificationSettingsReceived();
                        }

                    } else {
                        // Set ListChild status to notify error
                        if (motionDetection != null)
                            motionDetection.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        mListener.onNotificationSettingsReceived();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error no ListChild gets the failure text, and the previous
                    // values stay. The listener is still notified so the caller is not left
                    // waiting.
                    mListener.onNotificationSettingsReceived();
                    if( null != error && null != error.networkResponse )
                    {
                        Log.d("CameraSettingsActor", error.networkResponse.toString());
                        Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                    }
                }
            }, isLocal) ;
        } else {
            // Get command request
            PublishCommand getRequestCmd = new PublishCommand(mPortalToken, registrationId, "camera_parameter_setting", null);

            if( (mDevice.getProfile() != null) && (mDevice.getProfile().getDeviceLocation() != null) )
                getRequestCmd.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

            dm.publishCommandRequest(getRequestCmd, new Response.Listener<JobStatusResponse>() {

                @Override
                public void onResponse(JobStatusResponse response) {

                    String strData = response.getData().getOutput().getResponseMessage();
                    Log.i("CameraSettingsActor", "Camera Name :" +mDevice.getProfile().getName()+ "SERVER RESP : " + strData);

                    if (strData != null && strData.contains("camera_parameter_setting")) {
                        try {
                            final Pair<String, Object> pair = CommonUtil
                                    .parsePublishResponseBody(strData);

                            // The value must be a String. It is trimmed before both the "mvr="
                            // search and the split.
                            if (pair != null && (pair.second instanceof String)) {
                                String strValue = ((String)pair.second).trim();
                                // "mvr=" is found by substring search anywhere in the reply, not
                                // by position. If the reply contains neither "mvr=1" nor "mvr=0",
                                // secondaryBooleanValue keeps its previous value, and that value
                                // is still stored under "-mvr_mode".
                                if(strValue.contains("mvr=")&&motionDetection!=null) {

                                    if(strValue.contains("mvr=1")) {
                                        motionDetection.secondaryBooleanValue = true;

                                        String oldStorageMode = mDevice.getProfile()
                                                .getDeviceAttributes().getStorageMode();
                                        Log.i("CameraSettingsActor", "Record storage mode: " + oldStorageMode);
                                        // Any storage mode other than null or "0" is stored as 1.
                                        // Null or "0" is stored as 0.
                                        if(oldStorageMode!=null && !oldStorageMode.equalsIgnoreCase("0")){
                                            CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                                    .getRegistrationId() + "-video_storage_mode", 1);
                                        }else{
                                            CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                                    .getRegistrationId() + "-video_storage_mode", 0);
                                        }
                                        // The reload happens only when mvr is on, a storage mode
                                        // is known and the device supports SD card access.
                                        if(motionDetection!=null && motionDetection.secondaryBooleanValue
                                                && !TextUtils.isEmpty(oldStorageMode)
                                                && mDevice.getProfile().doesSupportSDCardAccess()){

                                            final String oldMode = oldStorageMode;
                                            // The device list reload runs on a new thread, and its
                                            // callback runs on mResponsePoster. The callback only
                                            // rewrites "-video_storage_mode". It does so when the
                                            // reloaded mode is non-empty and differs from the mode
                                            // seen before the reload. It does not touch
                                            // motionDetection or notify mListener.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d("CameraSettingsActor", "Update storage mode: Reload camera list ...");
                                                    Futures.addCallback(DeviceSingleton.getInstance().update(false), new FutureCallback<Object>() {
                                                        @Override
                                                        public void onSuccess(Object result) {
                                                            Log.d("CameraSettingsActor", "Update storage mode: Update MotionDialog layout");
                                                            if(mContext!=null && mContext!=null){
                                                                // The device is looked up again in the singleton
                                                                // after the reload, so the new storage mode is read
                                                                // from the refreshed entry.
                                                                Device deviceUpdate = DeviceSingleton.getInstance().getDeviceByRegId(mDevice.getProfile().getRegistrationId());
                                                                if(deviceUpdate!=null) {
                                                                    String newMode = deviceUpdate.getProfile().getDeviceAttributes().getStorageMode();
                                                                    Log.d("CameraSettingsActor", "Update storage mode: New storage mode: " + newMode);
                                                                    if(!TextUtils.isEmpty(newMode) && !oldMode.equals(newMode)){
                                                                        if(newMode!=null && !newMode.equalsIgnoreCase("0")){
                                                                            CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                                                                    .getRegistrationId() + "-video_storage_mode", 1);
                                                                        }else{
                                                                            CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                                                                    .getRegistrationId() + "-video_storage_mode", 0);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable t) {
                                                            Log.d("CameraSettingsActor", "Update storage mode: Reload device lists failed", t);
                                                        }
                                                    }, mResponsePoster);
                                                }
                                            }).start();
                                        }
                                    } else if(strValue.contains("mvr=0"))
                                        motionDetection.secondaryBooleanValue = false;

                                    CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                            .getRegistrationId() + "-mvr_mode",
                                            motionDetection.secondaryBooleanValue);
                                }

                                // The reply is a comma-separated list of "key=value" entries read
                                // by position. Index 0 is motion on/off, 1 motion sensitivity, 2
                                // sound on/off, 3 sound sensitivity, 4 high-temp on/off, 5
                                // low-temp on/off, 6 high-temp value and 7 low-temp value. At
                                // least nine entries are required. A shorter reply leaves every
                                // ListChild unchanged, but mListener is still notified below.
                                String[] arrValues = strValue.split(",");
                                if (arrValues.length > 8) 
                                {
                                    if(motionDetection != null)
                                    {
                                        int motionLevel = -1;
                                        // On multi-motion-type models getMotionDetectionType sets
                                        // booleanValue and modeVda from a second, asynchronous
                                        // request and notifies mListener itself on success, in
                                        // addition to the notification after parsing below. The
                                        // sensitivity is still read from index 1 here.
                                        if(NotificationSettingUtils.supportMultiMotionTypes(mDevice.getProfile().getModelId(),
                                                mDevice.getProfile().getFirmwareVersion())){
                                            getMotionDetectionType(motionDetection);
                                            Log.d("CameraSettingsActor", "Motion detection type: "+motionDetection.modeVda);
                                            motionLevel = 0;
                                        }else {
                                            // For models "0072" and "0172", an "ms=1" reply keeps
                                            // the existing modeVda instead of setting "md".
                                            // getMotionDetectionSource is also requested, and it
                                            // notifies mListener again when its reply arrives.
                                            if (!mDevice.getProfile().getModelId().equalsIgnoreCase("0072")
                                                    && !mDevice.getProfile().getModelId().equalsIgnoreCase("0172")) {
                                                // Only an exact, case-insensitive "ms=1" counts as
                                                // on. Any other text, such as "ms=2", turns motion
                                                // off.
                                                String sValue = arrValues[0];
                                                Boolean bValue = sValue.equalsIgnoreCase("ms=1") ? true : false;
                                                if (bValue) {
                                                    motionDetection.booleanValue = true;
                                                    motionDetection.modeVda = "md";
                                                } else {
                                                    motionDetection.booleanValue = false;
                                                    motionDetection.modeVda = "";
                                                }
                                                CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                                                .getRegistrationId() + "-motion_status",
                                                        motionDetection.booleanValue);
                                                motionLevel = 0;
                                            }else{
                                                String sValue = arrValues[0];
                                                Boolean bValue = sValue.equalsIgnoreCase("ms=1") ? true : false;
                                                if (bValue) {
                                                    motionDetection.booleanValue = true;
                                                    motionLevel = 0;
                                                } else {
                                                    motionDetection.booleanValue = false;
                                                    motionDetection.modeVda = "";
                                                    motionLevel = 0;
                                                }
                                                CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                                                .getRegistrationId() + "-motion_status",
                                                        motionDetection.booleanValue);
                                                getMotionDetectionSource(motionDetection);
                                            }
                                        }

                                        String sSens_value = arrValues[1];
                                        String motionTempSensitivity[] = sSens_value.split("=");
                                        // A value with no '=' or a non-numeric value throws here.
                                        // The catch below then skips all remaining groups, and
                                        // mListener is still notified.
                                        int nMinValue = Integer.valueOf(motionTempSensitivity[1]);

                                        // VTech cameras report sensitivity 1..7, stored as level
                                        // 0..6 (5 becomes 4). Anything outside that range becomes
                                        // 0. Other cameras map 6..10 to 1, 11..50 to 2, 51..90 to
                                        // 3 and above 90 to 4, so 70 becomes 3. motionLevel is
                                        // already 0 on every path reaching here, so values of 5 or
                                        // less stay at 0.
                                        if (mDevice.getProfile().isVTechCamera()) {
                                            if (nMinValue < 1 || nMinValue > 7)
                                                motionLevel = 0;
                                            else
                                                motionLevel = nMinValue - 1;
                                        } else {
                                            if (nMinValue <= 5) {
                                                // low sensitivity values keep level 0
                                            } else if (nMinValue <= 10) {
                                                motionLevel = 1;
                                            } else if (nMinValue <= 50) {
                                                motionLevel = 2;
                                            } else if (nMinValue <= 90) {
                                                motionLevel = 3;
                                            } else {
                                                motionLevel = 4;
                                            }
                                        }

                                        motionDetection.intValue = motionLevel;

                                        CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                        		                  .getRegistrationId() + "-motion_sensitivity",
                        			        motionDetection.intValue);
                                    }

                                    if(soundDetection != null)
                                    {
                                        String sValue = arrValues[2];
                                        soundDetection.booleanValue = sValue.equalsIgnoreCase("vs=1") ? true : false;

                                        CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                                        .getRegistrationId() + "-sound_status",
                                                soundDetection.booleanValue);

                                        String sSens_value = arrValues[3];
                                        String soundTempSensitivity[] = sSens_value.split("=");
                                        int nTempValue = Integer.valueOf(soundTempSensitivity[1]);
                                        // VTech cameras report sound sensitivity one-based and it
                                        // is stored zero-based, so 3 becomes 2. Other cameras
                                        // store the value unchanged.
                                        int nSoundsLevel = (mDevice.getProfile().isVTechCamera() ? nTempValue-1 : nTempValue);
                                        soundDetection.intValue = nSoundsLevel;

                                        CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                        		                  .getRegistrationId() + "-sound_sensitivity",
                        			        soundDetection.intValue);

                                    }

                                    // High-temperature data goes into the secondary fields
                                    // (indices 4 and 6). Low-temperature data goes into the
                                    // primary fields (indices 5 and 7).
                                    if(temperature != null)
                                    {
                                        String sValue = arrValues[4];

                                        temperature.secondaryBooleanValue = sValue.equalsIgnoreCase("hs=1") ? true : false;

                                        CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                                        .getRegistrationId() + "-high_temp_status",
                                                temperature.secondaryBooleanValue);

                                        String sSens_value = arrValues[6];
                                        String temperatureTempSensitivity[] = sSens_value.split("=");
                                        int nTempValue = Integer.valueOf(temperatureTempSensitivity[1]);
                                        // A value of 0 from the camera is replaced by the default
                                        // from resources before it is stored.
                                        if(nTempValue == 0) {
                                            nTempValue = mContext.getResources().getInteger(R.integer.default_high_temp_celcius);
                                        }

                                        temperature.secondaryIntValue = nTempValue;

                                        CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                        		                  .getRegistrationId() + "-high_temp_value", temperature.secondaryIntValue);

                                        sValue = arrValues[5];

                                        temperature.booleanValue = sValue.equalsIgnoreCase("ls=1") ? true : false;

                                        CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                                        .getRegistrationId() + "-low_temp_status",
                                                temperature.booleanValue);

                                        sSens_value = arrValues[7];
                                        String lowTemperatureTempSensitivity[] = sSens_value.split("=");
                                        int nLowTempValue = Integer.valueOf(lowTemperatureTempSensitivity[1]);
                                        if(nLowTempValue == 0) {
                                            nLowTempValue = mContext.getResources().getInteger(R.integer.default_low_temp_celcius);
                                        }

                                        temperature.intValue = nLowTempValue;

                                        CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                        		                  .getRegistrationId() + "-low_temp_value", temperature.intValue);

                                    }
                                } 
                            }                            
                        } catch (Exception e) {
                            Log.d("CameraSettingsActor", e.getMessage());
                        }

                        // Notified whether parsing finished or threw.
                        if (mListener != null)
                            mListener.onNotificationSettingsReceived();
                    } else {
                        // Set ListChild status to notify error
                        if (motionDetection != null)
                            motionDetection.value = getSafeString(R.string.failed_to_retrieve_camera_data);

                        if (soundDetection != null)
                            soundDetection.value = getSafeString(R.string.failed_to_retrieve_camera_data);

                        if (temperature != null)
                            temperature.value = getSafeString(R.string.failed_to_retrieve_camera_data);

                        if (mListener != null)
                            mListener.onNotificationSettingsReceived();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mListener != null)
                        mListener.onNotificationSettingsReceived();

                    if( null != error && null != error.networkResponse )
                    {
                        Log.d("CameraSettingsActor", error.networkResponse.toString());
                        Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                    }
                }
            }, isLocal) ;
        }
    }

    /**
     * Asks the camera for its motion detection type. booleanValue becomes true only for "MD",
     * "BSC" or "BSD", compared case-insensitively. The type index is stored under
     * "-motion_detection_type" and the on/off state under "-motion_status". mListener is notified
     * only when a String reply parses. Network errors are only logged.
     */
    private void getMotionDetectionType(final ListChild motionDetection){
        // Get command request
        PublishCommand getRequestCmd = new PublishCommand(settings.getString("string_PortalToken", null),
                regId, "get_md_type", null);
        if( (mDevice.getProfile() != null) && (mDevice.getProfile().getDeviceLocation() != null) )
            getRequestCmd.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

        mDeviceManager.publishCommandRequest(getRequestCmd, new Response.Listener<JobStatusResponse>() {

            @Override
            public void onResponse(JobStatusResponse response) {

                String strData = response.getData().getOutput().getResponseMessage();
                Log.i("CameraSettingsActor", "SERVER RESP : " + strData);

                if (strData != null && strData.contains("get_md_type")) {
                    try {
                        final Pair<String, Object> pair = CommonUtil
                                .parsePublishResponseBody(strData);

                        if (pair != null && (pair.second instanceof String)) {
                            String strValue = ((String)pair.second);
                            Log.d("CameraSettingsActor", "Get motion detection type res: "+strValue);

                            int motionDetectTypeIndex = NotificationSettingUtils.getMotionDetectionTypeIndex(strValue.trim());
                            motionDetection.modeVda = NotificationSettingUtils.getMotionDetectionType(motionDetectTypeIndex);

                            motionDetection.booleanValue = "MD".equalsIgnoreCase((motionDetection.modeVda)) || "BSC".equalsIgnoreCase((motionDetection.modeVda)) ||
                                    "BSD".equalsIgnoreCase((motionDetection.modeVda));

                            CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                    .getRegistrationId() + "-motion_detection_type", motionDetectTypeIndex);

                            CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                            .getRegistrationId() + "-motion_status",
                                    motionDetection.booleanValue);

                            mListener.onNotificationSettingsReceived();
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if( null != error && null != error.networkResponse )
                {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }
            }
        }, isLocal) ;

    }

    /**
     * Asks the camera for its motion source. An Integer is used as is, a Float is truncated, and
     * anything else becomes -1. The result is stored under "-motion_source". mListener is notified
     * whenever a matching reply parses without an exception. Network errors are only logged.
     */
    private void getMotionDetectionSource(final ListChild motionDetection){
        // Get command request
        PublishCommand getRequestCmd = new PublishCommand(settings.getString("string_PortalToken", null),
                regId, "get_motion_source", null);
        if( (mDevice.getProfile() != null) && (mDevice.getProfile().getDeviceLocation() != null) )
            getRequestCmd.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

        mDeviceManager.publishCommandRequest(getRequestCmd, new Response.Listener<JobStatusResponse>() {

            @Override
            public void onResponse(JobStatusResponse response) {

                String strData = response.getData().getOutput().getResponseMessage();
                Log.i("CameraSettingsActor", "SERVER RESP : " + strData);

                if (strData != null && strData.contains("get_motion_source")) {
                    try {
                        final Pair<String, Object> pair = CommonUtil
                                .parsePublishResponseBody(strData);

                        if (pair != null && (pair.second instanceof Integer)) {
                            motionDetection.motionSource = (Integer)pair.second;
                        }else if (pair != null && (pair.second instanceof Float)) {
                            motionDetection.motionSource = ((Float)pair.second).intValue();
                        } else {
                            motionDetection.motionSource = -1;
                        }

                        CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                .getRegistrationId() + "-motion_source", motionDetection.motionSource);

                        mListener.onNotificationSettingsReceived();
                    }
                    catch (Exception e) {
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if( null != error && null != error.networkResponse )
                {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }
            }
        }, isLocal) ;

    }
}
