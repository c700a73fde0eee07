package com.calrizo.syvalia.actors;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import base.hubble.Api;
import base.hubble.Models;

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
import com.jalbebex.events.SendCommandEvent;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.SendCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SendCommandDetails;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.util.ListChild;
import com.calrizo.syvalia.ui.Global;
import com.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;

/**
 * Sends camera setting commands through DeviceManager and reports the results to the Interface
 * listener. It also caches the outcomes with CommonUtil under keys of the form "<registration
 * id>-<name>".
 */
public class CameraSettingsActor extends Actor {

    private Context mContext;
    private boolean mIsOrbit = false;
    private boolean isLocal = false;
    private Executor mResponsePoster;
    private Device mDevice;
    private Interface mListener;
    private DeviceManager mDeviceManager;
    private String regId;
    private SecureConfig settings;

    public interface Interface {
        void onValueSet(ListChild setting, boolean isSuccess, String value);

        void onDataSetChanged(ListChild setting);

        void onNotificationSettingsReceived();

        void onMotionNotificationChange(ListChild setting, boolean isOn,
                                        String cause);

        void onParkTimerReceived(Pair<String, Object> parkStatus);

        void onParkReceived(Pair<String, Object> parkStatus);

        void onScheduleDataReceived();
    }

    public interface MVRListener {
        void onMVRResponse(boolean modeOn);
    }

    /**
     * The value is -1 whenever no plan number could be read, including on network errors.
     */
    public interface RecodngPlanListener {
        void onRecordingPlanResponse(boolean isSuccess, int value);
    }

