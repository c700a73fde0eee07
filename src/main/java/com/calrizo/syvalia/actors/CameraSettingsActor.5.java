package com.calrizo.syvalia.actors;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.Device;
import com.jalbebex.events.SendCommandEvent;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.SendCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SendCommandDetails;
import com.jalbebex.model.VideoBandwidthSupervisor;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.util.ListChild;
import com.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Fetches and sets camera settings through DeviceManager commands. Every result is reported
 * through Interface as an updated ListChild row, with a translated "failed to retrieve" text when
 * the value could not be read.
 */
public class CameraSettingsActor extends Actor {

    private DeviceManager mDeviceManager;
    private Context mContext;
    private SecureConfig settings;
    private String regId;
    private Device mDevice;
    /**
     * Passed to each publish or volume request, together with the device's local IP where one is
     * known.
     */
    private boolean isLocal=false;

    private Interface mListener;

    public interface Interface {
        void onNotificationSettingsReceived();
        void onDataSetChanged(ListChild dataSet);
        void onValueSet(ListChild dataSet, boolean success, String error);
        void onScheduleDataReceived();
        void onParkReceived(Pair<String, Object> pair);
        void onParkTimerReceived(Pair<String, Object> pair);
        void onMotionNotificationChange(ListChild motionDetection, boolean status,String registrationId);
    }



