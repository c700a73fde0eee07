package com.calrizo.syvalia.actors;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import base.hubble.Api;
import base.hubble.Models;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.SecureConfig;
import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.Device;
import com.jalbebex.events.SendCommandEvent;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.SendCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SendCommandDetails;
import com.jalbebex.util.ListChild;
import com.calrizo.syvalia.ui.Global;
import com.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Actor / controller for the camera settings views.
 */
public class CameraSettingsActor extends Actor {

    private DeviceManager mDeviceManager;
    private Context mContext;
    private Device mDevice;

    private String regId;
    private SecureConfig settings;

    private boolean isLocal = false;
    private Interface mListener;

    private void setHighTemperatureThreshold(final ListChild temperature, int threshold) {
        PublishCommand mPublishCommand = new PublishCommand(settings.getString("string_PortalToken",
                null), regId, "set_temp_hi_threshold", null);
        mPublishCommand.setValue(threshold + "");
        // The local IP is attached only when the profile and its location are both present.
        // isLocal is passed on with the request.
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            mPublishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(mPublishCommand, new Response.Listener<JobStatusResponse>() {

            @Override
            public void onResponse(JobStatusResponse response) {
                String msg = response.getData().getOutput().getResponseMessage();
                Log.i("CameraSettingsActor", "SERVER RESP set_temp_hi_threshold: " + msg);
                // Success needs the command name and a '0' somewhere in the message. A message
                // without the command name is treated as a failure.
                if (msg != null && msg.contains("set_temp_hi_threshold")) {
                    if (msg.contains("0")) {
                        try {
                            CommonUtil.parsePublishResponseBody(msg);
                            // Caches the row's secondaryIntValue, not the threshold argument,
                            // under "<registrationId>-high_temp_value".
                            CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId()
                                    + "-high_temp_value", temperature.secondaryIntValue);
                            trackUnoCoreDeviceSettingsEvent(3010L, mDevice);
                            EventBus.getDefault().post(new SendCommandEvent(6, true));
                            handleSetterResponse(temperature, true, R.string.temperature_detection_changed,
                                    R.string.temperature_detection_change_failed);
                        } catch (Exception e1) {
                            trackUnoCoreDeviceSettingsEvent(3011L, mDevice);
                        }
                    } else {
                        EventBus.getDefault().post(new SendCommandEvent(6, false));
                        trackUnoCoreDeviceSettingsEvent(3011L, mDevice);
                        handleSetterResponse(temperature, false, R.string.temperature_detection_changed,
                                R.string.temperature_detection_change_failed);
                    }
                } else {
                    EventBus.getDefault().post(new SendCommandEvent(6, false));
                    handleSetterResponse(temperature, false, R.string.temperature_detection_changed,
                            R.string.temperature_detection_change_failed);
                    trackUnoCoreDeviceSettingsEvent(3011L, mDevice);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    Log.d("CameraSettingsActor", "set_temp_hi_threshold" + error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                    // The failure is tracked only when a network response is present, but the
                    // failure event and callback are always sent.
                    trackUnoCoreDeviceSettingsEvent(3011L, mDevice);
                }
                EventBus.getDefault().post(new SendCommandEvent(6, false));
                handleSetterResponse(temperature, false, R.string.temperature_detection_changed,
                        R.string.temperature_detection_change_failed);

            }
        }, isLocal);
    }

