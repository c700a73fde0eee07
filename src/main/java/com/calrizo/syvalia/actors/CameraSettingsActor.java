package com.calrizo.syvalia.actors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.devcomm.impl.hubble.CameraAvailabilityManager;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.PublishCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.util.ListChild;
import com.util.CommonUtil;

import java.util.Arrays;
import java.util.concurrent.Executor;

public class CameraSettingsActor extends Actor {

    private static final int DEVICE_VOLUME_RANGE_100_LL = 30;
    private static final int DEVICE_VOLUME_RANGE_100_UL = 100;
    private static final int DEVICE_VOLUME_RANGE_SEPARATOR = 10;
    private static final String TAG = "CameraSettingsActor";

    private Context mContext;
    private Device mDevice;
    private String regId;
    private DeviceManager mDeviceManager;
    int responseCode = -1;

    private Interface mListener;
    private boolean mIsOrbit = false;
    private Executor mResponsePoster;
    /**
     * This is bound to the main looper so that posted work runs on the UI thread whatever thread
     * creates the actor.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private SecureConfig settings;
    private boolean isLocal = false;

    int setStatus = -1;
    boolean success = false;

    public interface Interface {

        void onDataSetChanged(ListChild listChild);

        void onValueSet(ListChild listChild, boolean success, String reason);

        void onMotionNotificationChange(ListChild listChild, boolean success, String cause);

        void onNotificationSettingsReceived();

        void onScheduleDataReceived();

        void onParkReceived(Pair<String, Object> p);

        void onParkTimerReceived(Pair<String, Object> p);
    }

    public CameraSettingsActor(Context cxt, String regId, Interface listener) {
        mContext = cxt;
        this.regId = regId;
        mListener = listener;
        // The device is looked up by regId and may be null if the singleton has none registered
        // under it. Handlers that dereference mDevice then throw.
        mDevice = DeviceSingleton.getInstance().getDeviceByRegId(regId);
        // Runs each posted command on the main thread in posting order.
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainThreadHandler.post(command);
            }
        };
    }

    public CameraSettingsActor(Context cxt, Device device, Interface listener) {
        mContext = cxt;
        mDevice = device;
        mListener = listener;

        // regId is filled only when both the device and its profile exist. Otherwise it stays null
        // until receive copies it from the profile.
        if (mDevice != null && mDevice.getProfile() != null) {
           regId = mDevice.getProfile().registrationId;
        }

        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainThreadHandler.post(command);
            }
        };
    }

    public CameraSettingsActor(Context cxt, Device device, Interface listener,boolean isLocal) {
        mContext = cxt;
        mDevice = device;
        mListener = listener;

        if(mDevice != null && mDevice.getProfile() != null) {
           regId = mDevice.getProfile().registrationId;
        }

        // The caller's isLocal is honoured only when the device and profile exist and the profile
        // supports local HTTP. Otherwise it is forced to false.
        if(mDevice == null || mDevice.getProfile() == null
                || !mDevice.getProfile().isLocalHttpCommunicationSupported()) {
            this.isLocal = false;
        } else {
            this.isLocal = isLocal;
        }

        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainThreadHandler.post(command);
            }
        };
    }

    /**
     * This sets the flag with no check of local HTTP support, and receive overwrites it on the
     * next message.
     */
    public void setDeviceLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setIsOrbit(boolean isOrbit) {
        this.mIsOrbit = isOrbit;
    }

    /**
     * Only a null device is skipped. The profile is still dereferenced, so a device without a
     * profile throws here.
     */
    private void trackUnoCoreDeviceSettingsEvent(long cameraID, Device mDevice) {
        if (mDevice != null) {
            HubbleApplication.getAnalyticsManager().trackUnoCoreDeviceSettingsEvent
                    (cameraID, mDevice.getProfile().getModelId(), mDevice.getProfile().getFirmwareVersion());
        }
    }