    // Settings handled here must be listed in PublicDefine.groupSettingsAll.
    private void getSetting2Settings(final ActorMessage.GetSetting2Settings message) {
        Log.d("CameraSettingsActor", "Using setting2 to retrieve setting info");
        try {
            DeviceManager deviceManager = DeviceManager.getInstance(this.mContext);
            SecureConfig config = HubbleApplication.AppConfig;
            String registrationId = this.mDevice.getProfile().getRegistrationId();
            PublishCommand getCameraSetting = new PublishCommand(config.getString("string_PortalToken", null), registrationId, "camera_setting2", null);

            // Setting the local IP lets the request go straight to the camera when isLocal is set.
            if (this.mDevice.getProfile() != null && this.mDevice.getProfile().getDeviceLocation() != null) {
                getCameraSetting.setDeviceIP(this.mDevice.getProfile().getDeviceLocation().getLocalIp());
            }

            deviceManager.publishCommandRequest(getCameraSetting, new Response.Listener<JobStatusResponse>() {

                public void onResponse(JobStatusResponse jobStatusResponse) {
                    String body = jobStatusResponse.getData().getOutput().getResponseMessage();
                    Log.i("CameraSettingsActor", "Camera Name : " + CameraSettingsActor.this.mDevice.getProfile().getName() + "  SERVER RESP : " + body);
                    if(body != null && body.contains("camera_setting2")) {
                        try {
                            Pair<String, Object> result = CommonUtil.parsePublishResponseBody(body);
                            if(result!=null && result.second!=null && result.second instanceof String) {
                                // The payload is stripped of its "camera_setting2: " prefix and
                                // read as a comma-separated list of key=value pairs, e.g.
                                // "cm=1,vl=30".
                                String responseString = ((String)result.second).replace("camera_setting2: ", "");
                                String[] setting2Values = responseString.split(",");
                                if(setting2Values!=null && setting2Values.length!=0)
                                {
                                    Map<String,String> settingsMap = new HashMap<String, String>();
                                    for (int index = 0; index < setting2Values.length; index++) {
                                        String value = setting2Values[index];
                                        if(!TextUtils.isEmpty(value))
                                        {
                                            // Only "key=value" entries with text on both sides are
                                            // kept. Split on "=" keeps just the first two pieces,
                                            // so "vl=30" maps "vl" to "30" and "a=b=c" maps "a" to
                                            // "b".
                                            if(value.contains("=") && value.startsWith("=")==false && value.endsWith("=")==false)
                                            {
                                               String[] setting3Value =  value.split("=");
                                               settingsMap.put(setting3Value[0].trim(), setting3Value[1].trim());
                                            }
                                        }
                                    }
                                    handleSetting2Values(message, settingsMap);

                                }
                                else
                                {
                                    // A null map makes every requested group setting show the
                                    // failure text instead of being left unreported.
                                    handleSetting2Values(message, null);

                                }
                            }
                            else {

                                handleSetting2Values(message, null);
                            }



                        } catch (Exception e) {

                        }
                    }
                    else
                    {
                        handleSetting2Values(message, null);
                    }
                }
            }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError volleyError) {
                    if (!(volleyError == null || volleyError.networkResponse == null)) {
                        Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                        Log.d("CameraSettingsActor", Arrays.toString(volleyError.networkResponse.data));
                    }
                    handleSetting2Values(message, null);
                }
            },isLocal);
        } catch (RetrofitError roe) {
            Log.d("CameraSettingsActor", "RetrofitError: Failed to get command camera_setting2", roe);
        } catch (Exception e) {
            Log.d("CameraSettingsActor", "Exception: Failed to get command camera_setting2", e);

        }
    }

    /**
     * Applies a parsed camera_setting2 map to the requested rows. A setting is touched only if it
     * is in PublicDefine.groupSettingsAll and the message has a row for it. Each such row is
     * reported once, whether it holds a value or the failure text.
     */
    private void handleSetting2Values(ActorMessage.GetSetting2Settings message, Map<String,String> settings2ValuesMap) {
        List<String> list = Arrays.asList(PublicDefine.groupSettingsAll);
        String[] settings = message.settings;
        ListChild listChild;
        for (int i = 0; i < settings.length; i++) {
            String setting = settings[i];
            if (list.contains(setting))
            {
                listChild = message.getListChildBySettingCode(setting);

                if(listChild != null) {
                    if(settings2ValuesMap!=null && settings2ValuesMap.containsKey(settings[i])) {
                        String value = settings2ValuesMap.get(settings[i]);
                        // Only all-digit values are parsed, so Integer.parseInt below is not fed
                        // signs or text. Any other value shows the failure text.
                        if (!TextUtils.isEmpty(value) && Util.isDigitOnly(value)) {
                            if (settings[i].equals("cm")) {
                                handleCeilingMountValue(listChild, Integer.parseInt(value));
                            } else if (settings[i].equals("vl")){
                                handleVolumeValue(listChild, Integer.parseInt(value));
                            }else if (settings[i].equals("nv")) {
                                // Night vision values are decoded differently for VTech cameras
                                // than for the rest.
                                if(mDevice.getProfile().isVTechCamera()) {
                                    handleNightVisionValue(listChild, Integer.parseInt(value));
                                } else {
                                    handleNightVisionValueForHubble(listChild, Integer.parseInt(value));
                                }
                            }else if (settings[i].equals("br")) {
                                // Brightness is the only setting passed to handleGenericValue with
                                // true.
                                handleGenericValue(listChild, Integer.parseInt(value), true);
                            } else if (settings[i].equals("overlay_date")) {
                                // overlay_date is decoded with the same handler as the
                                // ceiling-mount setting.
                                handleCeilingMountValue(listChild, Integer.parseInt(value));
                            } else {
                                handleGenericValue(listChild, Integer.parseInt(value), false);
                            }
                        } else {
                            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        }
                    }
                    else
                    {
                        listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                    }
                    mListener.onDataSetChanged(listChild);
                }

            }
        }
    }


    /**
     * Sends two independent requests, park state and park timer. Their replies may arrive in
     * either order, and each reaches its own listener method. An error reply notifies nobody.
     */
    private void getPark() {

        SendCommand getPark = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_cam_park");

        mDeviceManager.sendCommandRequest(getPark, new Response.Listener<SendCommandDetails>() {

            public void onResponse(SendCommandDetails sendCommandDetails) {
                String body = sendCommandDetails.getDeviceCommandResponse().getBody().toString();
                Log.i("CameraSettingsActor", "SERVER RESP : " + body);

                // A reply that does not name the command is ignored and no listener is called.
                if (sendCommandDetails.getDeviceCommandResponse() != null && body.contains("get_cam_park")) {
                    try {

                        Pair<String, Object> result = CommonUtil.parseResponseBody(body);
                        mListener.onParkReceived(result);

                    } catch (Exception e) {
                    }
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError volleyError) {
                if (!(volleyError == null || volleyError.networkResponse == null)) {
                    Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(volleyError.networkResponse.data));
                }

            }
        });

        SendCommand getParkTimer = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_park_timer");

        mDeviceManager.sendCommandRequest(getParkTimer, new Response.Listener<SendCommandDetails>() {

            public void onResponse(SendCommandDetails sendCommandDetails) {
                String body = sendCommandDetails.getDeviceCommandResponse().getBody().toString();
                Log.i("CameraSettingsActor", "SERVER RESP : " + body);

                if (sendCommandDetails.getDeviceCommandResponse() != null && body.contains("get_park_timer")) {
                    try {

                        Pair<String, Object> result = CommonUtil.parseResponseBody(body);

                        mListener.onParkTimerReceived(result);

                    } catch (Exception e) {

                    }
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError volleyError) {
                if (!(volleyError == null || volleyError.networkResponse == null)) {
                    Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(volleyError.networkResponse.data));
                }

            }
        });
    }


    private void getSlaveFirmware(final ListChild listChild) {
        Util.getGatewayIp(this.mContext);
        SendCommand getSlaveFirmware = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_soc_version");

        mDeviceManager.sendCommandRequest(getSlaveFirmware, new Response.Listener<SendCommandDetails>() {

            public void onResponse(SendCommandDetails sendCommandDetails) {
                String body = sendCommandDetails.getDeviceCommandResponse().getBody().toString();
                Log.i("CameraSettingsActor", "SERVER RESP : " + body);

                if (sendCommandDetails.getDeviceCommandResponse() != null && body.contains("get_soc_version")) {
                    try {

                        Pair<String, Object> result = CommonUtil.parseResponseBody(body);

                        // Only a String result is shown as the version. Anything else shows the
                        // failure text.
                        if(result!=null && result.second instanceof String) {
                            listChild.value = (String) result.second;
                        } else {
                            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        }
                        mListener.onDataSetChanged(listChild);
                    } catch (Exception e) {

                    }
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError volleyError) {
                if (!(volleyError == null || volleyError.networkResponse == null)) {
                    Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(volleyError.networkResponse.data));
                    mListener.onDataSetChanged(listChild);
                }

            }
        });

    }

    private void getStatusLED(final ListChild listChild) {
        SendCommand getStatusLED = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_led_func");

        mDeviceManager.sendCommandRequest(getStatusLED, new Response.Listener<SendCommandDetails>() {

            public void onResponse(SendCommandDetails sendCommandDetails) {

                String body = sendCommandDetails.getDeviceCommandResponse().getBody().toString();
                Log.i("CameraSettingsActor", "SERVER RESP : " + body);

                if (sendCommandDetails.getDeviceCommandResponse() != null && body.contains("get_led_func")) {
                    try {
                        Pair<String, Object> result = CommonUtil.parseResponseBody(body);
                        if(result!=null && result.second instanceof Integer) {
                            int value = ((Integer) result.second).intValue();

                            // A reply of 1 means on. Any other integer, including 2 or -1, is
                            // shown as off.
                            listChild.booleanValue = value == 1;
                            listChild.value = listChild.booleanValue ? getSafeString(R.string.on) : getSafeString(R.string.off);
                        }
                        else {
                            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        }
                        mListener.onDataSetChanged(listChild);
                    } catch (Exception e) {
                    }
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError volleyError) {
                if (!(volleyError == null || volleyError.networkResponse == null)) {
                    Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(volleyError.networkResponse.data));
                    mListener.onDataSetChanged(listChild);
                }
            }
        });
    }


    /**
     * A device that is not available gets the failure text with no request sent.
     */
    private void getCityTimeZone(final ListChild listChild) {

        if(mDevice.getProfile().isAvailable()) {

            PublishCommand getTimezoneRequest = new PublishCommand(settings.getString("string_PortalToken", null), regId, "get_city_timezone", null);
            if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
                getTimezoneRequest.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
            }

            mDeviceManager.publishCommandRequest(getTimezoneRequest, new Response.Listener<JobStatusResponse>() {

                @Override
                public void onResponse(JobStatusResponse jobStatusResponse) {

                    String body = jobStatusResponse.getData().getOutput().getResponseMessage();
                    Log.i("CameraSettingsActor", "SERVER RESP : " + body);

                    // A body without the command name is ignored here, so only the immediate
                    // report below is seen.
                    if(body!=null && body.contains("get_city_timezone"))
                    {
                        try {
                            // Dots are masked before parsing and restored as colons afterwards
                            if(body!=null && body.contains("."))
                            {
                                body=body.replace(".", ";");
                            }
                            Pair<String, Object> result = CommonUtil.parsePublishResponseBody(body);
                            if(result!=null)
                            {
                                // Any ';' that was already in the reply is also turned into ':'.
                                listChild.value = ((String) result.second).replace(";", ":");
                            }
                            else
                            {
                                listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                            }

                            if(mListener!=null)
                            {
                                mListener.onDataSetChanged(listChild);
                            }

                        } catch (Exception e) {
                            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                            if(mListener!=null)
                            {
                                mListener.onDataSetChanged(listChild);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError volleyError) {
                    if (!(volleyError == null || volleyError.networkResponse == null)) {
                        Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                        Log.d("CameraSettingsActor", Arrays.toString(volleyError.networkResponse.data));
                    }
                    listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                    if(mListener!=null)
                    {
                        mListener.onDataSetChanged(listChild);
                    }

                }
            },isLocal);
        }
        else
        {
            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
        }
        // This block runs right after the request is queued, before any response arrives. The row
        // is therefore reported at once with its current value, or the failure text if that is
        // empty, and reported again from the callback.
        if(TextUtils.isEmpty(listChild.value))
        {
            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
        }
        if(mListener!=null)
        {
            mListener.onDataSetChanged(listChild);
        }

    }

    private void getVolume(final ListChild listChild) {

        SendCommand getVolumeCommand = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_spk_volume");
        if(mDevice.getProfile()!=null && mDevice.getProfile().getDeviceLocation()!=null)
        {
            getVolumeCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        mDeviceManager.sendCommandRequest(getVolumeCommand, new Response.Listener<SendCommandDetails>() {

            public void onResponse(SendCommandDetails createDeviceResponse) {
                String getVolume = createDeviceResponse.getDeviceCommandResponse().getBody().toString();
                Log.i("CameraSettingsActor", "SERVER RESP : " + getVolume);

                if (createDeviceResponse.getDeviceCommandResponse() != null && getVolume.contains("get_spk_volume")) {
                    try {

                        Pair<String, Object> result = CommonUtil.parseResponseBody(getVolume);

                        // Only an Integer result goes through handleVolumeValue. Other types show
                        // the failure text.
                        if(result!=null && result.second instanceof Integer) {
                            handleVolumeValue(listChild, (Integer) result.second);
                        }
                        else {
                            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        }
                        mListener.onDataSetChanged(listChild);
                    } catch (Exception e) {
                    }
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError volleyError) {
                if (!(volleyError == null || volleyError.networkResponse == null)) {
                    Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(volleyError.networkResponse.data));
                }
                // On error the row is reported with whatever value it already held.
                mListener.onDataSetChanged(listChild);
            }
        },isLocal);
    }

    private void handleVolumeValue(ListChild listChild, int volume) {
        // A negative level is treated as a read failure, and nothing is stored.
        if (volume < 0) {
            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
            return;
        }
        // The firmware version is read as a number with its dots removed, so "01.19.00" becomes
        // 11900. An unparsable version leaves 0, which takes the lowest-firmware branch.
        long mFirmwareVersion = 0L;
        try {
            mFirmwareVersion = Long.valueOf(mDevice.getProfile().getFirmwareVersion().replace(".", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Below 11900 the raw level is offset by 21, so 26 is shown as 5.
        if (mFirmwareVersion < 11900) {
            listChild.intValue = volume - 21;
        } else if (mDevice.getProfile().isStandBySupported()) {
            if (volume >= 30) {
                listChild.intValue = (volume - 30) / 10;
            } else {
                listChild.intValue = 0;
            }
        } else {
            listChild.intValue = volume;
        }
        listChild.value = String.valueOf(listChild.intValue);
        // The shown level is stored under "<registrationId>-vl".
        CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId() + "-vl", listChild.intValue);
    }

    /**
     * Turns adaptive bitrate on or off. When turning it off, it also applies the given resolution
     * and bitrate.
     */
    private void setAdaptiveQuality(final ListChild listChild, final boolean state, final String res, String kbps) {

        PublishCommand setAutoAdaptiveQuality = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_adaptive_bitrate", null);
        String value = "";

        if (state) {
            value = "on";
        } else {
            value = "off";
        }

        setAutoAdaptiveQuality.setValue(value);
        if(mDevice.getProfile()!=null && mDevice.getProfile().getDeviceLocation()!=null)
        {
            setAutoAdaptiveQuality.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        mDeviceManager.publishCommandRequest(setAutoAdaptiveQuality, new Response.Listener<JobStatusResponse>() {

            public void onResponse(JobStatusResponse createDeviceResponse) {
                String setAutoQualityResponse = createDeviceResponse.getData().getOutput().getResponseMessage();
                Log.i("CameraSettingsActor", "SERVER RESP : " + setAutoQualityResponse);

                // Success needs the reply to name the command and contain a "0" anywhere in it.
                // Any other reply posts event 11 with false and reports the failure text.
                if ((setAutoQualityResponse != null) && (setAutoQualityResponse.contains("set_adaptive_bitrate") && setAutoQualityResponse.contains("0"))) {

                    try {
                        CommonUtil.parsePublishResponseBody(setAutoQualityResponse);
                        // Success is pushed three ways: to the bandwidth supervisor, as event 11
                        // on the EventBus, and to the listener through handleSetterResponse.
                        VideoBandwidthSupervisor.getInstance().setAdaptiveBitrate(true);
                        SendCommandEvent notificationEvent = new SendCommandEvent(11, true);
                        EventBus.getDefault().post(notificationEvent);
                        handleSetterResponse(listChild, true, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                    } catch (Exception e) {
                    }
                } else {
                    SendCommandEvent notificationEvent = new SendCommandEvent(11, false);
                    EventBus.getDefault().post(notificationEvent);
                    handleSetterResponse(listChild, false, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                }

            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError volleyError) {
                if (!(volleyError == null || volleyError.networkResponse == null)) {
                    Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(volleyError.networkResponse.data));
                }
                SendCommandEvent notificationEvent = new SendCommandEvent(11, false);
                EventBus.getDefault().post(notificationEvent);
                handleSetterResponse(listChild, false, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
            }
        },isLocal);

        // The resolution and bitrate requests are sent right after the adaptive request is queued,
        // without waiting for its result. They are sent only when adaptive mode is being switched
        // off.
        if(!state) //Set resolution only if adaptive is off.
        {
            if(mDevice.getProfile().isVTechCamera())
            {
                mDevice.sendCommandGetSuccess("set_resolution", res, null);
            }

            // Drops the last four characters of kbps, so "1000kbps" gives "1000". The value must
            // be at least four characters long, and what is left must be all digits for the
            // Integer.valueOf below.
            final String bitrate = kbps.substring(0, kbps.length() - 4);

            PublishCommand setVideoQuality = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_video_bitrate", null);

            setVideoQuality.setValue(bitrate);
            if(mDevice.getProfile()!=null && mDevice.getProfile().getDeviceLocation()!=null)
            {
                setVideoQuality.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
            }

            mDeviceManager.publishCommandRequest(setVideoQuality, new Response.Listener<JobStatusResponse>() {

                public void onResponse(JobStatusResponse createDeviceResponse) {
                    String setVideoQualityResponse = createDeviceResponse.getData().getOutput().getResponseMessage();
                    Log.i("CameraSettingsActor", "SERVER RESP : " + setVideoQualityResponse);

                    // The supervisor's bitrate is updated only on an accepted reply. The listener
                    // is not notified for this request, whatever its outcome.
                    if ((setVideoQualityResponse != null) && (setVideoQualityResponse.contains("set_video_bitrate") && setVideoQualityResponse.contains("0"))) {

                        try {

                            CommonUtil.parsePublishResponseBody(setVideoQualityResponse);
                            VideoBandwidthSupervisor.getInstance().setBitrateVariable(Integer.valueOf(bitrate));

                        } catch (Exception e) {
                        }
                    }

                }
            }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError volleyError) {
                    if (!(volleyError == null || volleyError.networkResponse == null)) {
                        Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                        Log.d("CameraSettingsActor", Arrays.toString(volleyError.networkResponse.data));
                    }
                }
            },isLocal);
        }
    }
}