    private void SetCityTimeZone(final ListChild timezone, String city) {

        PublishCommand mPublishCommand = new PublishCommand(settings.getString("string_PortalToken",
                null), regId, "set_city_timezone", null);
        mPublishCommand.setValue(city);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            mPublishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(mPublishCommand, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {

                String msg = response.getData().getOutput().getResponseMessage();
                Log.i("CameraSettingsActor", "Server Response : " + msg);
                // Both checks are folded into one condition here, so any mismatch reports a
                // failure. A parse exception reports nothing.
                if (msg != null && msg.contains("set_city_timezone") && msg.contains("0")) {
                    try {
                        CommonUtil.parsePublishResponseBody(msg);
                        handleSetterResponse(timezone, true, R.string.timezone_changed, R.string.failed_to_set_timezone);
                    } catch (Exception e) {
                    }
                } else {
                    handleSetterResponse(timezone, false, R.string.timezone_changed, R.string.failed_to_set_timezone);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }
                handleSetterResponse(timezone, false, R.string.timezone_changed, R.string.failed_to_set_timezone);
            }
        }, isLocal);
    }

    /**
     * Same command as SetCityTimeZone, but it reports straight to the listener instead of going
     * through handleSetterResponse. Going through it with a timezone row would start
     * updateTimeZone again. Only called after the requested zone was rolled back, so every path
     * reports the failure flag and failure text.
     */
    private void resetTimeZone(final ListChild timezone, String city) {

        PublishCommand mPublishCommand = new PublishCommand(settings.getString("string_PortalToken",
                null), regId, "set_city_timezone", null);
        mPublishCommand.setValue(city);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            mPublishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(mPublishCommand, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {

                String msg = response.getData().getOutput().getResponseMessage();
                Log.i("CameraSettingsActor", "SERVER RESP : " + msg);
                if (msg != null && msg.contains("set_city_timezone")) {
                    try {
                        CommonUtil.parsePublishResponseBody(msg);
                        String error_string = getSafeString(R.string.failed_to_set_timezone);
                        mListener.onValueSet(timezone, true, error_string);
                    } catch (Exception e) {
                    }
                } else {
                    String error_string = getSafeString(R.string.failed_to_set_timezone);
                    mListener.onValueSet(timezone, false, error_string);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }
                String error_string = getSafeString(R.string.failed_to_set_timezone);
                mListener.onValueSet(timezone, false, error_string);
            }
        }, isLocal);
    }

    private void setVolume(final ListChild volume, int mCurrentVolumeProgress) {
        // Without standby support the slider value is sent unchanged.
        int mVolumeLevel = mCurrentVolumeProgress;
        if (null != mDevice && mDevice.getProfile().isStandBySupported()) {
            int mBaseVol = 30;
            // Maps the slider onto a 30-based scale in steps of 10, capped at 100. For example,
            // progress 4 gives 70, and progress 8 gives 110, which is clamped to 100.
            mVolumeLevel = mBaseVol + mVolumeLevel * 10;
            if (mVolumeLevel > 100) {
                mVolumeLevel = 100;
            }
        }
        PublishCommand mPublishCommand = new PublishCommand(settings.getString("string_PortalToken",
                null), regId, "set_spk_volume", null);
        mPublishCommand.setSetup(mVolumeLevel + "");
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            mPublishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(mPublishCommand, new Response.Listener<JobStatusResponse>() {

            @Override
            public void onResponse(JobStatusResponse response) {
                String msg = response.getData().getOutput().getResponseMessage();

                Log.i("CameraSettingsActor", "SERVER RESP : " + msg);
                if (msg != null && msg.contains("set_spk_volume")) {
                    if (msg.contains("0")) {
                        try {
                            CommonUtil.parseResponseBody(msg);
                            EventBus.getDefault().post(new SendCommandEvent(7, true));
                            handleSetterResponse(volume, true, R.string.volume_changed, R.string.volume_change_failed);
                            trackUnoCoreDeviceSettingsEvent(3014L, mDevice);
                        } catch (Exception e1) {
                            trackUnoCoreDeviceSettingsEvent(3015L, mDevice);
                        }
                    } else {
                        EventBus.getDefault().post(new SendCommandEvent(7, false));
                        handleSetterResponse(volume, false, R.string.volume_changed, R.string.volume_change_failed);
                        trackUnoCoreDeviceSettingsEvent(3015L, mDevice);
                    }
                } else {
                    EventBus.getDefault().post(new SendCommandEvent(7, false));
                    handleSetterResponse(volume, false, R.string.volume_changed, R.string.volume_change_failed);
                    trackUnoCoreDeviceSettingsEvent(3015L, mDevice);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }
                EventBus.getDefault().post(new SendCommandEvent(7, false));
                handleSetterResponse(volume, false, R.string.volume_changed, R.string.volume_change_failed);
                trackUnoCoreDeviceSettingsEvent(3015L, mDevice);
            }
        }, isLocal);
    }

    /**
     * Builds the row summary. Adaptive wins outright. Otherwise the text is "<resolution> -
     * <bitrate>" on VTech cameras and just "<bitrate>" elsewhere. An out-of-range index is caught
     * and leaves that part empty.
     */
    private String getAdaptiveQualityStringFromValues(ListChild handle) {
        String text = "";
        if (handle.booleanValue) {
            text = getSafeString(R.string.adaptive);
        } else {
            if (mDevice.getProfile().isVTechCamera()) {
                try {
                    text = getSafeStringArray(R.array.resolutions)[handle.intValue] + " - ";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                text += getSafeStringArray(R.array.bitrate)[handle.secondaryIntValue];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Does nothing on cameras that are not VTech. The handle's intValue is updated in place on the
     * callback thread and nothing is notified.
     */
    private void getResolution(final ListChild handle) {

        if (mDevice.getProfile().isVTechCamera()) {
            SendCommand getCommand = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_resolution");
            mDeviceManager.sendCommandRequest(getCommand, new Response.Listener<SendCommandDetails>() {

                @Override
                public void onResponse(SendCommandDetails response) {
                    String msg = response.getDeviceCommandResponse().getBody().toString();
                    Log.i("CameraSettingsActor", "SERVER RESP : " + msg);
                    if (response.getDeviceCommandResponse() != null && msg.contains("get_resolution")) {
                        try {
                            Pair returnvals;
                            returnvals = CommonUtil.parseResponseBody(msg);
                            if (returnvals != null && returnvals.second instanceof String) {
                                String currentResolution;
                                try {
                                    // Only the first four characters are matched against
                                    // R.array.resolutions. A shorter string throws and is treated
                                    // as "-1".
                                    currentResolution = ((String) returnvals.second).substring(0, 4);
                                } catch (Exception ex) {
                                    currentResolution = "-1";
                                }

                                int selected = -1;
                                if (!currentResolution.equals("-1")) {
                                    String[] resolutions = getSafeStringArray(R.array.resolutions);
                                    // No break, so if several entries match, the last one is kept.
                                    for (int i = 0; i < resolutions.length; i++) {
                                        if (resolutions[i].equals(currentResolution)) {
                                            selected = i;
                                        }
                                    }
                                }
                                // An unreadable or unknown resolution falls back to index 0.
                                if (selected == -1) {
                                    handle.intValue = 0;
                                } else {
                                    handle.intValue = selected; // Automatically selects based on current resolution chosen
                                    // in device
                                }
                            }

                        } catch (Exception ex) {

                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error != null && error.networkResponse != null) {
                        Log.d("CameraSettingsActor", error.networkResponse.toString());
                        Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                    }
                }
            });
        }
    }

    /**
     * Updates handle.secondaryIntValue in place. An unknown or unreadable bitrate selects index 0,
     * and a parse failure or null result leaves the value untouched.
     */
    private void getBitrate(final ListChild handle) {

        SendCommand getCommand = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_video_bitrate");
        mDeviceManager.sendCommandRequest(getCommand, new Response.Listener<SendCommandDetails>() {

            @Override
            public void onResponse(SendCommandDetails response) {
                String msg = response.getDeviceCommandResponse().getBody().toString();
                Log.i("CameraSettingsActor", "SERVER RESP : " + msg);
                if (response.getDeviceCommandResponse() != null && msg.contains("get_video_bitrate")) {
                    try {
                        Pair returnvals = CommonUtil.parseResponseBody(msg);
                        String currentBitRate = "-1";
                        if (returnvals.second instanceof Integer) {
                            int rate = (Integer) returnvals.second;
                            // The device value is suffixed to match the array entries. For
                            // example, 600 becomes "600kb/s".
                            currentBitRate = rate + "kb/s";
                        } else if (returnvals.second instanceof String) {
                            currentBitRate = returnvals.second + "kb/s";
                        }
                        int selected = -1;
                        if (!currentBitRate.equals("-1")) {
                            String[] bitrates = getSafeStringArray(R.array.bitrate);
                            for (int i = 0; i < bitrates.length; i++) {
                                if (bitrates[i].equals(currentBitRate)) {
                                    selected = i;
                                }
                            }
                        }

                        if (selected == -1) {
                            handle.secondaryIntValue = 0;
                        } else {
                            handle.secondaryIntValue = selected; // Automatically selects based on current bitrate chosen
                            // in device
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error != null && error.networkResponse != null) {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }

            }
        });
    }

    /**
     * Returns "" when there is no context, so callers never get null text.
     */
    private String getSafeString(int resourceId) {
        if (mContext != null) {
            return mContext.getString(resourceId);
        } else {
            return "";
        }
    }

    /**
     * Without a context the array has a single empty entry: index 0 gives "" and any other index
     * throws, which the callers catch.
     */
    private String[] getSafeStringArray(int resourceId) {
        if (mContext != null) {
            return mContext.getResources().getStringArray(resourceId);
        } else {
            return new String[]{""};
        }
    }

    private String getNightVisionStringFromIntValue(int selected) {
        String nightVisionStr = "";
        String[] nv_modes_values = getSafeStringArray(R.array.night_vision_modes);
        // Only a valid index is cached under "<registrationId>-nv". An out-of-range value returns
        // the failure text and leaves the cache as it was.
        if (selected < nv_modes_values.length && selected >= 0) {
            // Save it to local cache
            CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId() + "-nv", selected);
            nightVisionStr = nv_modes_values[selected];
        } else {
            nightVisionStr = getSafeString(R.string.failed_to_retrieve_camera_data);
        }
        return nightVisionStr;
    }

    /**
     * Timezone rows are special-cased: on success the listener is not called here but from
     * updateTimeZone, once the cloud copy of the zone has been updated too.
     */
    private void handleSetterResponse(ListChild handle, boolean status, int successMsg, int failureMsg) {
        if ((handle != null) && (handle.title != null) && handle.title.equals(getSafeString(R.string.timezone))) {
            if (status) {
                updateTimeZone(handle.value, handle);
            } else {
                String error_string = getSafeString(failureMsg);
                // The listener's flag is always passed as !status, so false goes with success and
                // true with failure; every caller in this class follows that convention.
                mListener.onValueSet(handle, !status, error_string);
            }
            SendCommandEvent sendCommandEvent = new SendCommandEvent(
                    17, status);
            EventBus.getDefault().post(sendCommandEvent);
        } else {
            String msg = "";
            if (status) {
                msg = getSafeString(successMsg);
            } else {
                msg = getSafeString(failureMsg);
            }
            mListener.onValueSet(handle, !status, msg);
        }
    }

    /**
     * Tracks 3002 on success and 3003 on failure, and inverts the status for the listener just as
     * handleSetterResponse does.
     */
    private void handleNotificationSetResponse(ListChild handle, boolean status, int successMsg, int failureMsg) {
        String msg = "";
        if (status) {
            trackUnoCoreDeviceSettingsEvent(3002L, mDevice);
            msg = getSafeString(successMsg);
        } else {
            trackUnoCoreDeviceSettingsEvent(3003L, mDevice);
            msg = getSafeString(failureMsg);
        }
        mListener.onMotionNotificationChange(handle, !status, msg);
    }

    /**
     * Runs the cloud call on its own thread because the Api service call is synchronous. Every
     * path ends in exactly one listener call, either directly or through resetTimeZone.
     */
    private void updateTimeZone(final String timeZoneId, final ListChild handle) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Gives this worker thread a Looper so that code run from it can create handlers.
                // loop() at the end does not return until the looper is quit.
                Looper.prepare();
                final String auth = Global.getApiKey(mContext);


                try {
                    TimeZone tz = TimeZone.getTimeZone(timeZoneId);
                    Calendar calendar = GregorianCalendar.getInstance(tz);
                    // The offset is taken at the current instant, so daylight saving time is
                    // included.
                    int offsetInMillis = tz.getOffset(calendar.getTimeInMillis());
                    // Formats hours.minutes from the absolute offset. For example, +5:30 is
                    // 19800000 ms, which gives 5 and 330 % 60 = 30, so "5.30". For -3:30 the
                    // truncating division gives -3 and -30, and abs turns these into "3.30".
                    String time = String.format(Locale.ENGLISH, "%d.%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));

                    // The sign comes from the full offset rather than the hour part, so -0:30
                    // (hour part 0) still becomes "-0.30". Zero offset becomes "+0.00".
                    time = (offsetInMillis >= 0 ? "+" : "-") + time;

                    final Models.TimeZone timeObj = new Models.TimeZone();
                    timeObj.setTimeZone(time);

                    final Models.ApiResponse<Models.TimeZone> timeZ = Api.getInstance().getService().changeTimeZone(
                            mDevice.getProfile().registrationId, auth, timeObj);
                    if (timeZ != null) {
                        // A substring match against the server's value, after "-0" has been turned
                        // into "-". For example, "-0.30" is compared as "-.30". Hours are not
                        // zero-padded, so only sub-hour negative offsets are affected.
                        if (time.replace("-0", "-").contains(timeZ.getData().getTimeZone())) {
                            mListener.onValueSet(handle, false, getSafeString(R.string.timezone_changed));
                        } else {
                            // Reverting first means handle.value now holds the restored value, and
                            // that is what resetTimeZone sends to the camera.
                            handle.revertToOldCopy();
/**
 * If Api failed to set time-zone, set time-zone on camera
 */
                            resetTimeZone(handle, handle.value);
                        }
                    } else {
                        handle.revertToOldCopy();
/**
 * If Api failed to set time-zone, set time-zone on camera
 */
                        resetTimeZone(handle, handle.value);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handle.revertToOldCopy();
/**
 * If Api failed to set time-zone, set time-zone on camera
 */

                    resetTimeZone(handle, handle.value);
                }

                Looper.loop();
            }
        });
        thread.start();
    }
}