    @Override
    public Object receive(final Object message) {
        Log.d(TAG, "actor received message: " + message.getClass().getSimpleName());

        // The handlers read mDeviceManager, settings and regId from these fields. They must be
        // refreshed before dispatch, or a handler would run with null fields on the first message.
        mDeviceManager = DeviceManager.getInstance(mContext);
        settings = HubbleApplication.AppConfig;

        if (mDevice != null && mDevice.getProfile() != null) {
            regId = mDevice.getProfile().getRegistrationId();
        }

        // Skip processing when the device profile is not available.
        if ((mDevice != null) && (mDevice.getProfile() != null)
                && (!mDevice.getProfile().isAvailable())) {
            // This returns without calling the listener, so a caller waiting for onDataSetChanged
            // or onValueSet gets no reply while the camera reports itself unavailable.
            return null;
        }
        // Local routing is decided again for every message, so a value passed to the constructor
        // or to setDeviceLocal lasts only until the next receive. It is true only when the profile
        // supports local HTTP and the camera is found on the same network.
        if (mDevice != null && mDevice.getProfile().isLocalHttpCommunicationSupported()) {
            isLocal = CameraAvailabilityManager.getInstance().isCameraInSameNetwork(mContext, mDevice);
        } else {
            isLocal = false;
        }
        // The dispatch is an instanceof chain, so only the first matching type runs. A message of
        // any other type is dropped with no callback, and receive always returns null.
        if (message instanceof ActorMessage.GetAdaptiveQuality) {
            getAdaptiveQuality(((ActorMessage.GetAdaptiveQuality) message).listChild);
        } else if (message instanceof ActorMessage.GetBrightness) {
            getBrightness(((ActorMessage.GetBrightness) message).listChild);
        } else if (message instanceof ActorMessage.GetLensCorrection) {
            getLensCorrection(((ActorMessage.GetLensCorrection) message).listChild);
        } else if (message instanceof ActorMessage.SetLensCorrection) {
            ActorMessage.SetLensCorrection rq1 = (ActorMessage.SetLensCorrection) message;
            setLensCorrection(rq1.listChild, rq1.value);
        } else if (message instanceof ActorMessage.GetVideoRecordingDuration) {
            getVideoRecordingDuration(((ActorMessage.GetVideoRecordingDuration) message).listChild);
        } else if (message instanceof ActorMessage.SetVideoRecordingDuration) {
            ActorMessage.SetVideoRecordingDuration rq34 = (ActorMessage.SetVideoRecordingDuration) message;
            setVideoRecordingDuration(rq34.listChild, rq34.value);
        } else if (message instanceof ActorMessage.GetMCUVersion) {
            GetMCUVersion(((ActorMessage.GetMCUVersion) message).listChild);
        } else if (message instanceof ActorMessage.GetCeilingMount) {
            getCeilingMount(((ActorMessage.GetCeilingMount) message).listChild);
        } else if (message instanceof ActorMessage.GetBlinkLED) {
            getBlinkLED(((ActorMessage.GetBlinkLED) message).listChild);
        } else if (message instanceof ActorMessage.SetBlinkLED) {
            ActorMessage.SetBlinkLED rq1 = (ActorMessage.SetBlinkLED) message;
            setBlinkLED(rq1.listChild, rq1.enable);
        } else if (message instanceof ActorMessage.GetContrast) {
            getContrast(((ActorMessage.GetContrast) message).listChild);
        } else if (message instanceof ActorMessage.GetLEDFlicker) {
            getLEDFlicker(((ActorMessage.GetLEDFlicker) message).listChild);
        } else if (message instanceof ActorMessage.GetNightVision) {
            // VTech cameras take the listChild-only path. All others get the whole message, which
            // may carry more than the listChild.
            if (mDevice != null && mDevice.getProfile() != null && mDevice.getProfile().isVTechCamera()) {
                getNightVision(((ActorMessage.GetNightVision) message).listChild);
            } else {
                getNightVisionHubble(((ActorMessage.GetNightVision) message));
            }
        } else if (message instanceof ActorMessage.GetNotificationSettings) {
            ActorMessage.GetNotificationSettings rq2 = (ActorMessage.GetNotificationSettings) message;
            getNotificationSettings(rq2.motionDetection, rq2.soundDetection, rq2.temperature);
        } else if (message instanceof ActorMessage.GetSetting2Settings) {
            getSetting2Settings(((ActorMessage.GetSetting2Settings) message));
        } else if (message instanceof ActorMessage.GetPark) {
            getPark();
        } else if (message instanceof ActorMessage.GetSlaveFirmware) {
            getSlaveFirmware(((ActorMessage.GetSlaveFirmware) message).slaveFirmware);
        } else if (message instanceof ActorMessage.GetStatusLED) {
            getStatusLED(((ActorMessage.GetStatusLED) message).listChild);
        } else if (message instanceof ActorMessage.GetCityTimeZone) {
            getCityTimeZone(((ActorMessage.GetCityTimeZone) message).timezone);
        } else if (message instanceof ActorMessage.GetVolume) {
            getVolume(((ActorMessage.GetVolume) message).listChild);
        } else if (message instanceof ActorMessage.GetSOCVersion) {
            getSOCVersion(((ActorMessage.GetSOCVersion) message).listChild);
        } else if (message instanceof ActorMessage.GetOverlayDate) {
            getOverlayDate(((ActorMessage.GetOverlayDate) message).listChild);
        } else if (message instanceof ActorMessage.GetCameraBattery) {
            getCameraBattery(((ActorMessage.GetCameraBattery) message).listChild);
        } else if (message instanceof ActorMessage.SetAdaptiveQuality) {
            ActorMessage.SetAdaptiveQuality rq1 = (ActorMessage.SetAdaptiveQuality) message;
            setAdaptiveQuality(rq1.listChild, rq1.isAdaptive, rq1.resolutionValue, rq1.bitrateValue);
        } else if (message instanceof ActorMessage.SetBrightness) {
            ActorMessage.SetBrightness rq1 = (ActorMessage.SetBrightness) message;
            setBrightness(rq1.listChild, rq1.brightnessLevel);
        } else if (message instanceof ActorMessage.SetCeilingMount) {
            ActorMessage.SetCeilingMount rq1 = (ActorMessage.SetCeilingMount) message;
            setCeilingMount(rq1.listChild, rq1.orientation);
        } else if (message instanceof ActorMessage.SetContrast) {
            ActorMessage.SetContrast rq1 = (ActorMessage.SetContrast) message;
            setContrast(rq1.listChild, rq1.contrastLevel);
        } else if (message instanceof ActorMessage.SetLEDFlicker) {
            ActorMessage.SetLEDFlicker rq1 = (ActorMessage.SetLEDFlicker) message;
            setLEDFlicker(rq1.listChild, rq1.ledHz);
        } else if (message instanceof ActorMessage.SetMotionDetection) {
            ActorMessage.SetMotionDetection rq2 = (ActorMessage.SetMotionDetection) message;
            setMotionDetection(rq2.listChild, rq2.motionDetectionEnabled, rq2.motionDetectionLevel);
        } else if (message instanceof ActorMessage.SetMotionDetectionVda) {
            ActorMessage.SetMotionDetectionVda rq2 = (ActorMessage.SetMotionDetectionVda) message;
            setMotionDetectionVda(rq2.listChild, rq2.position, rq2.motionDetectionLevel, rq2.prevPosition);
        } else if (message instanceof ActorMessage.SetMotionSource) {
            ActorMessage.SetMotionSource rq1 = (ActorMessage.SetMotionSource) message;
            SetMotionSource(rq1.listChild, rq1.motionSource);
        } else if (message instanceof ActorMessage.SetPark) {
            ActorMessage.SetPark rq1 = (ActorMessage.SetPark) message;
            setPark(rq1.listChild, rq1.isEnabled, rq1.parkTimer);
        } else if (message instanceof ActorMessage.SetNightVision) {
            ActorMessage.SetNightVision rq1 = (ActorMessage.SetNightVision) message;
            setNightVision(rq1.listChild, rq1.nightVisionMode, rq1.nightVisionIntensity);
        } else if (message instanceof ActorMessage.SetSoundDetection) {
            ActorMessage.SetSoundDetection rq2 = (ActorMessage.SetSoundDetection) message;
            setSoundDetection(rq2.listChild, rq2.soundDetectionEnabled);
        } else if (message instanceof ActorMessage.SetStatusLED) {
            ActorMessage.SetStatusLED rq1 = (ActorMessage.SetStatusLED) message;
            setStatusLED(rq1.listChild, rq1.ledOn);
        } else if (message instanceof ActorMessage.SetTemperatureDetection) {
            ActorMessage.SetTemperatureDetection rq3 = (ActorMessage.SetTemperatureDetection) message;
            setTemperatureDetection(rq3.listChild, rq3.lowEnabled);
        } else if (message instanceof ActorMessage.SetCityTimeZone) {
            ActorMessage.SetCityTimeZone rq1 = (ActorMessage.SetCityTimeZone) message;
            SetCityTimeZone(rq1.listChild, rq1.timezone);
        } else if (message instanceof ActorMessage.SetVolume) {
            ActorMessage.SetVolume rq1 = (ActorMessage.SetVolume) message;
            setVolume(rq1.listChild, rq1.volumeLevel);
        }  else if (message instanceof ActorMessage.SetNightVisionHubble) {
            ActorMessage.SetNightVisionHubble rq1 = (ActorMessage.SetNightVisionHubble) message;
            setNightVisionHubble(rq1.listChild, rq1.nightVisionMode, rq1.useCommandIR);
        } else if (message instanceof ActorMessage.SetOverlayDate) {
            ActorMessage.SetOverlayDate rq1 = (ActorMessage.SetOverlayDate) message;
            setOverlayDate(rq1.listChild, rq1.on);
        } else if (message instanceof ActorMessage.SetViewMode) {
            ActorMessage.SetViewMode rq1 = (ActorMessage.SetViewMode) message;
            setViewMode(rq1.vm, rq1.qos);
        } else if (message instanceof ActorMessage.GetViewMode) {
            ActorMessage.GetViewMode rq1 = (ActorMessage.GetViewMode) message;
            getViewMode(rq1.vm, rq1.qos);
        } else if (message instanceof ActorMessage.SetMotionNotification) {
            ActorMessage.SetMotionNotification rq1 = (ActorMessage.SetMotionNotification) message;
            setMotionNotification(rq1.listChild, rq1.motionDetectionEnabled);
        } else if (message instanceof ActorMessage.SetMotionSentivity) {
            ActorMessage.SetMotionSentivity rq2 = (ActorMessage.SetMotionSentivity) message;
            setMotionSentivity(rq2.listChild, rq2.motionDetectionLevel);
        } else if (message instanceof ActorMessage.SetSoundThreshold) {
            ActorMessage.SetSoundThreshold rq2 = (ActorMessage.SetSoundThreshold) message;
            setSoundThreshold(rq2.listChild, rq2.soundDetectionThreshold);
        } else if (message instanceof ActorMessage.SetLowTemperatureThreshold) {
            ActorMessage.SetLowTemperatureThreshold rq2 = (ActorMessage.SetLowTemperatureThreshold) message;
            setLowTemperatureThreshold(rq2.listChild, rq2.lowThreshold);
        } else if (message instanceof ActorMessage.SetHighTemperatureThreshold) {
            ActorMessage.SetHighTemperatureThreshold rq2 = (ActorMessage.SetHighTemperatureThreshold) message;
            setHighTemperatureThreshold(rq2.listChild, rq2.highThreshold);
        } else if (message instanceof ActorMessage.SetQualityOfService) {
            ActorMessage.SetQualityOfService rq2 = (ActorMessage.SetQualityOfService) message;
            setQualityOfService(rq2.listChild, rq2.position);
        } else if (message instanceof ActorMessage.GetQualityOfService) {
            ActorMessage.GetQualityOfService rq2 = (ActorMessage.GetQualityOfService) message;
            getQualityOfService(rq2.listChild, rq2.viewMode);
        } else if (message instanceof ActorMessage.SetNightLight) {
            ActorMessage.SetNightLight rq2 = (ActorMessage.SetNightLight) message;
            setNightLight(rq2.listChild, rq2.mode);
        } else if (message instanceof ActorMessage.GetNightLight) {
            getNightLight(((ActorMessage.GetNightLight) message).listChild);
        }
        return null;
    }

