package com.calrizo.syvalia.actors;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.SecureConfig;
import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.Device;
import com.jalbebex.events.SendCommandEvent;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.util.ListChild;
import com.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * Sends single camera settings as PublishCommand requests through DeviceManager. Each result goes
 * to handleSetterResponse, and most setters also post a SendCommandEvent with a fixed id per
 * setting.
 */
public class CameraSettingsActor extends Actor
{
    private DeviceManager mDeviceManager;
    private SecureConfig settings;
    /**
     * Written only by the set_motion_area reply and compared to 200 there.
     */
    int responseCode = -1;
    private String regId;
    private Device mDevice;
    private Context mContext;
    /**
     * Passed as the last argument of every publishCommandRequest in this class.
     */
    private boolean isLocal = false;

    /**
     * Reset to -1 in the motion source error path.
     */
    int setStatus = -1;
    /**
     * Only SetMotionSource writes this field. The other setters declare a local of the same name,
     * so concurrent motion source replies share this one flag.
     */
    boolean success = false;

    /**
     * Sends set_motion_source. The item and the stored setting are updated only when the parsed
     * reply value is 0.
     */
    private void SetMotionSource(final ListChild listChild,int motionSource){
        // If no portal token is stored, null is passed as the token.
        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_motion_source", null);
        command.setValue(""+motionSource);
        // The device IP is attached only when both the profile and its location exist. Otherwise
        // the command carries no local IP.
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            command.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        this.mDeviceManager.publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String respBody = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : "+ respBody);

                        // The reply must echo the command name. A null or unrelated body is a
                        // failure.
                        if(respBody != null && respBody.contains("set_motion_source")) {
                            try {

                                Pair result = CommonUtil.parsePublishResponseBody(respBody);
                                int value = -1;

                                // The parsed value may arrive as an Integer or a Float. A Float is
                                // truncated, so 0.0f becomes 0. Any other type, or a null pair,
                                // leaves -1 and counts as failure.
                                if (result != null && (result.second instanceof Integer)) {
                                    value = (Integer) result.second;
                                } else if (result != null && (result.second instanceof Float)) {
                                    value = ((Float) result.second).intValue();
                                }

                                // Only a parsed value of exactly 0 means the camera accepted the
                                // source.
                                if(value == 0){
                                    success = true;
                                    listChild.motionSource = motionSource;
                                   // The setting is persisted under the registration id plus
                                   // "-motion_source" only on success. For example, id "X1" gives
                                   // the key "X1-motion_source".
                                   CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId() + "-motion_source",
                                            motionSource);
                                } else {
                                    success = false;
                                }
                                handleSetterResponse(listChild, success, R.string.motion_source_applied, R.string.motion_source_failed);
                            } catch (Exception e) {
                                // Any exception in parsing or persisting reports failure instead
                                // of leaving the item without a result.
                                handleSetterResponse(listChild, false, R.string.motion_source_applied, R.string.motion_source_failed);
                            }
                        } else {
                            handleSetterResponse(listChild, false, R.string.motion_source_applied, R.string.motion_source_failed);
                        }
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        // Failure is reported whether or not the error carries a network response.
                        setStatus = -1;
                        handleSetterResponse(listChild, false, R.string.motion_source_applied, R.string.motion_source_failed);
                    }
                },isLocal);
    }
    /**
     * Sends set_contrast and reports through event id 8 and the contrast messages.
     */
    private void setContrast(final ListChild listChild, int contrast) {
        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_contrast", null);
        command.setValue(""+contrast);
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            command.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        this.mDeviceManager.publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String respBody = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : "+ respBody);

                        boolean success = false;
                        if(respBody != null && respBody.contains("set_contrast")) {
                            // The check passes if the reply contains any '0' character anywhere,
                            // not only a parsed result of zero. For example "set_contrast: 0" and
                            // "set_contrast: 10" both pass.
                            if(respBody.contains("0")) {
                                try {
                                    CommonUtil.parsePublishResponseBody(respBody);
                                } catch (Exception e) {
                                }
                                // a parse failure does not turn the change into a failure
                                success = true;
                            } else {
                                success = false;
                            }
                        }

                        // Id 8 is posted on success, failure and error alike, so a listener gets
                        // one event per request.
                        SendCommandEvent commandEvent = new SendCommandEvent(8, success);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, success, R.string.contrast_changed, R.string.contrast_change_failed);
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        SendCommandEvent commandEvent = new SendCommandEvent(8, false);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, false, R.string.contrast_changed, R.string.contrast_change_failed);
                    }
                },isLocal);
    }
    /**
     * Sends set_brightness and reports through event id 10, tracking and the brightness messages.
     */
    private void setBrightness(final ListChild listChild, int brightness) {

        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_brightness", null);
        command.setValue("" + brightness);
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            command.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        this.mDeviceManager.publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String respBody = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + respBody);

                        boolean success = false;
                        if (respBody != null && respBody.contains("set_brightness")) {
                            if (respBody.contains("0")) {
                                // Brightness is tracked with 3000L on success and 3001L on any
                                // failure, including the error path.
                                trackUnoCoreDeviceSettingsEvent(3000L, mDevice);
                                success = true;
                            } else {
                                success = false;
                            }
                        }
                        if(!success){
                            trackUnoCoreDeviceSettingsEvent(3001L, mDevice);
                        }
                        SendCommandEvent commandEvent = new SendCommandEvent(10, success);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, success, R.string.brightness_changed, R.string.brightness_change_failed);
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error is tracked and reported before it is logged.
                        trackUnoCoreDeviceSettingsEvent(3001L, mDevice);
                        SendCommandEvent commandEvent = new SendCommandEvent(10, false);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, false, R.string.brightness_changed, R.string.brightness_change_failed);
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                    }
                },isLocal);
    }

    /**
     * Sends set_flicker with the integer as given. It reports through event id 12.
     */
    private void setLEDFlicker(final ListChild listChild, int ledFlickerInt) {

        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_flicker", null);
        command.setValue("" + ledFlickerInt);
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            command.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        this.mDeviceManager.publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String respBody = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : "+ respBody);

                        boolean success = false;
                        if(respBody != null && respBody.contains("set_flicker")) {
                            // Unlike contrast, a parse failure here turns the change into a
                            // failure.
                            if (respBody.contains("0")) {
                                try {
                                    CommonUtil.parsePublishResponseBody(respBody);
                                    success = true;
                                } catch (Exception e) {
                                    success = false;
                                }
                            } else {
                                success = false;
                            }
                        }
                        SendCommandEvent commandEvent = new SendCommandEvent(12, success);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, success, R.string.led_flicker_changed, R.string.led_flicker_change_failed);
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        SendCommandEvent commandEvent = new SendCommandEvent(12, false);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, false, R.string.led_flicker_changed, R.string.led_flicker_change_failed);
                    }
                },isLocal);

    }

    /**
     * Sends overlay_date_set as "1" for true and "0" for false. It reports through event id 13.
     */
    private void setOverlayDate(final ListChild listChild, boolean overlayDate) {

        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "overlay_date_set", null);
        if(overlayDate){
            command.setValue("" + 1);
        } else {
            command.setValue("" + 0);
        }
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            command.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        this.mDeviceManager.publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String respBody = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : "+ respBody);

                        if(respBody != null && respBody.contains("overlay_date_set") && respBody.contains("0")) {
                            // a parse failure reports nothing
                            try {
                                CommonUtil.parsePublishResponseBody(respBody);
                                SendCommandEvent commandEvent = new SendCommandEvent(13, true);
                                EventBus.getDefault().post(commandEvent);
                                handleSetterResponse(listChild, true, R.string.change_overlay_date_success, R.string.change_overlay_date_fail);
                            } catch (Exception e) {
                            }
                            // Returning here keeps the failure report below from also running
                            // after a success report, or after a swallowed parse failure.
                            return;
                        }
                        SendCommandEvent commandEvent = new SendCommandEvent(13, false);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, false, R.string.change_overlay_date_success, R.string.change_overlay_date_fail);
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        SendCommandEvent commandEvent = new SendCommandEvent(13, false);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, false, R.string.change_overlay_date_success, R.string.change_overlay_date_fail);
                    }
                },isLocal);

    }


    /**
     * Sends set_night_light_status with the status as given. It reports through event id 21.
     */
    private void setNightLight(final ListChild listChild, int status) {
        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_night_light_status", null);
        command.setValue("" + status);
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            command.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        this.mDeviceManager.publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String respBody = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : "+ respBody);

                        boolean success = false;
                        // With no else branch, a reply that lacks '0' leaves success false.
                        if(respBody != null && respBody.contains("set_night_light_status")) {
                            if (respBody.contains("0")) {
                                try {
                                    CommonUtil.parsePublishResponseBody(respBody);
                                    success = true;
                                } catch (Exception e) {
                                    success = false;
                                }
                            }
                        }

                        SendCommandEvent commandEvent = new SendCommandEvent(21, success);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, success, R.string.night_light_changed_success, R.string.night_light_changed_failed);
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        SendCommandEvent commandEvent = new SendCommandEvent(21, false);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, false, R.string.night_light_changed_success, R.string.night_light_changed_failed);
                    }
                },isLocal);

    }

    /**
     * Sends set_flipup as "1" for ceiling mount and "0" otherwise. It reports through event id 9.
     */
    private void setCeilingMount(final ListChild listChild, boolean isCeilingMount) {
        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_flipup", null);
        command.setValue("" + (isCeilingMount ? 1 : 0));
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            command.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        this.mDeviceManager.publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        // The in-progress flag is cleared first in both callbacks, so it is reset
                        // even if the reply chain below throws.
                        listChild.isSetInProgress = false;
                        String respBody = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : "+ respBody);

                        boolean success = false;
                        if(respBody != null && respBody.contains("set_flipup")) {
                            if (respBody.contains("0")) {
                                success = true;
                            }
                        }

                        // The stored value comes from listChild.booleanValue, not the
                        // isCeilingMount argument. On failure its inverse is stored under the
                        // registration id plus "-cm".
                        CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() + "-cm",
                                success ? listChild.booleanValue : !listChild.booleanValue);
                        SendCommandEvent commandEvent = new SendCommandEvent(9, success);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, success, R.string.camera_image_flipped, R.string.camera_image_flip_failed);
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listChild.isSetInProgress = false;
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        SendCommandEvent commandEvent = new SendCommandEvent(9, false);
                        EventBus.getDefault().post(commandEvent);
                        handleSetterResponse(listChild, false, R.string.camera_image_flipped, R.string.camera_image_flip_failed);
                    }
                },isLocal);
    }

    /**
     * Sends set_motion_area. When disabling, it first sends set_recording_parameter.
     * selectedMotionMapType is not used in this method.
     */
    private void setMotionDetection(final ListChild listChild, boolean isMotionDetection, int selectedMotionMapType) {

        // The item shows the requested state before any reply arrives. Only
        // setMotionDetectionResponse later reports the outcome.
        listChild.booleanValue = isMotionDetection;
        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_motion_area", null);
        // Enabling sends grid "1x1" with zone "00". Disabling sends the grid without a zone.
        if(isMotionDetection) {
            command.setMvrToggleGrid("1x1");
            command.setMvrToggleZone("00");
        } else {
            command.setMvrToggleGrid("1x1");
            // Disabling also sends a separate set_recording_parameter "01" without waiting for it.
            // Its reply is only logged and has no effect on the reported outcome. Either reply may
            // arrive first.
            PublishCommand command1 = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_recording_parameter", null);
            command1.setValue("01");
            if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
                command1.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
            }
            mDeviceManager.publishCommandRequest(command1, new Response.Listener<JobStatusResponse>() {
                        @Override
                        public void onResponse(JobStatusResponse response) {
                            String respBody = response.getData().getOutput().getResponseMessage();
                            Log.i("CameraSettingsActor", "SERVER RESP : "+ respBody);

                            if(respBody != null && respBody.contains("set_recording_parameter")) {
                                if (respBody.contains("0")) {
                                    try {
                                        CommonUtil.parsePublishResponseBody(respBody);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error != null && error.networkResponse != null) {
                                Log.d("CameraSettingsActor", error.networkResponse.toString());
                                Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                            }
                        }
                    },isLocal);
            // These are cleared as soon as the requests are sent, before either reply, and stay
            // cleared even if disabling fails.
            listChild.secondaryBooleanValue = false;
            listChild.modeVda = "";
        }

        // Setting the IP after the branch applies it to the main command in both cases. The
        // recording command sets its own IP.
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            command.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        this.mDeviceManager.publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String respBody = response.getData().getOutput().getResponseMessage();
                        responseCode = response.getStatus();
                        Log.i("CameraSettingsActor", "SERVER RESP : "+ respBody);

                        if(respBody != null && respBody.contains("set_motion_area")) {
                            if (respBody.contains("0")) {
                                try {
                                    // Success here needs three things: the echoed command name, a
                                    // '0' in the body, and a response status of 200. Any other
                                    // status reports failure even when the body looks good.
                                    if(responseCode == 200) {
                                        setMotionDetectionResponse(true, listChild);
                                    } else {
                                        setMotionDetectionResponse(false, listChild);
                                    }

                                    // This parse runs after the outcome is already reported, and
                                    // its exceptions are swallowed. If setMotionDetectionResponse
                                    // itself throws, nothing more is reported.
                                    CommonUtil.parseResponseBody(respBody);
                                } catch (Exception e) {}
                            } else {
                                setMotionDetectionResponse(false, listChild);
                            }
                        } else {
                            setMotionDetectionResponse(false, listChild);
                        }
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure is reported before logging, so a logging problem cannot skip it.
                        setMotionDetectionResponse(false, listChild);
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                    }
                },isLocal);
    }

}