    /**
     * Asks the camera for its recording plan. A value of 0 stores deleteLastTen on and
     * switchToCloud off, 1 stores the reverse, and any other value leaves both stored flags
     * unchanged. The listener is called once from either the response or the error path.
     */
    public void getRecordingPlanValue(final RecodngPlanListener listener) {

        DeviceManager deviceManager = DeviceManager.getInstance(mContext.getApplicationContext());
        PublishCommand publishCommand = new PublishCommand(
                HubbleApplication.AppConfig.getString("string_PortalToken", null), mDevice.getProfile()
                .getRegistrationId(), "get_recording_plan", null);
        // The local IP is attached only when the profile has a device location; otherwise the
        // command is published without one.
        if (mDevice != null && mDevice.getProfile() != null &&
                mDevice.getProfile().getDeviceLocation() != null) {
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        deviceManager.publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {

                    @Override
                    public void onResponse(JobStatusResponse jobStatusResponse) {
                        int value = -1;
                        boolean responseSuccess = false;
                        String responseObject = jobStatusResponse.getData()
                                .getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + responseObject);
                        if (responseObject != null
                                && responseObject.contains("get_recording_plan")) {
                            // Example: "get_recording_plan: 1" splits into "get_recording_plan"
                            // and " 1". Stripping non-digits leaves "1", so the value is 1. A
                            // minus sign is stripped too, so "-1" would read as 1.
                            StringTokenizer toks = new StringTokenizer(
                                    responseObject, ":");
                            while (toks.hasMoreTokens()) {
                                String tmp = toks.nextToken();
                                if (tmp.equalsIgnoreCase("get_recording_plan")) {
                                    value = Integer.valueOf(toks.nextToken().replaceAll("\\D+", ""));
                                    Log.i("CameraSettingsActor", "SERVER RESP : Recording plan is " + value);
                                }
                            }
                            // Success only means the command name appeared in the reply. If no
                            // number followed it, the value stays -1 and neither stored flag is
                            // touched.
                            responseSuccess = true;
                        }
                        if(responseSuccess){
                            // The two sd-card-full flags are always written as a pair with
                            // opposite values, so exactly one action is left enabled.
                            if (value == 0) {
                                CommonUtil
                                        .setSettingInfo(
                                                mContext,
                                                mDevice.getProfile().getRegistrationId()
                                                        + "-onSDCardFull_deleteLastTen",
                                                true);
                                CommonUtil
                                        .setSettingInfo(
                                                mContext,
                                                mDevice.getProfile().getRegistrationId()
                                                        + "-onSdcardFull_switchToCloud",
                                                false);
                            } else if (value == 1) {
                                CommonUtil
                                        .setSettingInfo(
                                                mContext,
                                                mDevice.getProfile().getRegistrationId()
                                                        + "-onSdcardFull_switchToCloud",
                                                true);
                                CommonUtil
                                        .setSettingInfo(
                                                mContext,
                                                mDevice.getProfile().getRegistrationId()
                                                        + "-onSDCardFull_deleteLastTen",
                                                false);
                            }
                        }

                        listener.onRecordingPlanResponse(responseSuccess, value);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The failure is reported before logging because the callback does not
                        // depend on the error body.
                        listener.onRecordingPlanResponse(false, -1);
                        if (volleyError != null
                                && volleyError.networkResponse != null) {
                            Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                            String body = Arrays
                                    .toString(volleyError.networkResponse.data);

                            Log.d("CameraSettingsActor", body);
                        }
                    }
                }, isLocal);

    }

    /**
     * Orbit models toggle PIR sensitivity ("100" on, "0" off). Other models toggle the motion area
     * on a 1x1 grid: zone "00" turns it on and an empty zone turns it off. Every outcome ends in
     * handleNotificationSetResponse, so the UI always gets an answer.
     */
    private void setMotionNotification(final ListChild setting,
                                       final boolean isNewStatusChecked) {
        PublishCommand publishCommand;
        // mIsOrbit alone is enough to choose the PIR path. The model check is used only when a
        // profile is present.
        if (mIsOrbit || (mDevice != null && mDevice.getProfile()!=null &&  PublicDefine.isOrbitModel(mDevice.getProfile().getModelId()))) {
            String valueToSend = "0";           // Off
            if (isNewStatusChecked) {
                valueToSend = "100";            // On
            }

            publishCommand = new PublishCommand(settings.getString("string_PortalToken",
                    null), regId, "set_pir_sensitivity", null);
            publishCommand.setValue(valueToSend);

        } else {
            publishCommand = new PublishCommand(settings.getString("string_PortalToken",
                    null), regId, "set_motion_area", null);
            if (isNewStatusChecked) {
                publishCommand.setMvrToggleGrid("1x1");
                publishCommand.setMvrToggleZone("00");
            } else {
                publishCommand.setMvrToggleGrid("1x1");
                publishCommand.setMvrToggleZone("");
            }
        }

        if (mDevice != null && mDevice.getProfile() != null &&
                mDevice.getProfile().getDeviceLocation() != null){
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        DeviceManager.getInstance(mContext).publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {

                        String responseMessage = response.getData().getOutput()
                                .getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + responseMessage);
                        if (responseMessage != null
                                && (responseMessage.contains("set_motion_area") ||
                                responseMessage.contains("set_pir_sensitivity"))) {
                            try{
                                // Success is read as the reply containing a "0" anywhere, as in
                                // "set_pir_sensitivity: 0".
                                if (responseMessage.contains("0")) {
                                    // The stored status is taken from setting.booleanValue, not
                                    // isNewStatusChecked. The caller must update booleanValue
                                    // before sending.
                                    CommonUtil
                                            .setSettingInfo(
                                                    mContext,
                                                    regId
                                                            + "-motion_status",
                                                    setting.booleanValue);
                                    setting.value = getSafeString(R.string.motion_detection);
                                    handleNotificationSetResponse(setting,
                                            true, R.string.motion_detection_changed,
                                            R.string.motion_detection_change_failed);
                                }
                                else{
                                    handleNotificationSetResponse(setting,
                                            false, R.string.motion_detection_changed,
                                            R.string.motion_detection_change_failed);
                                }
                            }
                            catch(Exception e){
                                handleNotificationSetResponse(setting,
                                        false, R.string.motion_detection_changed,
                                        R.string.motion_detection_change_failed);
                            }



                        } else {
                            handleNotificationSetResponse(setting,
                                    false, R.string.motion_detection_changed,
                                    R.string.motion_detection_change_failed);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handleNotificationSetResponse(setting,
                                false, R.string.motion_detection_changed,
                                R.string.motion_detection_change_failed);
                        if (volleyError != null
                                && volleyError.networkResponse != null) {
                            Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                            String body = Arrays
                                    .toString(volleyError.networkResponse.data);

                            Log.d("CameraSettingsActor", body);
                        }
                    }
                }, isLocal);
    }

    /**
     * synchronized covers only creating and starting the task. The query runs on the AsyncTask
     * background thread, and the result is stored on the main thread.
     */
    public synchronized void getMotionSchedule() {
        AsyncTask<Void, Void, Models.DeviceSchedule> mQueryMvrScheduleTask = new AsyncTask<Void, Void, Models.DeviceSchedule>() {

            @Override
            protected Models.DeviceSchedule doInBackground(Void... params) {
                Models.ApiResponse<Models.DeviceSchedule>
                        deviceScheduleResp = null;
                // Starting from an empty schedule means a failed query still returns a non-null
                // schedule. That empty schedule is then stored and the listener is notified. Only
                // a 200 reply with null data skips both.
                Models.DeviceSchedule deviceSchedule = new Models.DeviceSchedule();

                if(mDevice != null) {
                    String deviceRegId =mDevice.getProfile().getRegistrationId();
                    String apiKey = Global.getApiKey(mContext);
                    Log.d("CameraSettingsActor", "Querying mvr schedule");
                    try {
                        deviceScheduleResp = Api.getInstance().getService()
                                .getDeviceSchedule(apiKey, deviceRegId);

                    } catch (Exception e) {
                        Log.d("CameraSettingsActor", "Query MVR Schedule error");
                        e.printStackTrace();
                    }
                    Log.d("CameraSettingsActor", "Query mvr schedule done");
                    // The status is compared as the string "200", not as a number.
                    if (deviceScheduleResp != null&&deviceScheduleResp.getStatus().equalsIgnoreCase("200")) {

                        deviceSchedule = deviceScheduleResp.getData();
                        if (deviceSchedule != null) {
                            // parse() runs on the background thread so the schedule is already
                            // parsed when it is stored on the main thread.
                            deviceSchedule.parse();
                            Log.d("CameraSettingsActor", "Parsing schedule successful");
                        } else {
                            Log.d("CameraSettingsActor", "Parsing schedule done, schedule is null");
                        }
                    } else {
                        Log.d("CameraSettingsActor", "Query mvr schedule failed");
                    }
                }

                return deviceSchedule;
            }

            @Override
            protected void onPostExecute(Models.DeviceSchedule deviceSchedule) {
                if (deviceSchedule != null) {
                    CommonUtil.setSettingSchedule(mContext,
                            mDevice.getProfile().getRegistrationId() +
                                    "-mvrSchedule", deviceSchedule);
                    mListener.onScheduleDataReceived();
                }

            }
        };

        mQueryMvrScheduleTask.execute();

    }

    /**
     * Uses SendCommand rather than PublishCommand. When the profile is missing, the registration
     * id falls back to regId. onNotificationSettingsReceived is called after every response and
     * every error.
     */
    public void getRecordingParameter(final ListChild setting) {

        String deviceReg = (mDevice != null && mDevice.getProfile() != null) ?
                mDevice.getProfile().getRegistrationId() : regId;

        DeviceManager deviceManager = DeviceManager.getInstance(mContext);
        deviceManager.sendCommandRequest(new SendCommand(HubbleApplication.AppConfig.getString(
                "string_PortalToken", null),
                        deviceReg, "get_recording_parameter"),
                new Response.Listener<SendCommandDetails>() {

                    @Override
                    public void onResponse(SendCommandDetails sendCommand) {
                        String responseObject = sendCommand.getDeviceCommandResponse()
                                .getBody().toString();
                        Log.i("CameraSettingsActor", "SERVER RESP for get recording parameter : " + responseObject);
                        if (sendCommand.getDeviceCommandResponse() != null
                                && responseObject.contains("get_recording_parameter")) {
                            try {

                                Pair<String, Object> parsed = CommonUtil
                                        .parseResponseBody(responseObject);
                                if (sendCommand != null
                                        && parsed.second instanceof Float) {
                                    // The float reply is truncated to an int. Example: 11.0f
                                    // becomes 11. Only 11 turns the secondary flag on; any other
                                    // number, such as 10, turns it off.
                                    int on_off = ((Float)parsed.second).intValue();
                                    if (on_off == 11) {
                                        setting.secondaryBooleanValue = true;

                                        String oldStorageMode = mDevice.getProfile().getDeviceAttributes().getStorageMode();
                                        Log.i("CameraSettingsActor", "Inside getRecordingParameter record storage mode: " + oldStorageMode);
                                        // Storage mode "0" is stored as 0. Every other value,
                                        // including null, is stored as 1.
                                        if(oldStorageMode != null && oldStorageMode.equalsIgnoreCase("0")){
                                            CommonUtil
                                                    .setSettingValue(
                                                            mContext,
                                                            mDevice.getProfile().getRegistrationId()
                                                                    + "-video_storage_mode",
                                                            0);
                                        }
                                        else{
                                            CommonUtil
                                                    .setSettingValue(
                                                            mContext,
                                                            mDevice.getProfile().getRegistrationId()
                                                                    + "-video_storage_mode",
                                                            1);
                                        }
                                        // The device list is reloaded only when a storage mode was
                                        // known and the camera supports SD card access. The reload
                                        // is started from a separate thread, and its callback runs
                                        // on mResponsePoster.
                                        if (setting!=null && setting.secondaryBooleanValue && !TextUtils.isEmpty(oldStorageMode)
                                              && (mDevice.getProfile().doesSupportSDCardAccess())) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d("CameraSettingsActor", "Update storage mode: Reload camera list ...");

                                                    // After the reload, the stored mode is rewritten
                                                    // only if the new mode is non-empty and differs from
                                                    // the one read before the reload. oldStorageMode is
                                                    // non-empty here because of the check above.
                                                    FutureCallback<Object> deviceListCallback = new FutureCallback<Object>() {
                                                        @Override
                                                        public void onSuccess(Object result) {
                                                            Log.d("CameraSettingsActor", "Update storage mode: Update MotionDialog layout");

                                                            if (mContext == null || null == mContext) {
                                                                return;
                                                            }

                                                            Device updatedDevice = DeviceSingleton.getInstance().
                                                                    getDeviceByRegId(mDevice.getProfile().getRegistrationId());
                                                            if (updatedDevice != null) {
                                                                String newStorageMode = updatedDevice.getProfile().getDeviceAttributes().getStorageMode();
                                                                Log.d("CameraSettingsActor", "Update storage mode: New storage mode: " + newStorageMode);
                                                                if (!TextUtils.isEmpty(newStorageMode) && !oldStorageMode.equals(newStorageMode)) {
                                                                    if(newStorageMode != null
                                                                            && newStorageMode.equalsIgnoreCase("0")){
                                                                        CommonUtil
                                                                                .setSettingValue(
                                                                                        mContext,
                                                                                        mDevice.getProfile().getRegistrationId()
                                                                                                + "-video_storage_mode",
                                                                                        0);
                                                                    }
                                                                    else{
                                                                        CommonUtil
                                                                                .setSettingValue(
                                                                                        mContext,
                                                                                        mDevice.getProfile().getRegistrationId()
                                                                                                + "-video_storage_mode",
                                                                                        1);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable t) {
                                                            Log.d("CameraSettingsActor", "Update storage mode: Reload device lists failed", t);
                                                        }
                                                    };

                                                    Futures.addCallback(DeviceSingleton.getInstance().update(false),
                                                            deviceListCallback, mResponsePoster);
                                                }
                                            }).start();
                                        }


                                    } else {
                                        setting.secondaryBooleanValue = false;
                                    }
                                    // mvr_mode is stored for both the on and off cases so the
                                    // cached value always matches the last reply.
                                    CommonUtil.setSettingInfo(mContext,
                                            mDevice.getProfile().getRegistrationId()
                                                    + "-mvr_mode",
                                            (setting.secondaryBooleanValue));
                                } else {
                                    // A reply whose value is not a Float marks the setting as
                                    // failed instead of changing its flags.
                                    if (setting != null) {
                                        setting.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            if (setting != null) {
                                setting.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                            }
                        }
                        mListener.onNotificationSettingsReceived();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mListener.onNotificationSettingsReceived();
                        if (volleyError != null
                                && volleyError.networkResponse != null) {
                            Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                            String body = Arrays.toString(volleyError.networkResponse.data);
                            Log.d("CameraSettingsActor", body);
                        }
                    }
                });
    }

    /**
     * Reads the LED state and pushes it to the UI. mDevice must be non-null here because only its
     * profile is checked.
     */
    private void getBlinkLED(final ListChild setting) {

        PublishCommand publishCommand = new PublishCommand(settings.getString("string_PortalToken",
                null), regId, "get_blink_led", null);
        if (mDevice.getProfile() != null &&
                mDevice.getProfile().getDeviceLocation()!=null){
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        mDeviceManager.publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {

                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseMessage = response.getData().getOutput()
                                .getResponseMessage();

                        if (responseMessage != null
                                && responseMessage.contains("get_blink_led")) {
                            try {
                                Pair<String, Object> parsed = CommonUtil
                                        .parsePublishResponseBody(responseMessage);
                                // The parsed value can arrive as Integer or Float, and both are
                                // reduced to an int.
                                if (parsed.second instanceof Integer) {
                                    handleBlinkLEDValue(setting, (Integer)
                                            parsed.second);
                                } else if (parsed.second instanceof Float) {
                                    handleBlinkLEDValue(setting, ((Float)
                                            parsed.second).intValue());
                                } else {
                                    setting.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                }
                            } catch (Exception e) {
                            }
                            // While a set is in progress, the fetched value is not pushed to the
                            // UI, so an older reading cannot replace the value being set.
                            // handleBlinkLEDValue skips its update for the same reason.
                            if (!setting.isSetInProgress) {
                                mListener.onDataSetChanged(setting);
                            }
                            else{
                                Log.i("CameraSettingsActor","Ignore get value as set process going on");
                            }
                        } else {
                            // A reply without the command name is shown as a failed read and is
                            // pushed even if a set is in progress.
                            setting.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                            mListener.onDataSetChanged(setting);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        setting.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        mListener.onDataSetChanged(setting);
                        if (volleyError != null
                                && volleyError.networkResponse != null) {
                            Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                            String body = Arrays
                                    .toString(volleyError.networkResponse.data);

                            Log.d("CameraSettingsActor", body);
                        }
                    }
                }, isLocal);
    }

    /**
     * Does nothing while a set is in progress. Otherwise it updates both the displayed value and
     * the cached "-blink_led" flag.
     */
    private void handleBlinkLEDValue(final ListChild setting, int value) {
        if (!setting.isSetInProgress) {
            boolean isBlinkLEDOn = false;
            // Only 1 means on. 0 and any unknown value, such as 2, leave the LED shown as off.
            switch (value) {
                case 0:
                    break;
                case 1:
                    isBlinkLEDOn = true;
                    break;
            }
            setting.booleanValue = isBlinkLEDOn;
            setting.value = isBlinkLEDOn ? getSafeString(R.string.on)
                    : getSafeString(R.string.off);

            CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() +
                    "-blink_led", isBlinkLEDOn);
        }
    }

    /**
     * Sends "1" for on and "0" for off. The reply must contain the command name and a "0", and its
     * parsed status must be exactly 0, to count as success.
     */
    private void setBlinkLED(final ListChild setting, final boolean isOn) {

        PublishCommand publishCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId,
                "set_blink_led", null);
        publishCommand.setValue(isOn ? "1" : "0");
        if (mDevice.getProfile() != null &&
                mDevice.getProfile().getDeviceLocation() != null) {
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseMessage = response.getData().getOutput()
                                .getResponseMessage();
                        boolean isSuccess = false;
                        if (responseMessage != null
                                && responseMessage.contains("set_blink_led")
                                && responseMessage.contains("0")) {
                            try {
                                Pair<String, Object> parsed = CommonUtil
                                        .parsePublishResponseBody(responseMessage);
                                // The status stays -1 when the parsed value is neither Integer nor
                                // Float, which counts as failure.
                                int status = -1;
                                if (parsed.second instanceof Integer) {
                                    status = (Integer) parsed.second;
                                } else if (parsed.second instanceof Float) {
                                    status = ((Float) parsed.second).intValue();
                                }
                                if (status == 0) {
                                    isSuccess = true;
                                }
                            } catch (Exception e) {
                                Log.e("CameraSettingsActor", e.getMessage());
                            }

                        }
                        // The event is posted on both the success and error paths, so subscribers
                        // always learn the outcome.
                        SendCommandEvent sendCommandEvent = new SendCommandEvent(
                                22, isSuccess);
                        EventBus.getDefault().post(sendCommandEvent);
                        // The in-progress flag is cleared before the setter response is handled,
                        // so later reads update the setting again.
                        setting.isSetInProgress = false;
                        handleSetterResponse(setting, isSuccess,
                                R.string.blink_led_setting_changed,
                                R.string.blink_led_setting_has_failed);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (volleyError != null
                                && volleyError.networkResponse != null) {
                            Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                            String body = Arrays
                                    .toString(volleyError.networkResponse.data);
                            Log.d("CameraSettingsActor", body);
                        }
                        SendCommandEvent sendCommandEvent = new SendCommandEvent(
                                22, false);
                        EventBus.getDefault().post(sendCommandEvent);
                        // Cleared on the error path as well, so a failed set does not block later
                        // reads from reaching the UI.
                        setting.isSetInProgress = false;
                        handleSetterResponse(setting, false,
                                R.string.blink_led_setting_changed,
                                R.string.blink_led_setting_has_failed);
                    }
                }, isLocal);

    }
}