    private void getAdaptiveQuality(final ListChild listChild) {
        DeviceManager deviceManager = DeviceManager.getInstance(mContext);
        SecureConfig settings = HubbleApplication.AppConfig;
        // This assumes mDevice and its profile are non-null; either being null throws before any
        // request is sent. It uses local DeviceManager and config lookups rather than the fields
        // that receive sets.
        String regId = mDevice.getProfile().getRegistrationId();

        PublishCommand cmd = new PublishCommand(
                settings.getString("string_PortalToken", null),
                regId, "get_adaptive_bitrate", null);
        // The device IP is set only when a location is known. Otherwise the command goes out
        // without one.
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            cmd.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        deviceManager.publishCommandRequest(cmd, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String responseMessage = response.getData().getOutput().getResponseMessage();
                Log.i(TAG, "SERVER RESP : " + responseMessage);
                // A reply that does not echo the command name is ignored here with no callback,
                // unlike the lens and MCU handlers, which report a failure string.
                if (responseMessage != null
                        && responseMessage.contains("get_adaptive_bitrate")) {
                    try {
                        Pair<String, Object> feedback = CommonUtil
                                .parsePublishResponseBody(responseMessage);
                        // Only a String value is accepted. Exactly "on" gives true, and any other
                        // string, including "ON" or "", gives false.
                        if ((feedback != null) && (feedback.second instanceof String)) {
                            listChild.booleanValue = feedback.second.equals("on");
                            // Resolution (VTech only) and bitrate are requested before the summary
                            // string is built from listChild, and that order is kept here.
                            if (mDevice.getProfile().isVTechCamera()) {
                                getResolution(listChild);
                            }
                            getBitrate(listChild);
                            listChild.value = getAdaptiveQualityStringFromValues(listChild);
                        } else {
                            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        }
                        // The listener fires for both the parsed value and the failure text, so
                        // the row is always refreshed once the reply passes the name check.
                        mListener.onDataSetChanged(listChild);
                    } catch (Exception ex) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged and the listener is never told, so the row keeps whatever
                // value it showed before.
                if (error != null) {
                    if (error.networkResponse != null) {
                        Log.d(TAG, error.networkResponse.toString());
                        Log.d(TAG, Arrays.toString(error.networkResponse.data));
                    }
                }

            }
        }, isLocal);

    }

    private void getLensCorrection(final ListChild listChild) {
        PublishCommand cmd = new PublishCommand(
                settings.getString("string_PortalToken", null),
                regId, "get_ldc_status", null);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            cmd.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(cmd, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String responseMessage = response.getData().getOutput().getResponseMessage();
                if (responseMessage != null
                        && responseMessage.contains("get_ldc_status")) {
                    try {
                        Pair<String, Object> feedback = CommonUtil
                                .parsePublishResponseBody(responseMessage);
                        // The value may arrive as Integer or Float. A Float is truncated toward
                        // zero, so 1.0f and 1.9f both become 1.
                        if ((feedback != null) && (feedback.second instanceof Integer)) {
                            handleLensCorrection(listChild, (Integer) feedback.second);
                        } else if ((feedback != null) && (feedback.second instanceof Float)) {
                            handleLensCorrection(listChild, ((Float)feedback.second).intValue());
                        } else {
                            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        }
                        mListener.onDataSetChanged(listChild);
                    } catch (Exception ex) {
                    }
                } else {
                    listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                    mListener.onDataSetChanged(listChild);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null ) {
                    if(error.networkResponse != null) {
                    Log.d(TAG, error.networkResponse.toString());
                    Log.d(TAG, Arrays.toString(error.networkResponse.data));
                    }
                }

            }
        }, isLocal);
    }

    private void GetMCUVersion(final ListChild listChild) {
        PublishCommand cmd = new PublishCommand(
                settings.getString("string_PortalToken", null),
                regId, "get_mcu_version", null);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            cmd.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(cmd, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String responseMessage = response.getData().getOutput().getResponseMessage();
                if (responseMessage != null
                        && responseMessage.contains("get_mcu_version")) {
                    try {
                        Pair<String, Object> feedback = CommonUtil
                                .parsePublishResponseBody(responseMessage);
                        // Only a String version is accepted; any other type, or a null parse
                        // result, is shown as a retrieval failure.
                        if ((feedback != null) && (feedback.second instanceof String)) {
                            handleMCUVersion(listChild, (String) feedback.second);
                        } else {
                            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        }
                        mListener.onDataSetChanged(listChild);
                    } catch (Exception ex) {
                    }
                } else {
                    listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                    mListener.onDataSetChanged(listChild);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null ) {
                    if(error.networkResponse != null ) {
                        Log.d(TAG, error.networkResponse.toString());
                        Log.d(TAG, Arrays.toString(error.networkResponse.data));
                    }
                }
            }
        }, isLocal);
    }

}
