package com.calrizo.syvalia.actors;

import android.content.Context;
import android.util.Log;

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
 * Sends camera setting commands through DeviceManager and turns each reply into a SendCommandEvent
 * on the default EventBus, plus a handleSetterResponse call. A reply counts as success only when
 * its response message names the command, and for most commands it must also contain a 0.
 */
public class CameraSettingsActor extends Actor {

    private DeviceManager mDeviceManager;
    private String regId;
    private SecureConfig settings;
    private boolean isLocal = false;
    private Context mContext;
    private Device mDevice;

    /**
     * Sends two separate commands, the park flag and then the timer. Example: parkTimerMinutes 5
     * is sent as 300. mDevice must be non-null here, since only its profile and location are
     * checked.
     */
    private void setPark(final ListChild child, final boolean isEnabled, int parkTimerMinutes) {
        // the park timer is sent to the camera in seconds
        int parkTimerInSeconds = parkTimerMinutes * 60;
        String parkValue = (isEnabled ? "1" : "0");
        String pubCommand = "set_cam_park";
        // The token falls back to null when none is stored. Every command in this class is built
        // with the same token and regId.
        PublishCommand enableParkCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, pubCommand, null);
        enableParkCommand.setValue(parkValue);
        // The local IP is set only when both the profile and its location exist. Otherwise the
        // command carries no device IP.
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            enableParkCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        // The timer command below is sent without waiting for this reply. This listener only logs,
        // so a failed park flag produces no event and no UI message.
        mDeviceManager.publishCommandRequest(enableParkCommand, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseMessage = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + responseMessage);
                        // This is a substring check, so a 0 anywhere in the message passes, not
                        // only a status field. A parse failure here is ignored.
                        if (responseMessage != null && responseMessage.contains("set_cam_park") && responseMessage.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(responseMessage);
                            } catch (Exception e) { }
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
                }, isLocal);
        // pubCommand is reused for the second command; the first command object already holds its
        // own name.
        pubCommand = "set_park_timer";
        PublishCommand parkTimerCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, pubCommand, null);
        parkTimerCommand.setValue((parkTimerInSeconds + ""));
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            parkTimerCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(parkTimerCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseMessage = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + responseMessage);
                        if (responseMessage != null && responseMessage.contains("set_park_timer") && responseMessage.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(responseMessage);

                                // Event id 3 is only posted from the timer reply, so park success
                                // is judged by the timer command alone.
                                SendCommandEvent parkEvent = new SendCommandEvent(3, true);
                                EventBus.getDefault().post(parkEvent);

                                handleSetterResponse(child, true, R.string.park_settings_changed, R.string.park_mode_change_failed);
                            } catch (Exception e) {
                            }
                        } else {
                            SendCommandEvent parkEvent = new SendCommandEvent(3, false);
                            EventBus.getDefault().post(parkEvent);

                            handleSetterResponse(child, false, R.string.park_settings_changed, R.string.park_mode_change_failed);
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

                        SendCommandEvent parkEvent = new SendCommandEvent(3, false);
                        EventBus.getDefault().post(parkEvent);

                        handleSetterResponse(child, false, R.string.park_settings_changed, R.string.park_mode_change_failed);
                    }
                }, isLocal);
    }

    /**
     * The command name itself carries the on or off choice, so no value is set on this command.
     */
    private void setSoundDetection(final ListChild child, final boolean isEnabled) {
        String pubCommand = isEnabled ? "vox_enable" : "vox_disable";
        // The listener matches the reply against this final copy, because the anonymous class can
        // only capture a final local.
        final String command = pubCommand;
        PublishCommand soundDetectionCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, pubCommand, null);
        // Unlike the park, LED and temperature setters, this method tolerates a null mDevice when
        // setting the IP.
        if(mDevice != null && mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            soundDetectionCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(
                soundDetectionCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseMessage = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + responseMessage);
                        if (responseMessage != null && responseMessage.contains(command) && responseMessage.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(responseMessage);
                                // The stored flag comes from child.booleanValue, not isEnabled, so
                                // both must agree for the saved state to match the camera.
                                CommonUtil.setSettingInfo(mContext, regId + "-sound_status", child.booleanValue);

                                SendCommandEvent soundEvent = new SendCommandEvent(4, true);
                                EventBus.getDefault().post(soundEvent);
                                // 3006 is tracked on success, and 3007 on the failure paths of
                                // this command.
                                trackUnoCoreDeviceSettingsEvent(3006L, mDevice);

                                handleSetterResponse(child, true, R.string.sound_detection_changed, R.string.sound_detection_change_failed);
                            } catch (Exception e) {
                                // A parse failure is tracked, but it posts no event and gives no
                                // UI result.
                                trackUnoCoreDeviceSettingsEvent(3007L, mDevice);
                            }
                        } else {
                            SendCommandEvent soundEvent = new SendCommandEvent(4, false);
                            EventBus.getDefault().post(soundEvent);
                            handleSetterResponse(child, false, R.string.sound_detection_changed, R.string.sound_detection_change_failed);
                            trackUnoCoreDeviceSettingsEvent(3007L, mDevice);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                            // The failure is tracked only when a network response is present. The
                            // event and the message go out either way.
                            trackUnoCoreDeviceSettingsEvent(3007L, mDevice);
                        }
                        SendCommandEvent soundEvent = new SendCommandEvent(4, false);
                        EventBus.getDefault().post(soundEvent);

                        handleSetterResponse(child, false, R.string.sound_detection_changed, R.string.sound_detection_change_failed);
                    }
                }, isLocal);
    }

    private void setSoundThreshold(final ListChild child, final int threshold) {
        if (mDevice != null && mDevice.getProfile() != null && mDevice.getProfile().isVTechCamera()) {
            String.valueOf(threshold + 1);
        }
        String pubCommand = "vox_set_threshold";
        PublishCommand soundThresholdCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, pubCommand, null);
        soundThresholdCommand.setValue(threshold + "");
        if(mDevice != null && mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            soundThresholdCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(
                soundThresholdCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseMessage = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + responseMessage);
                        if (responseMessage != null && responseMessage.contains("vox_set_threshold") && responseMessage.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(responseMessage);
                                // The stored sensitivity comes from child.intValue, not from the
                                // threshold argument that was sent.
                                CommonUtil.setSettingValue(mContext, regId + "-sound_sensitivity", child.intValue);

                                // This shares event id 4 with setSoundDetection.
                                SendCommandEvent soundEvent = new SendCommandEvent(4, true);
                                EventBus.getDefault().post(soundEvent);
                                trackUnoCoreDeviceSettingsEvent(3008L, mDevice);

                                handleSetterResponse(child, true, R.string.sensitivity_changed, R.string.sensitivity_changed_failed);
                            } catch (Exception e) {
                                // A parse failure is tracked, but it posts no event and gives no
                                // UI result.
                                trackUnoCoreDeviceSettingsEvent(3009L, mDevice);
                            }
                        } else {
                            SendCommandEvent soundEvent = new SendCommandEvent(4, false);
                            EventBus.getDefault().post(soundEvent);

                            trackUnoCoreDeviceSettingsEvent(3009L, mDevice);

                            handleSetterResponse(child, false, R.string.sensitivity_changed, R.string.sensitivity_changed_failed);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));

                            // The failure is tracked only when a network response is present. The
                            // event and the message go out either way.
                            trackUnoCoreDeviceSettingsEvent(3009L, mDevice);
                        }
                        SendCommandEvent soundEvent = new SendCommandEvent(4, false);
                        EventBus.getDefault().post(soundEvent);

                        handleSetterResponse(child, false, R.string.sensitivity_changed, R.string.sensitivity_changed_failed);
                    }
                }, isLocal);
    }

    private void setStatusLED(final ListChild child, final boolean isEnabled) {
        String pubCommand = "set_led_func";
        PublishCommand statusLEDCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, pubCommand, null);
        statusLEDCommand.setValue(isEnabled ? "1" : "0");
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            statusLEDCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(statusLEDCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseMessage = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + responseMessage);
                        // Unlike the other setters, success here needs only the command name in
                        // the reply; no 0 is required.
                        if (responseMessage != null && responseMessage.contains("set_led_func")) {
                            try {
                                CommonUtil.parsePublishResponseBody(responseMessage);

                                SendCommandEvent statusLedEvent = new SendCommandEvent(5, true);
                                EventBus.getDefault().post(statusLedEvent);

                                handleSetterResponse(child, true, R.string.status_led_changed, R.string.status_led_change_failed);
                            } catch (Exception e) {
                            }
                        } else {
                            SendCommandEvent statusLedEvent = new SendCommandEvent(5, false);
                            EventBus.getDefault().post(statusLedEvent);

                            handleSetterResponse(child, false, R.string.status_led_changed, R.string.status_led_change_failed);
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
                        SendCommandEvent statusLedEvent = new SendCommandEvent(5, false);
                        EventBus.getDefault().post(statusLedEvent);

                        handleSetterResponse(child, false, R.string.status_led_changed, R.string.status_led_change_failed);
                    }
                }, isLocal);
    }

    /**
     * Enables or disables the low-temperature alert. On success it chains to
     * setHighTemperatureDetection with the same child and flag.
     */
    private void setTemperatureDetection(final ListChild child, final boolean isEnabled) {
        String setRequest = "set_temp_lo_enable";
        final String value = isEnabled ? "1" : "0";
        PublishCommand tempDetectionCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, setRequest, null);
        tempDetectionCommand.setValue(value);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            tempDetectionCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(
                tempDetectionCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseMessage = response.getData().getOutput()
                                .getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP set_temp_lo_enable : " + responseMessage);
                        // The success rule is the same as the other setters: the command name plus
                        // a 0 anywhere in the message.
                        if (responseMessage != null && responseMessage.contains("set_temp_lo_enable") && responseMessage.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(responseMessage);
                                SendCommandEvent tempEvent = new SendCommandEvent(6, true);
                                // The key uses the profile's registration id rather than regId, so
                                // the profile must be non-null on this path.
                                CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() + "-low_temp_status", child.booleanValue);
                                // The success event with id 6 is posted here and posted again by
                                // the high-temperature reply, so subscribers can see it twice for
                                // one change.
                                EventBus.getDefault().post(tempEvent);

                                // This path does not call handleSetterResponse. The UI result for
                                // an enable or disable comes from the high-temperature reply that
                                // follows.
                                trackUnoCoreDeviceSettingsEvent(3012L, mDevice);
                                // the high temperature alert follows the low one
                                setHighTemperatureDetection(child, isEnabled);
                            } catch (Exception e) {
                                // A parse failure is tracked, but the high-temperature command is
                                // not sent and no UI result is given.
                                trackUnoCoreDeviceSettingsEvent(3013L, mDevice);
                            }
                        } else {
                            SendCommandEvent tempEvent = new SendCommandEvent(6, false);
                            EventBus.getDefault().post(tempEvent);
                            handleSetterResponse(child, false, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);
                            trackUnoCoreDeviceSettingsEvent(3013L, mDevice);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", "set_temp_lo_enable : "
                                    + error.networkResponse.toString());
                            Log.d("CameraSettingsActor",
                                    Arrays.toString(error.networkResponse.data));
                        }
                        SendCommandEvent tempEvent = new SendCommandEvent(6, false);
                        EventBus.getDefault().post(tempEvent);
                        handleSetterResponse(child, false, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);

                        trackUnoCoreDeviceSettingsEvent(3013L, mDevice);
                    }
                }, isLocal);
    }

    /**
     * This is only called after the low-temperature command succeeds. It sends the same isEnabled
     * value, but stores child.secondaryBooleanValue as the high status.
     */
    private void setHighTemperatureDetection(final ListChild child, final boolean isEnabled) {
        String setRequest = "set_temp_hi_enable";
        final String value = isEnabled ? "1" : "0";
        PublishCommand tempHiDetectionCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, setRequest, null);
        tempHiDetectionCommand.setValue(value);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            tempHiDetectionCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(
                tempHiDetectionCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseMessage = response.getData().getOutput()
                                .getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP set_temp_hi_enable : " + responseMessage);
                        if (responseMessage != null && responseMessage.contains("set_temp_hi_enable") && responseMessage.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(responseMessage);
                                SendCommandEvent tempEvent = new SendCommandEvent(6, true);
                                // The stored flag comes from secondaryBooleanValue, while the
                                // camera was sent isEnabled. Both must agree for the stored state
                                // to match the camera.
                                CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() + "-high_temp_status", child.secondaryBooleanValue);
                                EventBus.getDefault().post(tempEvent);

                                handleSetterResponse(child, true, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);
                                // This reuses 3012, the same code tracked when the low alert
                                // succeeds.
                                trackUnoCoreDeviceSettingsEvent(3012L, mDevice);
                            } catch (Exception e) {
                            }
                        } else {
                            SendCommandEvent tempEvent = new SendCommandEvent(6, false);
                            EventBus.getDefault().post(tempEvent);
                            handleSetterResponse(child, false, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);

                            trackUnoCoreDeviceSettingsEvent(3013L, mDevice);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", "set_temp_hi_enable" + error.networkResponse.toString());
                            Log.d("CameraSettingsActor",
                                    Arrays.toString(error.networkResponse.data));
                        }
                        // Here the failure is tracked unconditionally, unlike the sound error
                        // listeners, which track only with a network response.
                        trackUnoCoreDeviceSettingsEvent(3013L, mDevice);
                        SendCommandEvent tempEvent = new SendCommandEvent(6, false);
                        EventBus.getDefault().post(tempEvent);
                        handleSetterResponse(child, false, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);
                    }
                }, isLocal);
    }

    /**
     * The reply has three outcomes: it names the command with a 0, it names the command without a
     * 0, or it does not name the command at all.
     */
    private void setLowTemperatureThreshold(final ListChild child, final int threshold) {
        String setRequest = "set_temp_lo_threshold";
        PublishCommand tempThresholdCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, setRequest, null);
        tempThresholdCommand.setValue(threshold + "");
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            tempThresholdCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(
                tempThresholdCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseMessage = response.getData().getOutput()
                                .getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP set_temp_lo_threshold: " + responseMessage);
                        if (responseMessage != null && responseMessage.contains("set_temp_lo_threshold")) {
                            // This is the same substring rule as the other setters: any 0 in a
                            // reply that names the command counts as success.
                            if (responseMessage.contains("0")) {
                                try {
                                    CommonUtil.parsePublishResponseBody(responseMessage);
                                    // The stored value comes from child.intValue, not from the
                                    // threshold argument that was sent.
                                    CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId() + "-low_temp_value", child.intValue);
                                    trackUnoCoreDeviceSettingsEvent(3010L, mDevice);

                                    SendCommandEvent tempEvent = new SendCommandEvent(6, true);
                                    EventBus.getDefault().post(tempEvent);
                                    handleSetterResponse(child, true, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);
                                } catch (Exception e) {
                                    trackUnoCoreDeviceSettingsEvent(3011L, mDevice);
                                }
                            } else {
                                SendCommandEvent tempEvent = new SendCommandEvent(6, false);
                                EventBus.getDefault().post(tempEvent);
                                // Only replies that contain -1 are tracked as failures. Other
                                // replies without a 0 still post the failure and show the message,
                                // but are not tracked.
                                if(responseMessage.contains("-1")) {
                                    trackUnoCoreDeviceSettingsEvent(3011L, mDevice);
                                }

                                handleSetterResponse(child, false, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);
                            }
                        } else {
                            // A reply that does not name the command is both tracked and reported
                            // as a failure.
                            trackUnoCoreDeviceSettingsEvent(3011L, mDevice);
                            SendCommandEvent tempEvent = new SendCommandEvent(6, false);
                            EventBus.getDefault().post(tempEvent);
                            handleSetterResponse(child, false, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", "set_temp_lo_threshold "
                                    + error.networkResponse.toString());
                            Log.d("CameraSettingsActor",
                                    Arrays.toString(error.networkResponse.data));
                        }
                        trackUnoCoreDeviceSettingsEvent(3011L, mDevice);
                        SendCommandEvent tempEvent = new SendCommandEvent(6, false);
                        EventBus.getDefault().post(tempEvent);
                        handleSetterResponse(child, false, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);
                    }
                }, isLocal);
    }
}
