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
import com.jalbebex.framework.service.cloudclient.device.pojo.request.SendCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SendCommandDetails;
import com.jalbebex.registration.Util;
import com.jalbebex.util.ListChild;
import com.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * Reads and writes individual camera settings through DeviceManager. Each result is written into
 * the given ListChild and reported through mListener.onDataSetChanged.
 */
public class CameraSettingsActor extends Actor {
    private DeviceManager mDeviceManager;

    private Device mDevice;

    private String regId;

    private SecureConfig settings;

    private Interface mListener;

    private boolean isLocal = false;
    private Context mContext;

    /**
     * This Method gets the video recording duration from camera using a publish command request.
     */
    private void getVideoRecordingDuration(final ListChild child) {
        PublishCommand publishCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId,
                "value_recording_active_duration", null);
        // The local IP is attached only when both the profile and its location exist. Otherwise
        // the command is sent without one.
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {

                        String strResponse = response.getData().getOutput().getResponseMessage();

                        // A reply that does not name the requested key is treated as a failed
                        // read, not parsed.
                        if (strResponse != null
                                && strResponse
                                .contains("value_recording_active_duration")) {
                            try {
                                Pair<String, Object> keyPair = CommonUtil
                                        .parsePublishResponseBody(strResponse);

                                // The camera may report the duration as an Integer or a Float, so
                                // both are accepted.
                                if (keyPair != null && keyPair.second instanceof Integer) {
                                    handleVideoRecordingDuration(child, (Integer) keyPair.second);
                                } else if (keyPair != null && keyPair.second instanceof Float) {
                                    // The float is truncated, not rounded, so 29.9 is stored as
                                    // 29.
                                    handleVideoRecordingDuration(child,
                                            ((Float) keyPair.second).intValue());
                                } else {
                                    // -1 marks a failed read in intValue, while value carries the
                                    // failure text.
                                    child.intValue = -1;
                                    child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                }

                                mListener.onDataSetChanged(child);
                            } catch (Exception e) {
                            }
                        } else {
                            child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                            mListener.onDataSetChanged(child);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the child keeps its previous value and the listener is not
                        // notified, so the UI shows whatever it showed before.
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                    }
                }, isLocal);
    }

    private void getBrightness(final ListChild child) {
        SendCommand sendCommand = new SendCommand(
                settings.getString("string_PortalToken", null), regId,
                "get_brightness");
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            sendCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.sendCommandRequest(sendCommand,
                new Response.Listener<SendCommandDetails>() {

                    @Override
                    public void onResponse(SendCommandDetails response) {

                        String strResponse = response.getDeviceCommandResponse().getBody()
                                .toString();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + strResponse);
                        if (response.getDeviceCommandResponse() != null) {
                            // A reply whose body does not name the command is reported as a failed
                            // read.
                            if (strResponse.contains("get_brightness")) {
                                try {

                                    Pair<String, Object> brightness = CommonUtil
                                            .parseResponseBody(strResponse);

                                    // Only an Integer payload is accepted; a Float brightness
                                    // counts as a failure.
                                    if (brightness != null && brightness.second instanceof Integer) {
                                        handleGenericValue(child, (Integer) brightness.second, true);
                                    } else {
                                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);

                                    }
                                    mListener.onDataSetChanged(child);

                                } catch (Exception e) {
                                }

                            } else {
                                child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                mListener.onDataSetChanged(child);
                            }

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the child keeps its previous value and the listener is not
                        // notified.
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                    }
                }, isLocal);
    }

    private void getSOCVersion(final ListChild child) {
        Util.getGatewayIp(mContext);
        PublishCommand publishCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId,
                "get_soc_version", null);

        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

        mDeviceManager.publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {

                        String strResponse = response.getData().getOutput().getResponseMessage();

                        Log.i("CameraSettingsActor", "SERVER RESP : " + strResponse);
                        // The version is read as a string payload, so no numeric type check
                        // applies.
                        if (strResponse != null && strResponse.contains("get_soc_version")) {
                            try {
                                Pair<String, Object> keyPair = CommonUtil
                                        .parsePublishResponseStrBody(strResponse);

                                // Both a null and an empty version string are treated as a failed
                                // read.
                                if (keyPair.second != null && keyPair.second.toString().length() > 0) {
                                    child.value = keyPair.second.toString();
                                } else {
                                    child.value = getSafeString(R.string.fail_retrieve_data);
                                }
                                mListener.onDataSetChanged(child);
                            } catch (Exception e) {
                            }
                        } else {
                            child.value = getSafeString(R.string.fail_retrieve_data);
                            mListener.onDataSetChanged(child);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failure text is set before logging, so the listener always sees it
                        // even when the error carries no network response.
                        child.value = getSafeString(R.string.fail_retrieve_data);
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        mListener.onDataSetChanged(child);
                    }
                }, isLocal);
    }

    /**
     * The lock is held only while the request is built and queued. The callbacks run after this
     * method returns, outside the lock.
     */
    private synchronized void getOverlayDate(final ListChild child) {
        PublishCommand publishCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId,
                "overlay_date_get", null);

        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {

                        String strResponse = response.getData().getOutput().getResponseMessage();

                        Log.i("CameraSettingsActor", "SERVER RESP : " + strResponse);
                        if (strResponse != null
                                && strResponse.contains("overlay_date_get")) {
                            try {
                                Pair<String, Object> keyPair = CommonUtil
                                        .parsePublishResponseBody(strResponse);

                                if (keyPair != null && keyPair.second instanceof Float) {
                                    // A float is rounded before the on/off test, so 0.6 becomes 1
                                    // (on). Unlike the ceiling mount read, an Integer payload here
                                    // counts as a failure.
                                    handleCeilingMountValue(child,
                                            Math.round((float) keyPair.second));
                                } else {
                                    child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                }
                                mListener.onDataSetChanged(child);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                            mListener.onDataSetChanged(child);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        // On error the failure text is shown and the listener is notified, whether
                        // or not a network response is present.
                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        mListener.onDataSetChanged(child);

                    }
                }, isLocal);

    }

    private void handleGenericValue(final ListChild genericItem, int basicvalue, boolean isUserData) {
        genericItem.intValue = basicvalue;
        // A negative value counts as a failed read only when isUserData is true. Brightness passes
        // true, so -1 shows the failure text. Contrast passes false, so -1 is shown as "-1".
        if (genericItem.intValue < 0 && isUserData) {
            genericItem.value = getSafeString(R.string.failed_to_retrieve_camera_data);
        } else {
            genericItem.value = String.valueOf(genericItem.intValue);

            // Only brightness is persisted. The match ignores case and uses the localized title,
            // so the key becomes the registration id plus "-br", for example "abc-br".
            if (genericItem.title != null
                    && genericItem.title
                    .equalsIgnoreCase(getSafeString(R.string.brightness))) {
                CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                        .getRegistrationId() + "-br", genericItem.intValue);
            }
        }
    }

    private void getCeilingMount(final ListChild child) {
        SendCommand sendCommand = new SendCommand(
                settings.getString("string_PortalToken", null), regId, "value_flipup");

        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            sendCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.sendCommandRequest(sendCommand,
                new Response.Listener<SendCommandDetails>() {

                    @Override
                    public void onResponse(SendCommandDetails response) {

                        String strResponse = response.getDeviceCommandResponse().getBody()
                                .toString();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + strResponse);
                        // Integer and Float payloads both reach the same on/off handling.
                        if (response.getDeviceCommandResponse() != null) {
                            if (strResponse.contains("value_flipup")) {
                                try {
                                    Pair<String, Object> ceilingMountValue = CommonUtil
                                            .parseResponseBody(strResponse);

                                    // A Float is checked first; an Integer payload is used as it
                                    // is.
                                    if (ceilingMountValue != null
                                            && ceilingMountValue.second instanceof Float) {
                                        // A float is rounded before the on/off test, so 0.6
                                        // becomes 1 (on) and 0.4 becomes 0 (off).
                                        handleCeilingMountValue(child,
                                                Math.round((float) ceilingMountValue.second));
                                    } else if (ceilingMountValue != null
                                            && ceilingMountValue.second instanceof Integer) {
                                        handleCeilingMountValue(child,
                                                (Integer) ceilingMountValue.second);
                                    } else {
                                        // Any other payload type, or a null parse result, shows
                                        // the failure text.
                                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                    }
                                    mListener.onDataSetChanged(child);
                                } catch (Exception e) {
                                }

                            } else {
                                child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                mListener.onDataSetChanged(child);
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
                        // Unlike the brightness and duration reads, a failed request here still
                        // updates the item and notifies the listener.
                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        mListener.onDataSetChanged(child);
                    }
                }, isLocal);
    }

    /**
     * This Method gets NightLight settings from camera using send Command Request.
     */
    private void getNightLight(final ListChild child) {
        // This read sets no device IP and does not pass the isLocal flag that the other requests
        // pass.
        SendCommand sendCommand = new SendCommand(
                settings.getString("string_PortalToken", null), regId, "get_night_light_status");
        mDeviceManager.sendCommandRequest(
                sendCommand, new Response.Listener<SendCommandDetails>() {

                    @Override
                    public void onResponse(SendCommandDetails response) {
                        String strResponse = response.getDeviceCommandResponse()
                                .getBody().toString();
                        Log.i("CameraSettingsActor", "SERVER RESP : "
                                + strResponse);
                        if (response.getDeviceCommandResponse() != null) {
                            if (strResponse.contains("get_night_light_status")) {
                                try {
                                    Pair<String, Object> keyPair = CommonUtil
                                            .parseResponseBody(strResponse);
                                    if (keyPair != null
                                            && keyPair.second instanceof Float) {
                                        // The cast truncates toward zero, so 1.9 becomes 1 and
                                        // -0.5 becomes 0. Only a Float payload is accepted; an
                                        // Integer payload counts as a failure.
                                        int value = (int) ((float) keyPair.second);
                                        child.intValue = value;
                                        // The title is set to the night light string before
                                        // handleNightLight runs, so its title check always matches
                                        // and the value is persisted.
                                        child.value = getSafeString(R.string.night_light);
                                        handleNightLight(child, value);
                                    } else {
                                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                    }

                                    mListener.onDataSetChanged(child);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                mListener.onDataSetChanged(child);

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
                        // On error the integer is reset to 0 here, whereas the duration read uses
                        // -1 to mark a failed read.
                        child.intValue = 0;
                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        mListener.onDataSetChanged(child);

                    }
                });
    }

    private void handleCeilingMountValue(ListChild item, int value) {
        // A read that returns while a set is in progress leaves the item untouched, so it cannot
        // overwrite the value the user is changing.
        if (!item.isSetInProgress) {
            // Only exactly 1 counts as on; 0, 2 or -1 all show as off.
            boolean on = value == 1;
            item.booleanValue = on;
            item.value = getSafeString(on ? R.string.on : R.string.off);
            // Titles are compared case-sensitively against the localized strings, unlike the
            // brightness check, so a title differing only in case is not persisted.
            if (item.title.equals(getSafeString(R.string.ceiling_mount))) {
                CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() + "-cm", item.booleanValue);

            } else if (item.title.equals(getSafeString(R.string.overlay_date))) {
                CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() + "-overlay_date", item.booleanValue);
            }

        }
    }

    private void handleNightLight(ListChild item, int value) {
        item.intValue = value;
        if (item.title.equals(getSafeString(R.string.night_light))) {
            // The value is persisted under the registration id plus "-night_light" only when the
            // title matches.
            CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId() + "-night_light", item.intValue);
        }
    }

    /**
     * This Method sends LensCorrection value to camera using PublishCommand request
     */
    private void setLensCorrection(final ListChild child, final int value) {
        PublishCommand publishCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId,
                "set_ldc_status", null);
        // The value is sent as its decimal text, for example 1 becomes "1".
        publishCommand.setValue("" + value);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        boolean status = false;
                        String strResponse = response.getData().getOutput().getResponseMessage();
                        // Success needs three things: the message names the command, it contains a
                        // "0" character somewhere, and the parsed value is exactly 0. Any other
                        // value, a missing key or a parse exception leaves status false.
                        if (strResponse != null
                                && strResponse.contains("set_ldc_status") && strResponse.contains("0")) {
                            try {
                                int returnVal = -1;
                                Pair<String, Object> keyPair = CommonUtil.parsePublishResponseBody(strResponse);
                                if (keyPair != null && keyPair.second instanceof Integer) {
                                    returnVal = (int) keyPair.second;
                                } else if (keyPair != null && keyPair.second instanceof Float) {
                                    returnVal = ((Float) keyPair.second).intValue();
                                }

                                if (returnVal == 0) {
                                    status = true;
                                }
                            } catch (Exception e) {
                            }
                        }
                        // The event is posted on both the success and the error paths, so
                        // subscribers get one outcome per request, followed by the on-screen
                        // result.
                        SendCommandEvent result = new SendCommandEvent(18, status);
                        EventBus.getDefault().post(result);
                        // Only 1 selects the "applied" message; any other value selects "removed".
                        // Both cases share the same failure message.
                        if (value == 1) {
                            handleSetterResponse(child, status, R.string.lens_correction_applied,
                                    R.string.lens_correction_failed);
                        } else {
                            handleSetterResponse(child, status, R.string.lens_correction_removed,
                                    R.string.lens_correction_failed);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        // The error path always passes the "applied" message pair, whatever value
                        // was requested.
                        SendCommandEvent result = new SendCommandEvent(18,
                                false);
                        EventBus.getDefault().post(result);
                        handleSetterResponse(child, false,
                                R.string.lens_correction_applied,
                                R.string.lens_correction_failed);

                    }
                }, isLocal);
    }

    /**
     * This Method sends VideoRecorDuration value to camera using PublishCommand request
     */
    private void setVideoRecordingDuration(final ListChild child, final int recordingDuration) {
        PublishCommand publishCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId,
                "recording_active_duration", null);

        // The duration is sent as decimal text, for example 30 becomes "30".
        publishCommand.setValue("" + recordingDuration);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {

                        boolean status = false;
                        String strResponse = response.getData().getOutput().getResponseMessage();
                        // Same success rule as the lens setter: the command name and a "0" must
                        // both appear in the message, and the parsed value must equal 0. For
                        // example, a parsed 0.0 float becomes 0 and counts as success.
                        if (strResponse != null
                                && strResponse.contains("recording_active_duration") && strResponse.contains("0")) {
                            try {
                                int returnVal = -1;
                                Pair<String, Object> keyPair = CommonUtil.parsePublishResponseBody(strResponse);
                                if (keyPair != null && keyPair.second instanceof Integer) {
                                    returnVal = (int) keyPair.second;
                                } else if (keyPair != null && keyPair.second instanceof Float) {
                                    returnVal = ((Float) keyPair.second).intValue();
                                }

                                if (returnVal == 0) {
                                    status = true;
                                }
                            } catch (Exception e) {
                            }
                        }
                        // This event is posted on both the success and the error paths, so
                        // subscribers always get one outcome per request.
                        SendCommandEvent result = new SendCommandEvent(19, status);
                        EventBus.getDefault().post(result);
                        handleSetterResponse(child, status,
                                R.string.video_recording_duration_applied,
                                R.string.video_recording_duration_failed);


                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        SendCommandEvent result = new SendCommandEvent(19,
                                false);
                        EventBus.getDefault().post(result);
                        handleSetterResponse(child, false,
                                R.string.video_recording_duration_applied,
                                R.string.video_recording_duration_failed);

                    }
                }, isLocal);
    }

    private void handleLensCorrection(ListChild item, int value) {
        // Only exactly 1 counts as on. The result is always persisted under the registration id
        // plus "-lens_correction", with no title check.
        boolean on = value == 1;
        item.booleanValue = on;
        item.value = getSafeString(on ? R.string.on : R.string.off);
        CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() + "-lens_correction", item.booleanValue);
    }

    private void handleMCUVersion(ListChild item, String value) {
        item.value = value;
        // The key includes the firmware version, so a stored MCU version applies only to the
        // firmware it was read under. A firmware change yields a new key.
        CommonUtil.setMCUVersion(mContext, mDevice.getProfile().getRegistrationId() + "-" + mDevice.getProfile().getFirmwareVersion() + "-mcu_version", item.value);
    }

    private void handleVideoRecordingDuration(ListChild item, int value) {
        item.intValue = value;
        item.value = "" + value;
        // The stored duration is keyed by registration id plus "-video_recording". Any value the
        // camera reports is stored, including 0.
        CommonUtil.setVideoRecording(mContext, mDevice.getProfile().getRegistrationId() + "-video_recording", item.intValue);
    }

    private void getContrast(final ListChild child) {

        SendCommand sendCommand = new SendCommand(
                settings.getString("string_PortalToken", null), regId,
                "get_contrast");

        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            sendCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.sendCommandRequest(sendCommand,
                new Response.Listener<SendCommandDetails>() {

                    @Override
                    public void onResponse(SendCommandDetails response) {

                        String strResponse = response.getDeviceCommandResponse().getBody()
                                .toString();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + strResponse);
                        if (response.getDeviceCommandResponse() != null) {
                            if (strResponse.contains("get_contrast")) {
                                try {

                                    Pair<String, Object> contrast = CommonUtil
                                            .parseResponseBody(strResponse);

                                    // Contrast passes isUserData false, so a negative value is
                                    // displayed as a number rather than as the failure text.
                                    if (contrast != null && contrast.second instanceof Integer) {
                                        handleGenericValue(child, (Integer) contrast.second, false);
                                    } else {
                                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);

                                    }
                                    mListener.onDataSetChanged(child);

                                } catch (Exception e) {
                                }

                            } else {
                                child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                mListener.onDataSetChanged(child);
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
                        // On error the failure text is shown and the listener is notified.
                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        mListener.onDataSetChanged(child);
                    }
                }, isLocal);
    }

}
