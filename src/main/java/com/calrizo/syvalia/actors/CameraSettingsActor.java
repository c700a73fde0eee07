/*
 * Turns settings requests for one camera into device commands, and turns the replies into updated
 * settings list items. receive() refreshes the device manager, config, registration id and
 * local-network flag, then picks a get or set method from the message class. Each method builds a
 * PublishCommand or SendCommand with the portal token and registration id, adds the camera's local
 * IP when a location is known, and hands it to DeviceManager with a reply listener and an error
 * listener. Replies are parsed into the ListChild from the message, cached through CommonUtil
 * under keys made of the registration id plus a suffix, and reported through the Interface
 * listener; most setters also post a SendCommandEvent on EventBus. The fields success, setStatus
 * and responseCode are written from several callbacks, and many methods rely on settings and
 * mDeviceManager having been set by an earlier receive().
 */
package com.calrizo.syvalia.actors;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import base.hubble.Api;
import base.hubble.Models;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calrizo.syvalia.ui.Global;
import com.calrizo.syvalia.util.NotificationSettingUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.jalbebex.devcomm.impl.hubble.CameraAvailabilityManager;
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
import com.syvalia.R;
import com.util.CommonUtil;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.Executor;

/**
 * receive() is the entry point, but the public methods near the end can also be called directly.
 * Those that read the settings or mDeviceManager fields, such as setQualityLevel, need receive()
 * to have run at least once on this instance. Those that call HubbleApplication.AppConfig and
 * DeviceManager.getInstance themselves, such as setRecordingParameter, do not.
 */
public class CameraSettingsActor extends Actor {

    private static final int DEVICE_VOLUME_RANGE_100_LL = 30;
    private static final int DEVICE_VOLUME_RANGE_100_UL = 100;
    private static final int DEVICE_VOLUME_RANGE_SEPARATOR = 10;
    private static final String TAG = "CameraSettingsActor";

    private Context mContext;
    /**
     * The camera that every command targets. It can be null when the registration-id lookup finds
     * nothing. Most handlers call getProfile() on it without a null check, so messages should only
     * be sent for a known device.
     */
    private Device mDevice;
    /**
     * Registration id sent with every command and used as the prefix of cache keys such as
     * regId-motion_sensitivity. receive() refreshes it from the profile before each message.
     */
    private String regId;
    /**
     * Assigned only in receive(). Handlers that use this field, instead of calling
     * DeviceManager.getInstance themselves, need receive() to have run first.
     */
    private DeviceManager mDeviceManager;
    /**
     * HTTP status of the latest set_motion_area reply, written by setMotionDetection's callback.
     * Only 200 counts as success there.
     */
    int responseCode = -1;

    /**
     * Gets every read and write result. Calls come from the reply and error callbacks, not from
     * receive() itself.
     */
    private Interface mListener;
    /**
     * When true, motion sensitivity and motion notification take the set_pir_sensitivity path even
     * if the profile's model id does not pass PublicDefine.isOrbitModel.
     */
    private boolean mIsOrbit = false;
    /**
     * Runs each submitted task on the main thread by posting it to mainThreadHandler. It is passed
     * to Futures.addCallback so that the device-list reload callbacks update the cache from the
     * main looper.
     */
    private Executor mResponsePoster;
    /**
     * Bound to the main looper when the actor is created, whatever thread creates it, so posted
     * work always runs on the UI thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Application config that supplies the portal token for every command. Assigned in receive().
     */
    private SecureConfig settings;
    /**
     * Passed to DeviceManager to choose local-network delivery for a request. receive() recomputes
     * it before every message, so a value from a constructor or setDeviceLocal only lasts until
     * the next message.
     */
    private boolean isLocal = false;

    /**
     * Status of the last motion-type publish, written by setMotionDetectionVda's callbacks and
     * reset to -1 on failure. The tracking event reports success only when it equals 200.
     * SetMotionSource also writes -1 here on error.
     */
    int setStatus = -1;
    /**
     * Outcome flag shared by SetMotionSource and the video quality setters. Each callback assigns
     * it before reporting it.
     */
    boolean success = false;

    /**
     * Callbacks through which results reach the settings screen. The ListChild arguments are the
     * same objects carried in the messages, already updated in place.
     */
    public interface Interface {

        /**
         * Called once a read has filled listChild.value and the related fields. Failure text also
         * arrives this way.
         */
        void onDataSetChanged(ListChild listChild);

        /**
         * Called after a write. handleSetterResponse passes !status, so true here means failure,
         * and reason holds the message to show.
         */
        void onValueSet(ListChild listChild, boolean success, String reason);

        /**
         * Uses the same inverted flag as onValueSet. It is used only by setMotionNotification,
         * through handleNotificationSetResponse.
         */
        void onMotionNotificationChange(ListChild listChild, boolean success, String cause);

        /**
         * Signals that the motion, sound and temperature items have been updated. For one request
         * it can fire more than once, because getNotificationSettings, getMotionDetectionType,
         * getMotionDetectionSource and getRecordingParameter each call it from their own replies.
         */
        void onNotificationSettingsReceived();

        /**
         * Called after getMotionSchedule has cached a schedule under the -mvrSchedule key.
         */
        void onScheduleDataReceived();

        /**
         * Receives the pair from CommonUtil.parseResponseBody for get_cam_park as it is, with no
         * type or null check.
         */
        void onParkReceived(Pair<String, Object> p);

        /**
         * Receives the parsed get_park_timer pair as it is, in the same way as onParkReceived.
         */
        void onParkTimerReceived(Pair<String, Object> p);
    }

    /**
     * Finds the device by registration id in DeviceSingleton. mDevice stays null if no device has
     * that id. isLocal starts false until receive() computes it.
     */
    public CameraSettingsActor(Context cxt, String regId, Interface listener) {
        mContext = cxt;
        this.regId = regId;
        mListener = listener;
        mDevice = DeviceSingleton.getInstance().getDeviceByRegId(regId);
        // Executor that hands each task to the main thread, used later as the callback executor
        // for device-list reloads.
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainThreadHandler.post(command);
            }
        };
    }

    /**
     * Takes the device directly and derives regId from its profile. With a null device or profile,
     * regId stays null until receive() can fill it.
     */
    public CameraSettingsActor(Context cxt, Device device, Interface listener) {
        mContext = cxt;
        mDevice = device;
        mListener = listener;

        // The profile check guards only this line. Other methods later dereference the profile
        // without a check.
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

    /**
     * Like the previous constructor, but also accepts a requested local mode.
     */
    public CameraSettingsActor(Context cxt, Device device, Interface listener,boolean isLocal) {
        mContext = cxt;
        mDevice = device;
        mListener = listener;

        if(mDevice != null && mDevice.getProfile() != null) {
           regId = mDevice.getProfile().registrationId;
        }

        // Local mode is kept only when the profile supports local HTTP communication, and is
        // forced off otherwise. receive() recomputes it anyway before each message.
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
     * The value set here lasts only until the next receive(), which recomputes the flag from
     * CameraAvailabilityManager.
     */
    public void setDeviceLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Forces the PIR-sensitivity path in setMotionSentivity and setMotionNotification, whatever
     * the model id.
     */
    public void setIsOrbit(boolean isOrbit) {
        this.mIsOrbit = isOrbit;
    }

    /**
     * Sends an analytics event with the camera's model id and firmware version. It does nothing
     * for a null device. Each caller passes its own numeric event id.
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

        // Refreshed on every message, because many handlers use these fields instead of looking
        // the objects up.
        mDeviceManager = DeviceManager.getInstance(mContext);
        settings = HubbleApplication.AppConfig;

        // Keeps regId in step with the profile in case the registration id changed after
        // construction.
        if (mDevice != null && mDevice.getProfile() != null) {
            regId = mDevice.getProfile().getRegistrationId();
        }

        // Skip processing when the device profile is not available.
        if ((mDevice != null) && (mDevice.getProfile() != null)
                && (!mDevice.getProfile().isAvailable())) {
            return null;
        }
        // Local delivery is chosen per message. It is used only when the profile supports local
        // HTTP and CameraAvailabilityManager finds the camera on the same network. This overrides
        // any constructor value or setDeviceLocal call.
        if (mDevice != null && mDevice.getProfile() != null && mDevice.getProfile().isLocalHttpCommunicationSupported()) {
            isLocal = CameraAvailabilityManager.getInstance().isCameraInSameNetwork(mContext, mDevice);
        } else {
            isLocal = false;
        }
        // Dispatch is by instanceof in a fixed order. Each branch unpacks the message fields and
        // calls one handler. An unknown message type matches no branch and falls through to return
        // null.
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
            // isVTechCamera profiles read night vision with getNightVision, which also fetches the
            // IR PWM value. Other profiles use getNightVisionHubble, which picks get_ir_mode or
            // get_night_vision from the message's useCommandIR flag.
            if (mDevice != null && mDevice.getProfile() != null && mDevice.getProfile().isVTechCamera()) {
                getNightVision(((ActorMessage.GetNightVision) message).listChild);
            } else {
                getNightVisionHubble(((ActorMessage.GetNightVision) message));
            }
        } else if (message instanceof ActorMessage.GetNotificationSettings) {
            ActorMessage.GetNotificationSettings rq2 = (ActorMessage.GetNotificationSettings) message;
            // The items can be null on the camera_parameter_setting path, which skips any missing
            // one. The value_pir_sensitivity path writes to motionDetection without a check.
            getNotificationSettings(rq2.motionDetection, rq2.soundDetection, rq2.temperature);
        } else if (message instanceof ActorMessage.GetSetting2Settings) {
            getSetting2Settings(((ActorMessage.GetSetting2Settings) message));
        } else if (message instanceof ActorMessage.GetPark) {
            // Park state and park timer are fetched by two independent requests. Their results go
            // to onParkReceived and onParkTimerReceived instead of onDataSetChanged.
            getPark();
        } else if (message instanceof ActorMessage.GetSlaveFirmware) {
            // The message field is itself a ListChild, and the reply fills its value with the
            // reported firmware string.
            getSlaveFirmware(((ActorMessage.GetSlaveFirmware) message).slaveFirmware);
        } else if (message instanceof ActorMessage.GetStatusLED) {
            getStatusLED(((ActorMessage.GetStatusLED) message).listChild);
        } else if (message instanceof ActorMessage.GetCityTimeZone) {
            // The timezone field is the ListChild whose value receives the camera's reported
            // timezone.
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
            // resolutionValue and bitrateValue are used only when isAdaptive is false. In that
            // case they are sent as manual settings.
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
            // position carries the motion detection type. prevPosition is passed on as the mode
            // argument, which decides whether motion notification or the pause command follows.
            setMotionDetectionVda(rq2.listChild, rq2.position, rq2.motionDetectionLevel, rq2.prevPosition);
        } else if (message instanceof ActorMessage.SetMotionSource) {
            ActorMessage.SetMotionSource rq1 = (ActorMessage.SetMotionSource) message;
            SetMotionSource(rq1.listChild, rq1.motionSource);
        } else if (message instanceof ActorMessage.SetPark) {
            ActorMessage.SetPark rq1 = (ActorMessage.SetPark) message;
            // parkTimer is in minutes. setPark converts it to seconds before sending.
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
            // useCommandIR makes the setter send set_ir_mode instead of set_night_vision.
            setNightVisionHubble(rq1.listChild, rq1.nightVisionMode, rq1.useCommandIR);
        } else if (message instanceof ActorMessage.SetOverlayDate) {
            ActorMessage.SetOverlayDate rq1 = (ActorMessage.SetOverlayDate) message;
            setOverlayDate(rq1.listChild, rq1.on);
        } else if (message instanceof ActorMessage.SetViewMode) {
            ActorMessage.SetViewMode rq1 = (ActorMessage.SetViewMode) message;
            // vm carries the old view mode in oldIntValue and the requested one in intValue. qos,
            // if present, has its quality label adjusted to match.
            setViewMode(rq1.vm, rq1.qos);
        } else if (message instanceof ActorMessage.GetViewMode) {
            ActorMessage.GetViewMode rq1 = (ActorMessage.GetViewMode) message;
            // qos may be null. When it still shows the loading text, getViewMode starts a
            // quality-of-service read after the view mode arrives.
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
            // position 0 selects automatic quality. Higher positions select manual quality levels
            // through setQualityLevel.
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
        // Always returns null, because every result arrives later through the listener.
        return null;
    }

    /**
     * Reads whether adaptive bitrate is on and builds a quality label from the adaptive flag,
     * resolution index and bitrate index.
     */
    private void getAdaptiveQuality(final ListChild listChild) {
        // Takes its own manager, config and registration id instead of the fields, so this read
        // does not depend on values left by an earlier receive().
        DeviceManager deviceManager = DeviceManager.getInstance(mContext);
        SecureConfig settings = HubbleApplication.AppConfig;
        String regId = mDevice.getProfile().getRegistrationId();

        // get_adaptive_bitrate is published with no value. The reply echoes the command name
        // together with its result.
        PublishCommand cmd = new PublishCommand(
                settings.getString("string_PortalToken", null),
                regId, "get_adaptive_bitrate", null);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            cmd.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        deviceManager.publishCommandRequest(cmd, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String responseMessage = response.getData().getOutput().getResponseMessage();
                Log.i(TAG, "SERVER RESP : " + responseMessage);
                // A reply without the command name is dropped without notifying the listener,
                // unlike most getters here.
                if (responseMessage != null
                        && responseMessage.contains("get_adaptive_bitrate")) {
                    try {
                        Pair<String, Object> feedback = CommonUtil
                                .parsePublishResponseBody(responseMessage);
                        if ((feedback != null) && (feedback.second instanceof String)) {
                            // Adaptive mode is on only for the exact string on. Any other string,
                            // such as off, clears booleanValue.
                            listChild.booleanValue = feedback.second.equals("on");
                            // getResolution and getBitrate only send requests. Their replies set
                            // intValue and secondaryIntValue later, so the label built a few lines
                            // below uses the indices the item already held.
                            if (mDevice.getProfile().isVTechCamera()) {
                                getResolution(listChild);
                            }
                            getBitrate(listChild);
                            // Example: with adaptive off, resolution index 1 and bitrate index 2,
                            // the label is the second resolution, then " - ", then the third
                            // bitrate on isVTechCamera profiles, and only the bitrate on others.
                            listChild.value = getAdaptiveQualityStringFromValues(listChild);
                        } else {
                            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        }
                        // Any exception from parsing or labelling is swallowed, and the listener
                        // is not called in that case.
                        mListener.onDataSetChanged(listChild);
                    } catch (Exception ex) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. The item keeps its previous value and the listener is
                // not told.
                if (error != null) {
                    if (error.networkResponse != null) {
                        Log.d(TAG, error.networkResponse.toString());
                        Log.d(TAG, Arrays.toString(error.networkResponse.data));
                    }
                }

            }
        }, isLocal);

    }

    /**
     * Reads whether lens correction is on. It uses the settings, regId and mDeviceManager fields,
     * so receive() must have run.
     */
    private void getLensCorrection(final ListChild listChild) {
        PublishCommand cmd = new PublishCommand(
                settings.getString("string_PortalToken", null),
                regId, "get_ldc_status", null);
        // A known location adds the camera's local IP to the command, so DeviceManager can address
        // it directly when isLocal is set.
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
                        // The parser may return the status as Integer or Float. A Float such as
                        // 1.0 is truncated to 1 before handleLensCorrection treats 1 as on.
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
                    // Unlike getAdaptiveQuality, a reply without get_ldc_status still notifies the
                    // listener, with failure text.
                    listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                    mListener.onDataSetChanged(listChild);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged. The item is neither updated nor reported, so the
                // screen keeps its current value.
                if(error != null ) {
                    if(error.networkResponse != null) {
                    Log.d(TAG, error.networkResponse.toString());
                    Log.d(TAG, Arrays.toString(error.networkResponse.data));
                    }
                }

            }
        }, isLocal);
    }

    /**
     * Reads the MCU firmware version and caches it per device and firmware through
     * handleMCUVersion.
     */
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
                        // Only a String result is accepted as the version. A numeric result or a
                        // null pair gives failure text instead.
                        if ((feedback != null) && (feedback.second instanceof String)) {
                            handleMCUVersion(listChild, (String) feedback.second);
                        } else {
                            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        }
                        mListener.onDataSetChanged(listChild);
                    } catch (Exception ex) {
                    }
                } else {
                    // A reply that does not name get_mcu_version is still reported, with failure
                    // text.
                    listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                    mListener.onDataSetChanged(listChild);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, and nothing reaches the listener.
                if(error != null ) {
                    if(error.networkResponse != null ) {
                        Log.d(TAG, error.networkResponse.toString());
                        Log.d(TAG, Arrays.toString(error.networkResponse.data));
                    }
                }
            }
        }, isLocal);
    }


    /**
     * This Method gets the video recording duration from camera using a publish command request.
     */
    private void getVideoRecordingDuration(final ListChild child) {
        // The read command is value_recording_active_duration, while setVideoRecordingDuration
        // publishes recording_active_duration.
        PublishCommand publishCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId,
                "value_recording_active_duration", null);
        // The local IP is attached only when a location is known. Otherwise the request goes
        // without one.
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {

                        String strResponse = response.getData().getOutput().getResponseMessage();

                        if (strResponse != null
                                && strResponse
                                .contains("value_recording_active_duration")) {
                            try {
                                Pair<String, Object> keyPair = CommonUtil
                                        .parsePublishResponseBody(strResponse);

                                // Integer or Float results go to handleVideoRecordingDuration,
                                // with a Float truncated; for example 30.0 becomes 30.
                                if (keyPair != null && keyPair.second instanceof Integer) {
                                    handleVideoRecordingDuration(child, (Integer) keyPair.second);
                                } else if (keyPair != null && keyPair.second instanceof Float) {
                                    handleVideoRecordingDuration(child,
                                            ((Float) keyPair.second).intValue());
                                } else {
                                    // intValue -1 marks the duration as unknown, next to the
                                    // failure text.
                                    child.intValue = -1;
                                    child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                }

                                mListener.onDataSetChanged(child);
                            } catch (Exception e) {
                            }
                        } else {
                            // A reply without the command name also notifies, with failure text.
                            child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                            mListener.onDataSetChanged(child);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged, and no callback fires.
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                    }
                }, isLocal);
    }

    /**
     * Reads the brightness level through the SendCommand path and caches it when the item is
     * titled brightness.
     */
    private void getBrightness(final ListChild child) {
        // With SendCommand, the reply text comes from getDeviceCommandResponse().getBody() and not
        // from a job output message.
        SendCommand sendCommand = new SendCommand(
                settings.getString("string_PortalToken", null), regId,
                "get_brightness");
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            sendCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.sendCommandRequest(sendCommand,
                new Response.Listener<SendCommandDetails>() {

                    @Override
                    public void onResponse(SendCommandDetails response) {

                        // The body string is null when there is no device command response. The
                        // checks below read it only when that response exists.
                        String strResponse = response.getDeviceCommandResponse() != null
                                ? response.getDeviceCommandResponse().getBody().toString() : null;
                        Log.i("CameraSettingsActor", "SERVER RESP : " + strResponse);
                        // With no device command response, nothing is reported at all.
                        if (response.getDeviceCommandResponse() != null) {
                            if (strResponse.contains("get_brightness")) {
                                try {

                                    Pair<String, Object> brightness = CommonUtil
                                            .parseResponseBody(strResponse);

                                    // Only an Integer is accepted. handleGenericValue with
                                    // isUserData true turns a negative reading into failure text.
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
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                    }
                }, isLocal);
    }

    /**
     * Reads the SoC version string through the publish path.
     */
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
                        if (strResponse != null && strResponse.contains("get_soc_version")) {
                            try {
                                Pair<String, Object> keyPair = CommonUtil
                                        .parsePublishResponseStrBody(strResponse);

                                // Any non-empty value, whatever its type, is shown through
                                // toString(). An empty one shows fail_retrieve_data, which is a
                                // different failure string from the one most getters use.
                                if (keyPair.second != null && keyPair.second.toString().length() > 0) {
                                    child.value = keyPair.second.toString();
                                } else {
                                    child.value = getSafeString(R.string.fail_retrieve_data);
                                }
                                mListener.onDataSetChanged(child);
                            } catch (Exception e) {
                            }
                        } else {
                            // A reply that does not name get_soc_version shows the same
                            // fail_retrieve_data text.
                            child.value = getSafeString(R.string.fail_retrieve_data);
                            mListener.onDataSetChanged(child);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike several getters, an error here still sets failure text and
                        // notifies the listener.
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
     * synchronized only covers building and queueing the request. The callbacks run later, after
     * the lock is released.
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

                                // Only a Float is accepted, and it is rounded.
                                // handleCeilingMountValue then treats 1 as on and caches the state
                                // under -overlay_date when the item's title is the overlay date
                                // string.
                                if (keyPair != null && keyPair.second instanceof Float) {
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
                        // An error sets failure text and notifies the listener, so the screen does
                        // not keep waiting.
                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        mListener.onDataSetChanged(child);

                    }
                }, isLocal);

    }

    /**
     * Stores the integer and its text; for example 5 becomes "5". With isUserData true, a negative
     * value such as -1 shows failure text, though intValue still holds -1.
     */
    private void handleGenericValue(final ListChild genericItem, int basicvalue, boolean isUserData) {
        genericItem.intValue = basicvalue;
        if (genericItem.intValue < 0 && isUserData) {
            genericItem.value = getSafeString(R.string.failed_to_retrieve_camera_data);
        } else {
            genericItem.value = String.valueOf(genericItem.intValue);

            // Only items titled with the brightness string are cached, under regId-br. Other
            // generic values are not stored.
            if (genericItem.title != null
                    && genericItem.title
                    .equalsIgnoreCase(getSafeString(R.string.brightness))) {
                CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                        .getRegistrationId() + "-br", genericItem.intValue);
            }
        }
    }

    /**
     * Reads the image flip state and shows it as on or off.
     */
    private void getCeilingMount(final ListChild child) {
        // The read sends value_flipup as a SendCommand, while setCeilingMount publishes
        // set_flipup.
        SendCommand sendCommand = new SendCommand(
                settings.getString("string_PortalToken", null), regId, "value_flipup");

        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            sendCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.sendCommandRequest(sendCommand,
                new Response.Listener<SendCommandDetails>() {

                    @Override
                    public void onResponse(SendCommandDetails response) {

                        String strResponse = response.getDeviceCommandResponse() != null
                                ? response.getDeviceCommandResponse().getBody().toString() : null;
                        Log.i("CameraSettingsActor", "SERVER RESP : " + strResponse);
                        if (response.getDeviceCommandResponse() != null) {
                            if (strResponse.contains("value_flipup")) {
                                try {
                                    Pair<String, Object> ceilingMountValue = CommonUtil
                                            .parseResponseBody(strResponse);

                                    // Accepts a Float, rounded (0.9 becomes 1), or an Integer.
                                    // Both go to the on/off handler, which ignores them while a
                                    // set is in progress.
                                    if (ceilingMountValue != null
                                            && ceilingMountValue.second instanceof Float) {
                                        handleCeilingMountValue(child,
                                                Math.round((float) ceilingMountValue.second));
                                    } else if (ceilingMountValue != null
                                            && ceilingMountValue.second instanceof Integer) {
                                        handleCeilingMountValue(child,
                                                (Integer) ceilingMountValue.second);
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
                        // An error shows failure text and notifies the listener.
                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        mListener.onDataSetChanged(child);
                    }
                }, isLocal);
    }

    /**
     * This Method gets NightLight settings from camera using send Command Request.
     */
    private void getNightLight(final ListChild child) {
        // No device IP and no local flag are given for this request, unlike most getters.
        SendCommand sendCommand = new SendCommand(
                settings.getString("string_PortalToken", null), regId, "get_night_light_status");
        mDeviceManager.sendCommandRequest(
                sendCommand, new Response.Listener<SendCommandDetails>() {

                    @Override
                    public void onResponse(SendCommandDetails response) {
                        String strResponse = response.getDeviceCommandResponse() != null
                                ? response.getDeviceCommandResponse().getBody().toString() : null;
                        Log.i("CameraSettingsActor", "SERVER RESP : "
                                + strResponse);
                        if (response.getDeviceCommandResponse() != null) {
                            if (strResponse.contains("get_night_light_status")) {
                                try {
                                    Pair<String, Object> keyPair = CommonUtil
                                            .parseResponseBody(strResponse);
                                    if (keyPair != null
                                            && keyPair.second instanceof Float) {
                                        // The Float is cast to int, which truncates, so 1.7 gives
                                        // 1.
                                        int value = (int) ((float) keyPair.second);
                                        child.intValue = value;
                                        // value shows the night light label, while intValue keeps
                                        // the level that handleNightLight may cache.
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
                        // On error, intValue is reset to 0 as well as showing failure text.
                        child.intValue = 0;
                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        mListener.onDataSetChanged(child);

                    }
                });
    }

    /**
     * Does nothing while a set is in progress, so a read reply cannot overwrite the pending
     * choice. 1 means on and any other value means off.
     */
    private void handleCeilingMountValue(ListChild item, int value) {
        if (!item.isSetInProgress) {
            boolean on = value == 1;
            item.booleanValue = on;
            item.value = getSafeString(on ? R.string.on : R.string.off);
            // The item's title selects the cache key: the ceiling mount title uses -cm and the
            // overlay date title uses -overlay_date. Items with other titles are not cached.
            if (item.title.equals(getSafeString(R.string.ceiling_mount))) {
                CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() + "-cm", item.booleanValue);

            } else if (item.title.equals(getSafeString(R.string.overlay_date))) {
                CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() + "-overlay_date", item.booleanValue);
            }

        }
    }

    /**
     * Caches intValue under -night_light only for items titled with the night light string.
     */
    private void handleNightLight(ListChild item, int value) {
        item.intValue = value;
        if (item.title.equals(getSafeString(R.string.night_light))) {
            CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId() + "-night_light", item.intValue);
        }
    }

    /**
     * This Method sends LensCorrection value to camera using PublishCommand request
     */
    private void setLensCorrection(final ListChild child, final int value) {
        // Publishes set_ldc_status and reports through handleSetterResponse and event id 18.
        PublishCommand publishCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId,
                "set_ldc_status", null);
        // The value is sent as decimal text, so 1 becomes "1".
        publishCommand.setValue("" + value);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        boolean status = false;
                        String strResponse = response.getData().getOutput().getResponseMessage();
                        // Success needs three things: the reply names set_ldc_status, contains a 0
                        // character, and parses to the number 0. For example, a parsed 1.0 gives
                        // returnVal 1 and fails.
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
                        // Event id 18 carries the outcome and is posted before the listener call.
                        SendCommandEvent result = new SendCommandEvent(18, status);
                        EventBus.getDefault().post(result);
                        // The success text depends on the requested value: 1 reports correction
                        // applied and anything else reports it removed. The failure text is the
                        // same in both cases.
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
                        // An error posts false with id 18 and reports failure.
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
        // Publishes the recording duration and reports through handleSetterResponse and event id
        // 19.
        PublishCommand publishCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId,
                "recording_active_duration", null);

        // The duration is sent as decimal text.
        publishCommand.setValue("" + recordingDuration);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.publishCommandRequest(publishCommand,
                new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {

                        boolean status = false;
                        String strResponse = response.getData().getOutput().getResponseMessage();
                        // Uses the same three-part success test as setLensCorrection: command
                        // name, a 0 character, and a parsed value of 0.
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
                        // Event id 19 is posted before the listener hears the outcome.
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

    /**
     * 1 means on and any other value off. The state is cached under -lens_correction.
     */
    private void handleLensCorrection(ListChild item, int value) {
        boolean on = value == 1;
        item.booleanValue = on;
        item.value = getSafeString(on ? R.string.on : R.string.off);
        CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() + "-lens_correction", item.booleanValue);
    }

    /**
     * The cache key contains the firmware version: registration id, firmware and mcu_version
     * joined by hyphens. Each firmware version therefore gets its own entry.
     */
    private void handleMCUVersion(ListChild item, String value) {
        item.value = value;
        CommonUtil.setMCUVersion(mContext, mDevice.getProfile().getRegistrationId() + "-" + mDevice.getProfile().getFirmwareVersion() + "-mcu_version", item.value);
    }

    /**
     * Stores the duration as both number and text and caches it under -video_recording.
     */
    private void handleVideoRecordingDuration(ListChild item, int value) {
        item.intValue = value;
        item.value = "" + value;
        CommonUtil.setVideoRecording(mContext, mDevice.getProfile().getRegistrationId() + "-video_recording", item.intValue);
    }

    /**
     * Reads the contrast level through the SendCommand path.
     */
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

                        String strResponse = response.getDeviceCommandResponse() != null
                                ? response.getDeviceCommandResponse().getBody().toString() : null;
                        Log.i("CameraSettingsActor", "SERVER RESP : " + strResponse);
                        if (response.getDeviceCommandResponse() != null) {
                            if (strResponse.contains("get_contrast")) {
                                try {

                                    Pair<String, Object> contrast = CommonUtil
                                            .parseResponseBody(strResponse);

                                    // Passes isUserData false, so a negative contrast is shown as
                                    // its number instead of failure text.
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
                        // An error shows failure text and notifies the listener.
                        child.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        mListener.onDataSetChanged(child);
                    }
                }, isLocal);
    }


	/**
	 * Camera Battery Level
	 * @param item
	 */
	private void getCameraBattery(final ListChild item){

		// No device IP and no local flag are given for the battery request.
		SendCommand getBatteryCamera = new SendCommand(settings.getString("string_PortalToken", null),
				regId, "get_battery_percent");

		mDeviceManager.sendCommandRequest(getBatteryCamera,
				new Response.Listener<SendCommandDetails>() {
					@SuppressWarnings("boxing")
					@Override
					public void onResponse(SendCommandDetails commandDetails) {
						String serverResponse = commandDetails.getDeviceCommandResponse() != null ? commandDetails.getDeviceCommandResponse().getBody().toString() : null;
						Log.i("CameraSettingsActor", "SERVER RESP : "+serverResponse);
						// Both the device command response and the command name in the body are
						// required. Otherwise the listener gets failure text.
						if(commandDetails.getDeviceCommandResponse() != null && serverResponse.contains("get_battery_percent")){
							try {
								Pair<String, Object> responsePair = CommonUtil.parseResponseBody(serverResponse);
								if(responsePair !=null && responsePair.second instanceof Integer){
									item.intValue = (Integer) responsePair.second;
									// a negative value means the camera could not report its battery level
									if(item.intValue < 0){
										item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
									}else{
										// For example, 87 is shown as 87%.
										item.value =  String.valueOf(item.intValue) + "%";
									}
								} else {
									item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
								}

								mListener.onDataSetChanged(item);

							} catch (Exception e) {

							}
						}
						else{
							item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
							mListener.onDataSetChanged(item);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error != null && error.networkResponse != null){
							Log.d("CameraSettingsActor", error.networkResponse.toString());
							Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));						
						}
						item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
						mListener.onDataSetChanged(item);
					}
				});
	}


	/**
	 * Gets the frequency used for LED flicker
	 * @param item
	 */
	private void getLEDFlicker(final ListChild item){

		// No device IP and no local flag are given for the flicker request.
		SendCommand getLEDFlickerCommand = new SendCommand(settings.getString("string_PortalToken", null),
				regId, "get_flicker");

		mDeviceManager.sendCommandRequest(getLEDFlickerCommand,
				new Response.Listener<SendCommandDetails>() {
					@SuppressWarnings("boxing")
					@Override
					public void onResponse(SendCommandDetails commandDetails) {
						String serverResponse = commandDetails.getDeviceCommandResponse() != null ? commandDetails.getDeviceCommandResponse().getBody().toString() : null;
						Log.i("CameraSettingsActor", "SERVER RESP : "+serverResponse);
						if(commandDetails.getDeviceCommandResponse() != null && serverResponse.contains("get_flicker")){
							try {
								Pair<String, Object> responsePair = CommonUtil.parseResponseBody(serverResponse);
								// Integer and Float are both accepted through Number.intValue().
								// 60 shows the 60 Hz label, and every other value, including 0,
								// shows the 50 Hz label.
								if(responsePair !=null && (responsePair.second instanceof Integer
									|| responsePair.second instanceof Float)){
									item.intValue = ((Number) responsePair.second).intValue();
									item.value =  item.intValue == 60 ?
													getSafeString(R.string.led_flicker_sixty_hertz) :
													getSafeString(R.string.led_flicker_fifty_hertz);
								} else {
									item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
								}
								mListener.onDataSetChanged(item);
							} catch (Exception e) {
							}
						}
						else{
							item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
							mListener.onDataSetChanged(item);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error != null && error.networkResponse != null){
							Log.d("CameraSettingsActor", error.networkResponse.toString());
							Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
						}
						item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
						mListener.onDataSetChanged(item);
					}
				});
	}


	/**
	 * Get the camera night vision value
	 * @param item
	 */
	private void getNightVision(final ListChild item){

		// Reads the night vision mode for isVTechCamera profiles and then starts an IR PWM read.
		SendCommand getNightVision = new SendCommand(settings.getString("string_PortalToken", null),
				regId, "get_night_vision");

		// Use the camera's local IP when it is known
		if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
			getNightVision.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());	
		}

		mDeviceManager.sendCommandRequest(getNightVision,
				new Response.Listener<SendCommandDetails>() {
					@SuppressWarnings("boxing")
					@Override
					public void onResponse(SendCommandDetails commandDetails) {
						String serverResponse = commandDetails.getDeviceCommandResponse() != null ? commandDetails.getDeviceCommandResponse().getBody().toString() : null;
						Log.i("CameraSettingsActor", "SERVER RESP : "+serverResponse);
						// The body must name get_night_vision. Otherwise the listener gets failure
						// text.
						if(commandDetails.getDeviceCommandResponse() != null && serverResponse.contains("get_night_vision")) {
							try {
								Pair<String, Object> responsePair = CommonUtil.parseResponseBody(serverResponse);
								if(responsePair !=null && responsePair.second instanceof Integer){
									handleNightVisionValue(item, (Integer) responsePair.second);
								} else {
									item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
								}
								// The listener hears of the mode before the IR PWM reply arrives,
								// so secondaryIntValue can change later without another
								// notification.
								mListener.onDataSetChanged(item);
							} catch (Exception e) {
							}
						} else {
							item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
							mListener.onDataSetChanged(item);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error != null && error.networkResponse != null){
							Log.d("CameraSettingsActor", error.networkResponse.toString());
							Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
						}
						item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
						mListener.onDataSetChanged(item);
					}
				},
				isLocal);
	}


	/**
	 * Sets the listChild as per night vision response value
	 * @param item
	 * @param nightVisionIntValue
	 */
	private void handleNightVisionValue(final ListChild item,
										int nightVisionIntValue)
	{
		// Sets the mode index and its label first. The IR PWM request is a separate follow-up
		// whose reply only sets secondaryIntValue.
		item.intValue = nightVisionIntValue;
		item.value = getNightVisionStringFromIntValue(nightVisionIntValue);

		// No device IP is set for get_ir_pwm, even though the mode request above had one.
		SendCommand getIRPWM = new SendCommand(settings.getString("string_PortalToken", null),
				regId, "get_ir_pwm");

		mDeviceManager.sendCommandRequest(getIRPWM,
				new Response.Listener<SendCommandDetails>() {
					@SuppressWarnings("boxing")
					@Override
					public void onResponse(SendCommandDetails commandDetails) {
						String serverResponse = commandDetails.getDeviceCommandResponse() != null ? commandDetails.getDeviceCommandResponse().getBody().toString() : null;
						Log.i("CameraSettingsActor", "SERVER RESP : "+serverResponse);
						if(commandDetails.getDeviceCommandResponse() != null && serverResponse.contains("get_ir_pwm")){
							// The PWM value is parsed only if the body also contains a 0
							// character. Otherwise it is ignored.
							if (serverResponse.contains("0")){
								try {
									Pair<String, Object> responsePair = CommonUtil.parseResponseBody(serverResponse);
									// Only an Integer updates secondaryIntValue. Errors and other
									// types leave it unchanged, and nothing is reported.
									if(responsePair !=null && responsePair.second instanceof Integer){
										item.secondaryIntValue = (Integer) responsePair.second;
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error != null && error.networkResponse != null){
							Log.d("CameraSettingsActor", error.networkResponse.toString());
							Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
						}
					}
				});
	}


	/**
	 * Get the night vision value for Hubble cameras
	 *
	 * @param getNightVision
	 */
	private void getNightVisionHubble(ActorMessage.GetNightVision getNightVision){

		// Night vision read for profiles that are not isVTechCamera, without a PWM follow-up.
		final ListChild item = getNightVision.listChild;
		// The chosen command name is also the text the reply must contain, so the check below
		// follows whichever command was sent.
		final String command = getNightVision.useCommandIR ? "get_ir_mode" : "get_night_vision";
		SendCommand getNightVisionCommand = new SendCommand(settings.getString("string_PortalToken", null),
				regId, command);

		// No device IP and no local flag are given for this read.
		mDeviceManager.sendCommandRequest(getNightVisionCommand,
				new Response.Listener<SendCommandDetails>() {
					@SuppressWarnings("boxing")
					@Override
					public void onResponse(SendCommandDetails commandDetails) {
						String serverResponse = commandDetails.getDeviceCommandResponse() != null ? commandDetails.getDeviceCommandResponse().getBody().toString() : null;
						Log.i("CameraSettingsActor", "SERVER RESP : "+serverResponse);
						if(commandDetails.getDeviceCommandResponse() != null && serverResponse.contains(command)){
							try {
								Pair<String, Object> responsePair = CommonUtil.parseResponseBody(serverResponse);
								if(responsePair !=null && responsePair.second instanceof Integer){
									final int responseBody = (Integer) responsePair.second;
									handleNightVisionValueForHubble(item, responseBody);
								} else {
									item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
								}
								mListener.onDataSetChanged(item);
							} catch (Exception e) {
							}
						} else {
							item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
							mListener.onDataSetChanged(item);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error != null && error.networkResponse != null){
							Log.d("CameraSettingsActor", error.networkResponse.toString());
							Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
						}
						item.value = getSafeString(R.string.failed_to_retrieve_camera_data);
						mListener.onDataSetChanged(item);
					}
				});
	}


	/**
	 * Sets the listChild as per night vision response value
	 *
	 * @param item
	 * @param nightVisionIntValue
	 */
	private void handleNightVisionValueForHubble(final ListChild item, int nightVisionIntValue) {
		// Only the mode index and label are set. getNightVisionStringFromIntValue also caches a
		// valid index under -nv.
		item.intValue = nightVisionIntValue;
		item.value = getNightVisionStringFromIntValue(nightVisionIntValue);
	}

    /**
     * synchronized covers only sending, because replies arrive later. There are two request
     * formats: isOrbitModel profiles read value_pir_sensitivity, and others read
     * camera_parameter_setting, a comma-separated list of key=value fields.
     */
    private synchronized void getNotificationSettings (final ListChild motionDetection, final ListChild soundDetection,
                                                       final ListChild temperature )
    {
        DeviceManager dm = DeviceManager.getInstance(mContext);

        SecureConfig mApplicationConfig = HubbleApplication.AppConfig;
        // The token is read once and shared by whichever branch runs.
        final String mPortalToken = mApplicationConfig.getString("string_PortalToken", null);

        final String registrationId = mDevice.getProfile().getRegistrationId();

        // PIR-sensitivity models keep one number that holds both the on/off state and the level.
        if( PublicDefine.isOrbitModel(mDevice.getProfile().getModelId()) ) {
            // Get command request
            PublishCommand getRequestCmd = new PublishCommand(mPortalToken, registrationId, "value_pir_sensitivity", null);

            // Adds the local IP when a location is known.
            if( (mDevice.getProfile() != null) && (mDevice.getProfile().getDeviceLocation() != null) )
                getRequestCmd.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

            dm.publishCommandRequest(getRequestCmd, new Response.Listener<JobStatusResponse>() {

                @Override
                public void onResponse(JobStatusResponse response) {

                    String strData = response.getData().getOutput().getResponseMessage();
                    Log.i("CameraSettingsActor", "SERVER RESP : " + strData);

                    if (strData != null && strData.contains("value_pir_sensitivity")) {
                        try {
                            final Pair<String, Object> pair = CommonUtil
                                    .parsePublishResponseBody(strData);

                            // Only a Float is accepted here. Other results mark motion as failed
                            // and notify the listener.
                            if (pair != null && (pair.second instanceof Float)) {
                                Float nSet = (Float)pair.second;
                                int nMinValue = nSet.intValue();
                                int motionLevel = -1;
                                // Thresholds map the PIR value to a level: 0 or below is off at
                                // level 0, 25 gives level 1, 45 gives level 2, and 100 gives level
                                // 4. Level 3 is never produced on this path.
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

                                // State and level are cached under -motion_status and
                                // -motion_sensitivity before the listener is told.
                                CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                        .getRegistrationId() + "-motion_status",
                                        motionDetection.booleanValue);
                                CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                                .getRegistrationId() + "-motion_sensitivity",
                                        motionLevel);
                                // On firmware newer than 02.10.07 with motion on,
                                // getRecordingParameter runs next and calls the listener from its
                                // own reply. Otherwise the listener is called now.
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
                            Log.d("CameraSettingsActor", String.valueOf(e.getMessage()));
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
                    // The listener is called even on error, so the screen can stop waiting. Item
                    // values are left unchanged.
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

            // On this path a single reply carries the motion, sound and temperature settings.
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

                            // Only a String result is parsed. Anything else skips straight to the
                            // listener call after the try.
                            if (pair != null && (pair.second instanceof String)) {
                                String strValue = ((String)pair.second).trim();
                                // An mvr= field, when present, sets secondaryBooleanValue: mvr=1
                                // gives true, mvr=0 gives false, and other values leave it as it
                                // was. The result is then cached under -mvr_mode.
                                if(strValue.contains("mvr=")&&motionDetection!=null) {

                                    if(strValue.contains("mvr=1")) {
                                        motionDetection.secondaryBooleanValue = true;

                                        // With recording on, a storage mode other than null or 0
                                        // caches -video_storage_mode as 1. A null or 0 mode caches
                                        // 0.
                                        String oldStorageMode = mDevice.getProfile()
                                                .getDeviceAttributes().getStorageMode();
                                        Log.i("CameraSettingsActor", "Record storage mode: " + oldStorageMode);
                                        if(oldStorageMode!=null && !oldStorageMode.equalsIgnoreCase("0")){
                                            CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                                    .getRegistrationId() + "-video_storage_mode", 1);
                                        }else{
                                            CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                                    .getRegistrationId() + "-video_storage_mode", 0);
                                        }
                                        // On profiles with SD-card access and a known storage
                                        // mode, the device list is reloaded on a background thread
                                        // to pick up a newer mode.
                                        if(motionDetection!=null && motionDetection.secondaryBooleanValue
                                                && !TextUtils.isEmpty(oldStorageMode)
                                                && mDevice.getProfile().doesSupportSDCardAccess()){

                                            final String oldMode = oldStorageMode;
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d("CameraSettingsActor", "Update storage mode: Reload camera list ...");
                                                    // The reload callback runs on the main thread
                                                    // through mResponsePoster. If the refreshed device
                                                    // reports a different, non-empty storage mode,
                                                    // -video_storage_mode is rewritten as 1 for a mode
                                                    // other than 0 and 0 otherwise.
                                                    Futures.addCallback(DeviceSingleton.getInstance().update(false), new FutureCallback<Object>() {
                                                        @Override
                                                        public void onSuccess(Object result) {
                                                            Log.d("CameraSettingsActor", "Update storage mode: Update MotionDialog layout");
                                                            if(mContext!=null && mContext!=null){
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

                                // Fields are positional: 0 motion on, 1 motion sensitivity, 2
                                // sound on, 3 sound sensitivity, 4 high temperature on, 5 low
                                // temperature on, 6 high threshold, 7 low threshold. At least nine
                                // fields are needed; with fewer, nothing is parsed, but the
                                // listener is still called.
                                String[] arrValues = strValue.split(",");
                                if (arrValues.length > 8) 
                                {
                                    if(motionDetection != null)
                                    {
                                        int motionLevel = -1;
                                        // Models that support several motion types get their type
                                        // from getMotionDetectionType. That call sets booleanValue
                                        // and modeVda asynchronously and calls the listener again.
                                        if(NotificationSettingUtils.supportMultiMotionTypes(mDevice.getProfile().getModelId(),
                                                mDevice.getProfile().getFirmwareVersion())){
                                            getMotionDetectionType(motionDetection);
                                            Log.d("CameraSettingsActor", "Motion detection type: "+motionDetection.modeVda);
                                            motionLevel = 0;
                                        }else {
                                            // For the other models, ms=1 in field 0 means motion
                                            // on. Models other than 0072 and 0172 set modeVda to
                                            // md. 0072 and 0172 keep modeVda when on and then read
                                            // the motion source.
                                            if (!mDevice.getProfile().getModelId().equalsIgnoreCase("0072")
                                                    && !mDevice.getProfile().getModelId().equalsIgnoreCase("0172")) {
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

                                        // Field 1 has the form key=number; for example "ms_s=50"
                                        // gives 50. A missing = or a non-numeric value throws,
                                        // which stops the rest of the parse but still reaches the
                                        // listener call.
                                        String sSens_value = arrValues[1];
                                        String motionTempSensitivity[] = sSens_value.split("=");
                                        int nMinValue = Integer.valueOf(motionTempSensitivity[1]);

                                        // isVTechCamera profiles use 1 to 7 for levels 0 to 6, so
                                        // 4 gives level 3 and values out of range give 0. Other
                                        // profiles bucket the value: up to 5 is level 0, up to 10
                                        // level 1, up to 50 level 2, up to 90 level 3, above 90
                                        // level 4; for example 60 gives level 3.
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
                                        // Field 2 is vs=1 when sound detection is on. Field 3
                                        // holds the sound sensitivity, which isVTechCamera
                                        // profiles store one higher, so 3 becomes level 2.
                                        String sValue = arrValues[2];
                                        soundDetection.booleanValue = sValue.equalsIgnoreCase("vs=1") ? true : false;

                                        CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                                        .getRegistrationId() + "-sound_status",
                                                soundDetection.booleanValue);

                                        String sSens_value = arrValues[3];
                                        String soundTempSensitivity[] = sSens_value.split("=");
                                        int nTempValue = Integer.valueOf(soundTempSensitivity[1]);
                                        int nSoundsLevel = (mDevice.getProfile().isVTechCamera() ? nTempValue-1 : nTempValue);
                                        soundDetection.intValue = nSoundsLevel;

                                        CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                        		                  .getRegistrationId() + "-sound_sensitivity",
                        			        soundDetection.intValue);

                                    }

                                    if(temperature != null)
                                    {
                                        // Field 4 (hs=1) fills secondaryBooleanValue and field 6
                                        // fills secondaryIntValue for the high-temperature alert.
                                        // Fields 5 and 7 fill booleanValue and intValue for the
                                        // low alert.
                                        String sValue = arrValues[4];

                                        temperature.secondaryBooleanValue = sValue.equalsIgnoreCase("hs=1") ? true : false;

                                        CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                                        .getRegistrationId() + "-high_temp_status",
                                                temperature.secondaryBooleanValue);

                                        String sSens_value = arrValues[6];
                                        String temperatureTempSensitivity[] = sSens_value.split("=");
                                        int nTempValue = Integer.valueOf(temperatureTempSensitivity[1]);
                                        // A threshold of 0 is replaced by the default from
                                        // resources before it is stored and cached.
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
                            Log.d("CameraSettingsActor", String.valueOf(e.getMessage()));
                        }

                        // Runs after success or after any parse exception, so this path calls the
                        // listener once per reply even when some fields were not filled.
                        if (mListener != null)
                            mListener.onNotificationSettingsReceived();
                    } else {
                        // Set ListChild status to notify error
                        if (motionDetection != null)
                            motionDetection.value = getSafeString(R.string.failed_to_retrieve_camera_data);

                        // A reply without camera_parameter_setting marks every supplied item as
                        // failed before notifying.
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
                    // On error the listener is called first, and the items are left untouched.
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
     * Follow-up read used by getNotificationSettings. It uses settings, regId and mDeviceManager
     * from receive().
     */
    private void getMotionDetectionType(final ListChild motionDetection){
        // Get command request
        PublishCommand getRequestCmd = new PublishCommand(settings.getString("string_PortalToken", null),
                regId, "get_md_type", null);
        // Adds the local IP when the profile has a location.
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

                            // NotificationSettingUtils maps the trimmed reply text to an index and
                            // then back to a type name. Motion counts as on when the name is MD,
                            // BSC or BSD, ignoring case.
                            int motionDetectTypeIndex = NotificationSettingUtils.getMotionDetectionTypeIndex(strValue.trim());
                            motionDetection.modeVda = NotificationSettingUtils.getMotionDetectionType(motionDetectTypeIndex);

                            motionDetection.booleanValue = "MD".equalsIgnoreCase((motionDetection.modeVda)) || "BSC".equalsIgnoreCase((motionDetection.modeVda)) ||
                                    "BSD".equalsIgnoreCase((motionDetection.modeVda));

                            // The index, not the name, is cached under -motion_detection_type. The
                            // on state is cached under -motion_status.
                            CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                    .getRegistrationId() + "-motion_detection_type", motionDetectTypeIndex);

                            CommonUtil.setSettingInfo(mContext, mDevice.getProfile()
                                            .getRegistrationId() + "-motion_status",
                                    motionDetection.booleanValue);

                            // The listener is called only for a String result. Other results,
                            // errors and exceptions leave it uncalled.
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
     * Follow-up read of the motion source, used for models 0072 and 0172 by
     * getNotificationSettings.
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

                        // An Integer, or a Float truncated to int, becomes the source. Anything
                        // else stores -1, and that value is also cached under -motion_source.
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



    // Settings handled here must be listed in PublicDefine.groupSettingsAll.
    private void getSetting2Settings(final ActorMessage.GetSetting2Settings message) {
        Log.d("CameraSettingsActor", "Using setting2 to retrieve setting info");
        // The try only guards building and queueing the request. Failures inside the callbacks are
        // handled there.
        try {
            DeviceManager deviceManager = DeviceManager.getInstance(this.mContext);
            SecureConfig config = HubbleApplication.AppConfig;
            String registrationId = this.mDevice.getProfile().getRegistrationId();
            PublishCommand getCameraSetting = new PublishCommand(config.getString("string_PortalToken", null), registrationId, "camera_setting2", null);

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
                                // The reply value loses its "camera_setting2: " prefix and is
                                // split on commas; for example "cm=1,vl=60,br=5" becomes a map
                                // from cm to 1, vl to 60 and br to 5.
                                String responseString = ((String)result.second).replace("camera_setting2: ", "");
                                String[] setting2Values = responseString.split(",");
                                if(setting2Values!=null && setting2Values.length!=0)
                                {
                                    Map<String,String> settingsMap = new HashMap<String, String>();
                                    for (int index = 0; index < setting2Values.length; index++) {
                                        String value = setting2Values[index];
                                        if(!TextUtils.isEmpty(value))
                                        {
                                            // Only non-empty entries with an = that is neither
                                            // first nor last are kept, so "nv=" and "=3" are
                                            // skipped. Keys and values are trimmed, and for
                                            // "a=b=c" only b is kept as the value.
                                            if(value.contains("=") && value.startsWith("=")==false && value.endsWith("=")==false)
                                            {
                                               String[] setting3Value =  value.split("=");
                                               settingsMap.put(setting3Value[0].trim(), setting3Value[1].trim());
                                            }
                                        }
                                    }
                                    // Every outcome, including errors and parse failures, ends in
                                    // handleSetting2Values, so each requested item is reported. A
                                    // null map marks them all as failed.
                                    handleSetting2Values(message, settingsMap);

                                }
                                else
                                {
                                    handleSetting2Values(message, null);

                                }
                            }
                            else {

                                handleSetting2Values(message, null);
                            }



                        } catch (Exception e) {
                            handleSetting2Values(message, null);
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
     * Walks the requested setting codes in order. Codes not in PublicDefine.groupSettingsAll, or
     * without a matching ListChild, are skipped silently; each remaining item gets exactly one
     * onDataSetChanged.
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
                        // A value must pass Util.isDigitOnly before it is parsed. Otherwise the
                        // item gets failure text.
                        if (!TextUtils.isEmpty(value) && Util.isDigitOnly(value)) {
                            // The code picks the handler: cm and overlay_date use the on/off
                            // handler, vl the volume scaling, nv the night-vision label for the
                            // profile's camera type, br the generic handler with negatives as
                            // failure, and all other codes the generic handler without that check.
                            if (settings[i].equals("cm")) {
                                handleCeilingMountValue(listChild, Integer.parseInt(value));
                            } else if (settings[i].equals("vl")){
                                handleVolumeValue(listChild, Integer.parseInt(value));
                            }else if (settings[i].equals("nv")) {
                                if(mDevice.getProfile().isVTechCamera()) {
                                    handleNightVisionValue(listChild, Integer.parseInt(value));
                                } else {
                                    handleNightVisionValueForHubble(listChild, Integer.parseInt(value));
                                }
                            }else if (settings[i].equals("br")) {
                                handleGenericValue(listChild, Integer.parseInt(value), true);
                            } else if (settings[i].equals("overlay_date")) {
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


    private void getPark() {

        // Sent without a device IP or local flag.
        SendCommand getPark = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_cam_park");

        mDeviceManager.sendCommandRequest(getPark, new Response.Listener<SendCommandDetails>() {

            public void onResponse(SendCommandDetails sendCommandDetails) {
                String body = sendCommandDetails.getDeviceCommandResponse() != null ? sendCommandDetails.getDeviceCommandResponse().getBody().toString() : null;
                Log.i("CameraSettingsActor", "SERVER RESP : " + body);

                // The parsed pair is passed on unchecked. Replies without the command name, and
                // errors, produce no callback.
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

        // Sent right after the first request without waiting, so the two replies can arrive in
        // either order.
        SendCommand getParkTimer = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_park_timer");

        mDeviceManager.sendCommandRequest(getParkTimer, new Response.Listener<SendCommandDetails>() {

            public void onResponse(SendCommandDetails sendCommandDetails) {
                String body = sendCommandDetails.getDeviceCommandResponse() != null ? sendCommandDetails.getDeviceCommandResponse().getBody().toString() : null;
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


    /**
     * Reads a firmware string for the item through the SendCommand path.
     */
    private void getSlaveFirmware(final ListChild listChild) {
        Util.getGatewayIp(this.mContext);
        // Sends get_soc_version, the same command name getSOCVersion publishes, but here as a
        // SendCommand with no local flag.
        SendCommand getSlaveFirmware = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_soc_version");

        mDeviceManager.sendCommandRequest(getSlaveFirmware, new Response.Listener<SendCommandDetails>() {

            public void onResponse(SendCommandDetails sendCommandDetails) {
                String body = sendCommandDetails.getDeviceCommandResponse() != null ? sendCommandDetails.getDeviceCommandResponse().getBody().toString() : null;
                Log.i("CameraSettingsActor", "SERVER RESP : " + body);

                if (sendCommandDetails.getDeviceCommandResponse() != null && body.contains("get_soc_version")) {
                    try {

                        Pair<String, Object> result = CommonUtil.parseResponseBody(body);

                        // A String result becomes the firmware text. Any other result gives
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
                // The listener is told only when the error carries a network response, and the
                // item's value is left as it was.
                if (!(volleyError == null || volleyError.networkResponse == null)) {
                    Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(volleyError.networkResponse.data));
                    mListener.onDataSetChanged(listChild);
                }

            }
        });

    }

    /**
     * Reads the status LED setting and shows it as on or off.
     */
    private void getStatusLED(final ListChild listChild) {
        SendCommand getStatusLED = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_led_func");

        mDeviceManager.sendCommandRequest(getStatusLED, new Response.Listener<SendCommandDetails>() {

            public void onResponse(SendCommandDetails sendCommandDetails) {

                String body = sendCommandDetails.getDeviceCommandResponse() != null ? sendCommandDetails.getDeviceCommandResponse().getBody().toString() : null;
                Log.i("CameraSettingsActor", "SERVER RESP : " + body);

                if (sendCommandDetails.getDeviceCommandResponse() != null && body.contains("get_led_func")) {
                    try {
                        Pair<String, Object> result = CommonUtil.parseResponseBody(body);
                        // Integer 1 means on. Any other integer means off.
                        if(result!=null && result.second instanceof Integer) {
                            int value = ((Integer) result.second).intValue();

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
                // As in getSlaveFirmware, only errors with a network response are reported, and
                // the item is unchanged.
                if (!(volleyError == null || volleyError.networkResponse == null)) {
                    Log.d("CameraSettingsActor", volleyError.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(volleyError.networkResponse.data));
                    mListener.onDataSetChanged(listChild);
                }
            }
        });
    }


    /**
     * Reads the camera's timezone. It notifies the listener at once with the current or failure
     * value, and again when the reply arrives.
     */
    private void getCityTimeZone(final ListChild listChild) {

        // Only available profiles are queried. For others the item is marked as failed straight
        // away.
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

                    if(body!=null && body.contains("get_city_timezone"))
                    {
                        try {
                            // Dots are masked before parsing and restored as colons afterwards
                            if(body!=null && body.contains("."))
                            {
                                // For example, a value such as +5.30 is parsed as +5;30 and then
                                // shown as +5:30.
                                body=body.replace(".", ";");
                            }
                            Pair<String, Object> result = CommonUtil.parsePublishResponseBody(body);
                            if(result!=null)
                            {
                                // A null or non-String result throws here, and the catch below
                                // reports failure text.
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
        // These lines run immediately, before any reply. The listener gets the item's current
        // value, or failure text if it is empty, and is notified again when the reply or error
        // arrives.
        if(TextUtils.isEmpty(listChild.value))
        {
            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
        }
        if(mListener!=null)
        {
            mListener.onDataSetChanged(listChild);
        }

    }

    /**
     * Reads the speaker volume and converts it to the slider level through handleVolumeValue.
     */
    private void getVolume(final ListChild listChild) {

        SendCommand getVolumeCommand = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_spk_volume");
        if(mDevice.getProfile()!=null && mDevice.getProfile().getDeviceLocation()!=null)
        {
            getVolumeCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        mDeviceManager.sendCommandRequest(getVolumeCommand, new Response.Listener<SendCommandDetails>() {

            public void onResponse(SendCommandDetails createDeviceResponse) {
                String getVolume = createDeviceResponse.getDeviceCommandResponse() != null ? createDeviceResponse.getDeviceCommandResponse().getBody().toString() : null;
                Log.i("CameraSettingsActor", "SERVER RESP : " + getVolume);

                if (createDeviceResponse.getDeviceCommandResponse() != null && getVolume.contains("get_spk_volume")) {
                    try {

                        Pair<String, Object> result = CommonUtil.parseResponseBody(getVolume);

                        // Only an Integer is accepted.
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
                // An error notifies the listener with the item unchanged.
                mListener.onDataSetChanged(listChild);
            }
        },isLocal);
    }

    private void handleVolumeValue(ListChild listChild, int volume) {
        // A negative volume shows failure text and leaves intValue and the cache untouched.
        if (volume < 0) {
            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
            return;
        }
        // Stays 0 if the firmware string cannot be parsed, which sends the value down the oldest
        // branch below.
        long mFirmwareVersion = 0L;
        try {
            // The firmware's dots are removed and the rest is read as a number; for example
            // 01.19.00 gives 11900.
            mFirmwareVersion = Long.valueOf(mDevice.getProfile().getFirmwareVersion().replace(".", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Below 11900 the level is the volume minus 21, so 50 gives 29. With standby support,
        // camera volumes 30 to 100 map to steps of 10, so 60 gives 3 and anything under 30 gives
        // 0. Otherwise the raw volume is used.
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
        // The converted level, not the raw volume, is cached under -vl.
        CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId() + "-vl", listChild.intValue);
    }

    /**
     * Turns adaptive bitrate on or off. When it is off, it also sends the manual resolution and
     * bitrate.
     */
    private void setAdaptiveQuality(final ListChild listChild, final boolean state, final String res, String kbps) {

        PublishCommand setAutoAdaptiveQuality = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_adaptive_bitrate", null);
        String value = "";

        // The adaptive state is sent as on or off.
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

                // Success needs the reply to contain the command name and a 0 character. Only then
                // are event 11 with true and the success message produced.
                if ((setAutoQualityResponse != null) && (setAutoQualityResponse.contains("set_adaptive_bitrate") && setAutoQualityResponse.contains("0"))) {

                    try {
                        // A parse exception here skips the bandwidth update, the event and the
                        // listener call.
                        CommonUtil.parsePublishResponseBody(setAutoQualityResponse);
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

        // The manual settings are sent immediately, alongside the adaptive request and not after
        // its reply.
        if(!state) //Set resolution only if adaptive is off.
        {
            if(mDevice.getProfile().isVTechCamera())
            {
                // isVTechCamera profiles also get the resolution through
                // Device.sendCommandGetSuccess.
                mDevice.sendCommandGetSuccess("set_resolution", res, null);
            }

            // The bitrate label loses its last four characters, so "600kb/s" becomes "600". This
            // undoes the kb/s suffix that getBitrate adds when matching labels.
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

                    // The bitrate reply only updates VideoBandwidthSupervisor. The listener hears
                    // only from the adaptive reply.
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

    /**
     * Publishes the motion source and caches it once the camera accepts it.
     */
    private void SetMotionSource(final ListChild listChild,int motionSource){
        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_motion_source", null);
        // The source index is sent as decimal text.
        command.setValue(""+motionSource);
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            command.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        this.mDeviceManager.publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String respBody = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : "+ respBody);

                        if(respBody != null && respBody.contains("set_motion_source")) {
                            try {

                                Pair result = CommonUtil.parsePublishResponseBody(respBody);
                                int value = -1;

                                if (result != null && (result.second instanceof Integer)) {
                                    value = (Integer) result.second;
                                } else if (result != null && (result.second instanceof Float)) {
                                    value = ((Float) result.second).intValue();
                                }

                                // A parsed 0 means accepted: the item takes the new source, and
                                // the source is cached under -motion_source. Any other value, a
                                // missing value (-1) or an exception reports failure.
                                if(value == 0){
                                    success = true;
                                    listChild.motionSource = motionSource;
                                   CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId() + "-motion_source",
                                            motionSource);
                                } else {
                                    success = false;
                                }
                                handleSetterResponse(listChild, success, R.string.motion_source_applied, R.string.motion_source_failed);
                            } catch (Exception e) {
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
                        setStatus = -1;
                        handleSetterResponse(listChild, false, R.string.motion_source_applied, R.string.motion_source_failed);
                    }
                },isLocal);
    }
    /**
     * Publishes a contrast level and reports through event id 8 and the listener.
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
                        // Success needs the command name and a 0 character in the reply. The reply
                        // is not otherwise read.
                        if(respBody != null && respBody.contains("set_contrast")) {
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

                        // Event id 8 always carries the same outcome the listener gets.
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
     * Publishes a brightness level, counts analytics and reports through event id 10.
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
                        // The reply is not parsed here. A 0 character together with the command
                        // name counts as success.
                        if (respBody != null && respBody.contains("set_brightness")) {
                            if (respBody.contains("0")) {
                                trackUnoCoreDeviceSettingsEvent(3000L, mDevice);
                                success = true;
                            } else {
                                success = false;
                            }
                        }
                        // Analytics id 3001 is also counted when the reply lacks the command name.
                        // 3000 is counted only on success.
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
     * Publishes the LED flicker frequency and reports through event id 12.
     */
    private void setLEDFlicker(final ListChild listChild, int ledFlickerInt) {

        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_flicker", null);
        // The frequency is sent as given, for example 50 or 60. getLEDFlicker later shows 60 as 60
        // Hz and any other value as 50 Hz.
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
                            // A 0 character plus a parse without exception counts as success.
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
     * Publishes the date overlay state and reports through event id 13.
     */
    private void setOverlayDate(final ListChild listChild, boolean overlayDate) {

        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "overlay_date_set", null);
        // true is sent as 1 and false as 0.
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
                            // return skips the failure report below once the success path has run.
                            return;
                        }
                        // Replies without the command name or a 0 character report failure with
                        // event id 13.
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
     * Publishes the night light mode and reports through event id 21.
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
                        // Replies without the command name or a 0 fail. Success also needs a parse
                        // without exception.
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
     * Publishes the image flip state and caches it according to the outcome.
     */
    private void setCeilingMount(final ListChild listChild, boolean isCeilingMount) {
        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_flipup", null);
        // true is sent as 1 and false as 0.
        command.setValue("" + (isCeilingMount ? 1 : 0));
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            command.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        this.mDeviceManager.publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        // Clearing the in-progress flag first lets later ceiling mount reads
                        // update the item again through handleCeilingMountValue.
                        listChild.isSetInProgress = false;
                        String respBody = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : "+ respBody);

                        boolean success = false;
                        if(respBody != null && respBody.contains("set_flipup")) {
                            if (respBody.contains("0")) {
                                success = true;
                            }
                        }

                        // On success the item's booleanValue is cached under -cm; on failure its
                        // opposite is cached. For example, booleanValue true with a failed reply
                        // caches false.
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
     * Turns motion detection on or off with set_motion_area and reports through event id 1.
     */
    private void setMotionDetection(final ListChild listChild, boolean isMotionDetection, int selectedMotionMapType) {

        // The item takes the requested state before anything is sent.
        listChild.booleanValue = isMotionDetection;
        PublishCommand command = new PublishCommand(settings.getString("string_PortalToken", null), regId, "set_motion_area", null);
        // Turning motion on selects grid 1x1 with zone 00.
        if(isMotionDetection) {
            command.setMvrToggleGrid("1x1");
            command.setMvrToggleZone("00");
        } else {
            command.setMvrToggleGrid("1x1");
            // Turning motion off also publishes set_recording_parameter 01 alongside the main
            // request. Its reply is only logged.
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
            // These resets happen as soon as the extra request is queued, not when the camera
            // confirms it.
            listChild.secondaryBooleanValue = false;
            listChild.modeVda = "";
        }

        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            command.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        this.mDeviceManager.publishCommandRequest(command, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String respBody = response.getData().getOutput().getResponseMessage();
                        // The HTTP status goes into the shared responseCode field. Success needs
                        // status 200, the command name and a 0 character.
                        responseCode = response.getStatus();
                        Log.i("CameraSettingsActor", "SERVER RESP : "+ respBody);

                        if(respBody != null && respBody.contains("set_motion_area")) {
                            if (respBody.contains("0")) {
                                try {
                                    if(responseCode == 200) {
                                        setMotionDetectionResponse(true, listChild);
                                    } else {
                                        setMotionDetectionResponse(false, listChild);
                                    }

                                    // The reply is parsed after the outcome has been reported, so
                                    // a parse failure cannot change it.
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
                        // An error reports failure with event id 1 through
                        // setMotionDetectionResponse.
                        setMotionDetectionResponse(false, listChild);
                        if (error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                    }
                },isLocal);
    }

    /**
     * Maps the chosen motion detection level to the device specific sensitivity value and
     * sends it as set_pir_sensitivity (Orbit) or set_motion_sensitivity (other cameras).
     */
    void setMotionSentivity (final ListChild listChild, int motionDetectionLevel) {
        // Defaults to 5 until a mapping below overrides it.
        String modValue = "5";

        // isVTechCamera profiles send the level plus one, so level 3 is sent as 4. Levels out of
        // range send an empty value.
        if(mDevice != null && mDevice.getProfile() != null && mDevice.getProfile().isVTechCamera()){
            switch (motionDetectionLevel){
                case 0:
                    modValue = "1";
                    break;
                case 1:
                    modValue = "2";
                    break;
                case 2:
                    modValue = "3";
                    break;
                case 3:
                    modValue = "4";
                    break;
                case 4:
                    modValue = "5";
                    break;
                case 5:
                    modValue = "6";
                    break;
                case 6:
                    modValue = "7";
                    break;
                default:
                    modValue = "";
            }
        }else if(mIsOrbit || (mDevice != null && mDevice.getProfile() != null && PublicDefine.isOrbitModel(mDevice.getProfile().getModelId()))){
            // PIR models map levels 0 to 4 to 0, 30, 60, 60 and 100. getNotificationSettings reads
            // 60 back as level 2.
            switch (motionDetectionLevel){
                case 0:
                    modValue = "0";
                    break;
                case 1:
                    modValue = "30";
                    break;
                case 2:
                    modValue = "60";
                    break;
                case 3:
                    modValue = "60";
                    break;
                case 4:
                    modValue = "100";
                    break;
                default:
                    modValue = "";
            }
        } else{
            // Other models map levels 0 to 4 to 5, 10, 50, 90 and 95, which
            // getNotificationSettings' buckets read back as the same levels.
            switch (motionDetectionLevel){
                case 0:
                    modValue = "5";
                    break;
                case 1:
                    modValue = "10";
                    break;
                case 2:
                    modValue = "50";
                    break;
                case 3:
                    modValue = "90";
                    break;
                case 4:
                    modValue = "95";
                    break;
                default:
                    modValue = "";
            }
        }

        if(mIsOrbit || (mDevice != null && mDevice.getProfile() != null && PublicDefine.isOrbitModel(mDevice.getProfile().getModelId()))){
            final String motionDetLevel = modValue;
            final PublishCommand publishCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                    "set_pir_sensitivity", null);
            // The mapped value is sent as the command value.
            publishCommand.setValue(motionDetLevel+"");

            if(mDevice != null && mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
                publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
            }

            mDeviceManager.publishCommandRequest(publishCommand, new Response.Listener<JobStatusResponse>() {
                @Override
                public void onResponse(JobStatusResponse response) {
                    String respMsg = response.getData().getOutput().getResponseMessage();
                    Log.i("CameraSettingsActor", "SERVER RESP : " + respMsg);
                    if (respMsg != null && respMsg
                            .contains("set_pir_sensitivity")) {
                        if (respMsg.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(respMsg);

                                if (respMsg.contains("0")) {
                                    trackUnoCoreDeviceSettingsEvent(3004L,
                                            mDevice);
                                    handleSetterResponse(listChild, true, R.string.sensitivity_changed,
                                            R.string.sensitivity_changed_failed);

                                    // Caches the item's intValue, not motionDetectionLevel, under
                                    // regId-motion_sensitivity.
                                    CommonUtil.setSettingValue(mContext,
                                            regId + "-motion_sensitivity",
                                            listChild.intValue);

                                    // Motion is cached as on for any level above 0 and off for
                                    // level 0.
                                    if (motionDetectionLevel > 0) {
                                        CommonUtil.setSettingInfo(mContext,
                                                regId + "-motion_status", true);
                                    } else if (motionDetectionLevel == 0) {
                                        CommonUtil.setSettingInfo(mContext,
                                                regId + "-motion_status", false);
                                    }

                                } else {
                                    trackUnoCoreDeviceSettingsEvent(3005L,
                                            mDevice);
                                    if (respMsg.contains("-1")) {
                                        handleSetterResponse(listChild, false, R.string.sensitivity_changed,
                                                R.string.sensitivity_changed_failed);
                                    }
                                }
                            } catch (Exception e) {
                                // unparsable response: nothing is reported
                            }
                        } else {
                            // A reply with the command but no 0 fails, and analytics id 3005 is
                            // counted.
                            handleSetterResponse(listChild, false, R.string.sensitivity_changed,
                                    R.string.sensitivity_changed_failed);
                            trackUnoCoreDeviceSettingsEvent(3005L,
                                    mDevice);
                            //log that settings change failed.
                        }
                    } else {
                        handleSetterResponse(listChild, false, R.string.sensitivity_changed,
                                R.string.sensitivity_changed_failed);
                        trackUnoCoreDeviceSettingsEvent(3005L,
                                mDevice);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleSetterResponse(listChild, false, R.string.sensitivity_changed, R.string.sensitivity_changed_failed);
                    trackUnoCoreDeviceSettingsEvent(3005L, mDevice);

                    if(error != null && error.networkResponse != null) {
                        Log.d("CameraSettingsActor", error.networkResponse.toString());
                        Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                    }
                }
            }, isLocal);

        }else{
            final String motionDetLevel = modValue;

            final PublishCommand publishCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                    "set_motion_sensitivity", null);

            // models 0072 and 0172 take the sensitivity as value, the others as setup
            if(regId != null && regId.length() > 6 && (regId.substring(2, 6).equalsIgnoreCase("0072") || regId.substring(2, 6).equalsIgnoreCase("0172"))){
                // Characters 2 to 5 of regId are compared with 0072 and 0172. A regId of six
                // characters or fewer skips the test and uses setSetup.
                publishCommand.setValue(motionDetLevel+"");
            }else{
                publishCommand.setSetup(motionDetLevel+"");
            }

            if(mDevice != null && mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
                publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
            }

            mDeviceManager.publishCommandRequest(publishCommand, new Response.Listener<JobStatusResponse>() {
                @Override
                public void onResponse(JobStatusResponse response) {
                    String respMsg = response.getData().getOutput().getResponseMessage();
                    Log.i("CameraSettingsActor", "SERVER RESP : " + respMsg);
                    if (respMsg != null && respMsg
                            .contains("set_motion_sensitivity")) {
                        try {
                            CommonUtil.parsePublishResponseBody(respMsg);

                            // Success needs a 0 in the reply after a parse without exception.
                            if (respMsg.contains("0")) {
                                handleSetterResponse(listChild, true, R.string.sensitivity_changed,
                                        R.string.sensitivity_changed_failed);

                                CommonUtil.setSettingValue(mContext,
                                        regId + "-motion_sensitivity",
                                        listChild.intValue);
                                trackUnoCoreDeviceSettingsEvent(3004L,
                                        mDevice);

                            } else {
                                handleSetterResponse(listChild, false, R.string.sensitivity_changed,
                                        R.string.sensitivity_changed_failed);

                                // A rejected reply counts analytics id 3005 only when it contains
                                // -1. A parse exception counts it without telling the listener.
                                if (respMsg.contains("-1")) {
                                    trackUnoCoreDeviceSettingsEvent(3005L,
                                            mDevice);
                                }
                            }
                        } catch (Exception e) {
                            trackUnoCoreDeviceSettingsEvent(3005L,
                                    mDevice);
                        }
                    } else {
                        handleSetterResponse(listChild, false, R.string.sensitivity_changed,
                                R.string.sensitivity_changed_failed);
                        trackUnoCoreDeviceSettingsEvent(3005L,
                                mDevice);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleSetterResponse(listChild, false, R.string.sensitivity_changed, R.string.sensitivity_changed_failed);
                    trackUnoCoreDeviceSettingsEvent(3005L, mDevice);

                    if(error != null && error.networkResponse != null) {
                        Log.d("CameraSettingsActor", error.networkResponse.toString());
                        Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                    }
                }
            }, isLocal);
        }

    }


    /**
     * Posts event id 1 with the result, then reports it with the motion detection success or
     * failure text.
     */
    void setMotionDetectionResponse (boolean resp, final ListChild listChild) {
        EventBus.getDefault().post(new SendCommandEvent(1, resp));
        handleSetterResponse(listChild, resp, R.string.motion_detection_changed,
                R.string.motion_detection_change_failed);
    }

    /**
     * motionDetectionType above 0 enables a detection type, and 0 disables detection.
     * motionDetectionMode comes from the message's prevPosition and decides whether motion
     * notification or the pause command follows.
     */
    private void setMotionDetectionVda (final ListChild listChild, final int motionDetectionType, int motionDetectionLevel, int motionDetectionMode) {
        // The item's on state follows the requested type before any reply.
        listChild.booleanValue = (motionDetectionType > 0);

        // a motion type is selected: send start_vda / start_ait_md instead of set motion detection
        if(motionDetectionType > 0) {

            // A null value means no value is attached to the command.
            String sValue = null;
            String rValue = "start_vda";

            // On multi-type models, type 1 sends start_ait_md with no value, 2 sends start_vda
            // with bsc, and 3 sends start_vda with bsd. Any other type sends an empty command name
            // with an empty value.
            if (NotificationSettingUtils.supportMultiMotionTypes(mDevice.getProfile().getModelId(), mDevice.getProfile().getFirmwareVersion())) {
                switch (motionDetectionType) {
                    case 1:
                        sValue = null;
                        rValue = "start_ait_md";
                        break;
                    case 2: //bsc
                        sValue = "bsc";
                        rValue = "start_vda";
                        break;
                    case 3: //bsd
                        sValue = "bsd";
                        rValue = "start_vda";
                        break;
                    default:
                        sValue = "";
                        rValue = "";
                        break;
                }

                final String motionDetTypeCommand = rValue;
                final PublishCommand publishCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                        motionDetTypeCommand, null);

                if (sValue != null)
                    publishCommand.setValue(sValue);

                if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
                    publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
                }

                mDeviceManager.publishCommandRequest(publishCommand, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String respMsg = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + respMsg);

                        setStatus = response.getStatus();

                        // On success the type is cached under -motion_detection_type.
                        if (respMsg != null && respMsg.contains(motionDetTypeCommand) && respMsg.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(respMsg);

                                CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                        .getRegistrationId() + "-motion_detection_type", motionDetectionType);

                                // Type 1 then chains to setMotionNotification, which reports
                                // through onMotionNotificationChange. Other types report through
                                // onValueSet.
                                if (motionDetectionType == 1) {
                                    setMotionNotification(listChild, listChild.booleanValue);
                                } else {
                                    handleSetterResponse(listChild, true,
                                            R.string.motion_detection_changed, R.string.motion_detection_change_failed);
                                }

                            } catch (Exception e) {
                                handleSetterResponse(listChild, false,
                                        R.string.motion_detection_changed, R.string.motion_detection_change_failed);
                            }

                        } else {
                            // A failed reply resets setStatus, so the event below posts false.
                            setStatus = -1;
                            handleSetterResponse(listChild, false,
                                    R.string.motion_detection_changed, R.string.motion_detection_change_failed);
                        }
                        // tracking event: 15 for motion type 2, 16 otherwise
                        EventBus.getDefault().post(new SendCommandEvent(motionDetectionType == 2 ? 15 : 16, setStatus == 200));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }

                        setStatus = -1;
                        handleSetterResponse(listChild, false,
                                R.string.motion_detection_changed, R.string.motion_detection_change_failed);
                        EventBus.getDefault().post(new SendCommandEvent(motionDetectionType == 2 ? 15 : 16, false));
                    }
                }, isLocal);
            }
            else if (NotificationSettingUtils.supportMultiMotionTypesPIR(mDevice.getProfile().getModelId(), mDevice.getProfile().getFirmwareVersion()))
            {
                // PIR multi-type models chain to setMotionNotification only when the mode is 0.
                // Otherwise nothing is sent or reported.
                if (motionDetectionMode == 0)
                    setMotionNotification(listChild, listChild.booleanValue);
            }

        } else if (motionDetectionMode != 1 && mDevice.getProfile().getModelId().equals("0877")) {
            // For type 0, model 0877 with a mode other than 1 sends set_playpause_motion_detection
            // 0. Other models send nothing from this method when the type is 0.
            final PublishCommand publishCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                    "set_playpause_motion_detection", null);
            publishCommand.setValue("0");
            if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
                publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
            }
            mDeviceManager.publishCommandRequest(publishCommand, new Response.Listener<JobStatusResponse>() {
                @Override
                public void onResponse(JobStatusResponse response) {
                    String respMsg = response.getData().getOutput().getResponseMessage();
                    Log.i("CameraSettingsActor", "SERVER RESP : " + respMsg);

                    // setStatus takes the HTTP status, and the event below reports true only if it
                    // is 200.
                    setStatus = response.getStatus();

                    if (respMsg != null && respMsg.contains("set_playpause_motion_detection") && respMsg.contains("0")) {
                        try {
                            CommonUtil.parsePublishResponseBody(respMsg);
                            handleSetterResponse(listChild, true,
                                    R.string.motion_detection_changed, R.string.motion_detection_change_failed);

                        } catch (Exception e) {
                            handleSetterResponse(listChild, false,
                                    R.string.motion_detection_changed, R.string.motion_detection_change_failed);
                        }

                    } else {
                        setStatus = -1;
                        handleSetterResponse(listChild, false,
                                R.string.motion_detection_changed, R.string.motion_detection_change_failed);
                    }
                    // tracking event: 15 for motion type 2, 16 otherwise
                    EventBus.getDefault().post(new SendCommandEvent(motionDetectionType == 2 ? 15 : 16, setStatus == 200));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null) {
                        Log.d("CameraSettingsActor", error.networkResponse.toString());
                        Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                    }

                    setStatus = -1;
                    handleSetterResponse(listChild, false,
                            R.string.motion_detection_changed, R.string.motion_detection_change_failed);
                    EventBus.getDefault().post(new SendCommandEvent(motionDetectionType == 2 ? 15 : 16, false));
                }
            }, isLocal);
        }
    }

    /**
     * Sets night vision on isVTechCamera profiles. It publishes set_night_vision twice with the
     * same level.
     */
    private void setNightVision(final ListChild listChild,final int index, int level) {
        // The first request's reply is parsed and otherwise ignored.
        PublishCommand publishCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                "set_night_vision", null);
        publishCommand.setValue("" + level);

        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        mDeviceManager.publishCommandRequest(publishCommand, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String respMsg = response.getData().getOutput().getResponseMessage();
                Log.i("CameraSettingsActor", "SERVER RESP : " + respMsg);

                if (respMsg != null && respMsg.contains("set_night_vision") && respMsg.contains("0")) {
                    try {
                        CommonUtil.parsePublishResponseBody(respMsg);
                    } catch (Exception e) {
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(error != null && error.networkResponse != null) {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }

            }
        }, isLocal);

        // A second request with the same command and value follows right away.
        PublishCommand publishCommandIr = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                "set_night_vision", null);
        publishCommandIr.setValue(""+level);

        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            publishCommandIr.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        // Only this second reply drives event id 2 and the listener.
        mDeviceManager.publishCommandRequest(publishCommandIr, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String respMsg = response.getData().getOutput().getResponseMessage();
                Log.i("CameraSettingsActor", "SERVER RESP : " + respMsg);

                boolean irMode = false;

                if (respMsg != null && respMsg.contains("set_night_vision") && respMsg.contains("0")) {

                    try {
                        CommonUtil.parsePublishResponseBody(respMsg);
                    } catch (Exception e) {
                    }
                    // A parse failure does not stop success being reported.
                    irMode = true;

                }

                EventBus.getDefault().post(new SendCommandEvent(2, irMode));
                handleSetterResponse(listChild, irMode, R.string.night_vision_changed,
                        R.string.nightvision_change_failed);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(error != null && error.networkResponse != null) {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }

                boolean irMode = false;
                EventBus.getDefault().post(new SendCommandEvent(2, irMode));
                handleSetterResponse(listChild, irMode, R.string.night_vision_changed,
                        R.string.nightvision_change_failed);
            }
        }, isLocal);
    }

    /**
     * Sets night vision on the other profiles, caching the item's level whatever the outcome.
     */
    private void setNightVisionHubble(final ListChild listChild, int level, boolean useIrMode) {
        String fCommmand;
        if(useIrMode){
            fCommmand = "set_ir_mode";
        }else{
            fCommmand = "set_night_vision";
        }
        // The chosen name is also the text the reply must contain.
        final String command = fCommmand;
        PublishCommand publishCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                command, null);
        publishCommand.setValue(""+level);

        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        mDeviceManager.publishCommandRequest(publishCommand, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String respMsg = response.getData().getOutput().getResponseMessage();
                Log.i("CameraSettingsActor", "SERVER RESP : " + respMsg);

                boolean irMode = false;

                if (respMsg != null && respMsg.contains(command)
                        && respMsg.contains("0")) {
                    try {
                        CommonUtil.parsePublishResponseBody(respMsg);
                    } catch (Exception e) {
                    }
                    irMode = true;
                }

                // intValue is cached under -nv whether or not the camera accepted the change.
                CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                        .getRegistrationId() + "-nv", listChild.intValue);

                EventBus.getDefault().post(new SendCommandEvent(2, irMode));

                handleSetterResponse(listChild, irMode, R.string.night_vision_changed,
                        R.string.nightvision_change_failed);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(error != null && error.networkResponse != null) {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }

                boolean irMode = false;
                EventBus.getDefault().post(new SendCommandEvent(2, irMode));
                handleSetterResponse(listChild, irMode, R.string.night_vision_changed,
                        R.string.nightvision_change_failed);
            }
        }, isLocal);
    }

    private void setPark(final ListChild child, final boolean isEnabled, int parkTimerMinutes) {
        // the park timer is sent to the camera in seconds
        int parkTimerInSeconds = parkTimerMinutes * 60;
        // Park on/off is sent as 1 or 0. For example, a 5-minute timer goes out later as 300.
        String parkValue = (isEnabled ? "1" : "0");
        String pubCommand = "set_cam_park";
        PublishCommand enableParkCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, pubCommand, null);
        enableParkCommand.setValue(parkValue);
        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            enableParkCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        // The enable reply is only parsed. The outcome and the listener call come from the timer
        // request sent right after.
        mDeviceManager.publishCommandRequest(enableParkCommand, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse response) {
                        String responseMessage = response.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + responseMessage);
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
        // Reuses the local command name for the timer request.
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
                        // Success needs the command name, a 0 and a parse without exception. Event
                        // id 3 and the listener share that outcome.
                        if (responseMessage != null && responseMessage.contains("set_park_timer") && responseMessage.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(responseMessage);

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
     * Turns sound detection on or off and reports through event id 4.
     */
    private void setSoundDetection(final ListChild child, final boolean isEnabled) {
        // On and off use separate commands, and neither carries a value.
        String pubCommand = isEnabled ? "vox_enable" : "vox_disable";
        final String command = pubCommand;
        PublishCommand soundDetectionCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, pubCommand, null);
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
                                // Caches child.booleanValue, not isEnabled, under
                                // regId-sound_status.
                                CommonUtil.setSettingInfo(mContext, regId + "-sound_status", child.booleanValue);

                                SendCommandEvent soundEvent = new SendCommandEvent(4, true);
                                EventBus.getDefault().post(soundEvent);
                                trackUnoCoreDeviceSettingsEvent(3006L, mDevice);

                                handleSetterResponse(child, true, R.string.sound_detection_changed, R.string.sound_detection_change_failed);
                            } catch (Exception e) {
                                // A parse exception counts analytics failure but reports nothing
                                // to the listener.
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
                            // Analytics failure is counted only when the error carries a network
                            // response. The event and the listener are always updated.
                            trackUnoCoreDeviceSettingsEvent(3007L, mDevice);
                        }
                        SendCommandEvent soundEvent = new SendCommandEvent(4, false);
                        EventBus.getDefault().post(soundEvent);

                        handleSetterResponse(child, false, R.string.sound_detection_changed, R.string.sound_detection_change_failed);
                    }
                }, isLocal);
    }

    /**
     * Publishes the sound sensitivity threshold and caches the item's level on success.
     */
    private void setSoundThreshold(final ListChild child, final int threshold) {
        int thresholdValue = threshold;
        if (mDevice != null && mDevice.getProfile() != null && mDevice.getProfile().isVTechCamera()) {
            // isVTechCamera profiles take the level plus one, so level 2 is sent as 3. This is the
            // reverse of the minus one applied when reading.
            thresholdValue = threshold + 1;
        }
        String pubCommand = "vox_set_threshold";
        PublishCommand soundThresholdCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, pubCommand, null);
        soundThresholdCommand.setValue(thresholdValue + "");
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
                                // Caches child.intValue under regId-sound_sensitivity. Event id 4
                                // is the same one setSoundDetection posts.
                                CommonUtil.setSettingValue(mContext, regId + "-sound_sensitivity", child.intValue);

                                SendCommandEvent soundEvent = new SendCommandEvent(4, true);
                                EventBus.getDefault().post(soundEvent);
                                trackUnoCoreDeviceSettingsEvent(3008L, mDevice);

                                handleSetterResponse(child, true, R.string.sensitivity_changed, R.string.sensitivity_changed_failed);
                            } catch (Exception e) {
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

                            trackUnoCoreDeviceSettingsEvent(3009L, mDevice);
                        }
                        SendCommandEvent soundEvent = new SendCommandEvent(4, false);
                        EventBus.getDefault().post(soundEvent);

                        handleSetterResponse(child, false, R.string.sensitivity_changed, R.string.sensitivity_changed_failed);
                    }
                }, isLocal);
    }

    /**
     * Publishes the status LED state and reports through event id 5.
     */
    private void setStatusLED(final ListChild child, final boolean isEnabled) {
        String pubCommand = "set_led_func";
        PublishCommand statusLEDCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId, pubCommand, null);
        // true is sent as 1 and false as 0.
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
                        // Success needs only the command name in the reply, with no 0 check, plus
                        // a parse without exception. A parse exception reports nothing.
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
     * Enables or disables the low-temperature alert. Its success is not reported directly; the
     * chained high-temperature call reports for both.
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
                        if (responseMessage != null && responseMessage.contains("set_temp_lo_enable") && responseMessage.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(responseMessage);
                                SendCommandEvent tempEvent = new SendCommandEvent(6, true);
                                // The low-temperature state is cached from child.booleanValue.
                                CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() + "-low_temp_status", child.booleanValue);
                                EventBus.getDefault().post(tempEvent);

                                trackUnoCoreDeviceSettingsEvent(3012L, mDevice);
                                // the high temperature alert follows the low one
                                setHighTemperatureDetection(child, isEnabled);
                            } catch (Exception e) {
                                // A parse exception counts analytics failure without reporting to
                                // the listener.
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
     * Second step of a temperature toggle. It reports the combined outcome.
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
                                // Caches child.secondaryBooleanValue as the high-temperature
                                // state, then reports success.
                                CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId() + "-high_temp_status", child.secondaryBooleanValue);
                                EventBus.getDefault().post(tempEvent);

                                handleSetterResponse(child, true, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);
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
                        trackUnoCoreDeviceSettingsEvent(3013L, mDevice);
                        SendCommandEvent tempEvent = new SendCommandEvent(6, false);
                        EventBus.getDefault().post(tempEvent);
                        handleSetterResponse(child, false, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);
                    }
                }, isLocal);
    }

    /**
     * Publishes the low-temperature threshold and caches the item's intValue on success.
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
                            // A 0 with a clean parse succeeds and caches child.intValue under
                            // -low_temp_value.
                            if (responseMessage.contains("0")) {
                                try {
                                    CommonUtil.parsePublishResponseBody(responseMessage);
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
                                // Without a 0, analytics failure is counted only if the reply
                                // contains -1. The listener is told either way.
                                if(responseMessage.contains("-1")) {
                                    trackUnoCoreDeviceSettingsEvent(3011L, mDevice);
                                }

                                handleSetterResponse(child, false, R.string.temperature_detection_changed, R.string.temperature_detection_change_failed);
                            }
                        } else {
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

    /**
     * Publishes the high-temperature threshold and caches the item's secondaryIntValue on success.
     */
    private void setHighTemperatureThreshold(final ListChild temperature, int threshold) {
        PublishCommand mPublishCommand = new PublishCommand(settings.getString("string_PortalToken",
                null), regId, "set_temp_hi_threshold", null);
        mPublishCommand.setValue(threshold + "");
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null) {
            mPublishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }
        mDeviceManager.publishCommandRequest(mPublishCommand, new Response.Listener<JobStatusResponse>() {

            @Override
            public void onResponse(JobStatusResponse response) {
                String msg = response.getData().getOutput().getResponseMessage();
                Log.i("CameraSettingsActor", "SERVER RESP set_temp_hi_threshold: " + msg);
                if (msg != null && msg.contains("set_temp_hi_threshold")) {
                    if (msg.contains("0")) {
                        try {
                            CommonUtil.parsePublishResponseBody(msg);
                            // secondaryIntValue is where getNotificationSettings keeps the high
                            // threshold.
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
                    // Analytics failure is counted here only when the error carries a network
                    // response.
                    trackUnoCoreDeviceSettingsEvent(3011L, mDevice);
                }
                EventBus.getDefault().post(new SendCommandEvent(6, false));
                handleSetterResponse(temperature, false, R.string.temperature_detection_changed,
                        R.string.temperature_detection_change_failed);

            }
        }, isLocal);
    }

    /**
     * Sends the chosen city as the camera's timezone.
     */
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
                if (msg != null && msg.contains("set_city_timezone") && msg.contains("0")) {
                    try {
                        CommonUtil.parsePublishResponseBody(msg);
                        // For items titled with the timezone string, handleSetterResponse goes on
                        // to update the server through updateTimeZone.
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
     * Sends a timezone to the camera again after the server update failed. Every outcome calls
     * onValueSet with true and the failure text, which under the inverted convention reports
     * failure.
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
                    mListener.onValueSet(timezone, true, error_string);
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
                mListener.onValueSet(timezone, true, error_string);
            }
        }, isLocal);
    }

    /**
     * Publishes the speaker volume, converting slider steps on standby-capable profiles.
     */
    private void setVolume(final ListChild volume, int mCurrentVolumeProgress) {
        int mVolumeLevel = mCurrentVolumeProgress;
        // With standby support the value becomes 30 + step × 10, capped at 100, so step 3 gives 60
        // and step 8 gives 110, which is capped to 100.
        if (null != mDevice && mDevice.getProfile().isStandBySupported()) {
            int mBaseVol = 30;
            mVolumeLevel = mBaseVol + mVolumeLevel * 10;
            if (mVolumeLevel > 100) {
                mVolumeLevel = 100;
            }
        }
        PublishCommand mPublishCommand = new PublishCommand(settings.getString("string_PortalToken",
                null), regId, "set_spk_volume", null);
        // The volume goes in the setup field, not the value field.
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
                            // The reply is parsed with the SendCommand parser. An exception there
                            // counts analytics failure without a listener call.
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
     * Builds the quality label. Adaptive mode shows the adaptive text. Otherwise isVTechCamera
     * profiles show resolution, " - " and bitrate, and other profiles show only the bitrate. A bad
     * index is caught and leaves that part out.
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
     * Finds the index of the camera's current resolution among the resolution labels. Only
     * isVTechCamera profiles send the request.
     */
    private void getResolution(final ListChild handle) {

        if (mDevice.getProfile().isVTechCamera()) {
            SendCommand getCommand = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_resolution");
            mDeviceManager.sendCommandRequest(getCommand, new Response.Listener<SendCommandDetails>() {

                @Override
                public void onResponse(SendCommandDetails response) {
                    String msg = response.getDeviceCommandResponse() != null ? response.getDeviceCommandResponse().getBody().toString() : null;
                    Log.i("CameraSettingsActor", "SERVER RESP : " + msg);
                    if (response.getDeviceCommandResponse() != null && msg.contains("get_resolution")) {
                        try {
                            Pair returnvals;
                            returnvals = CommonUtil.parseResponseBody(msg);
                            if (returnvals != null && returnvals.second instanceof String) {
                                String currentResolution;
                                try {
                                    // The first four characters of the value are compared with the
                                    // labels. A shorter value becomes -1, which selects index 0.
                                    currentResolution = ((String) returnvals.second).substring(0, 4);
                                } catch (Exception ex) {
                                    currentResolution = "-1";
                                }

                                int selected = -1;
                                if (!currentResolution.equals("-1")) {
                                    String[] resolutions = getSafeStringArray(R.array.resolutions);
                                    // If several labels match, the last one wins. No match selects
                                    // index 0.
                                    for (int i = 0; i < resolutions.length; i++) {
                                        if (resolutions[i].equals(currentResolution)) {
                                            selected = i;
                                        }
                                    }
                                }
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
     * Finds the index of the camera's current bitrate among the bitrate labels.
     */
    private void getBitrate(final ListChild handle) {

        SendCommand getCommand = new SendCommand(settings.getString("string_PortalToken", null), regId, "get_video_bitrate");
        mDeviceManager.sendCommandRequest(getCommand, new Response.Listener<SendCommandDetails>() {

            @Override
            public void onResponse(SendCommandDetails response) {
                String msg = response.getDeviceCommandResponse() != null ? response.getDeviceCommandResponse().getBody().toString() : null;
                Log.i("CameraSettingsActor", "SERVER RESP : " + msg);
                if (response.getDeviceCommandResponse() != null && msg.contains("get_video_bitrate")) {
                    try {
                        Pair returnvals = CommonUtil.parseResponseBody(msg);
                        String currentBitRate = "-1";
                        // Integer and String values get a kb/s suffix, so 600 becomes 600kb/s.
                        // Other types stay at -1 and select index 0.
                        if (returnvals.second instanceof Integer) {
                            int rate = (Integer) returnvals.second;
                            currentBitRate = rate + "kb/s";
                        } else if (returnvals.second instanceof String) {
                            currentBitRate = returnvals.second + "kb/s";
                        }
                        int selected = -1;
                        if (!currentBitRate.equals("-1")) {
                            String[] bitrates = getSafeStringArray(R.array.bitrate);
                            // If several labels match, the last one wins. No match selects index
                            // 0.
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
     * Returns an empty string when no context is available, so labels become empty instead of
     * throwing.
     */
    private String getSafeString(int resourceId) {
        if (mContext != null) {
            return mContext.getString(resourceId);
        } else {
            return "";
        }
    }

    /**
     * Without a context it returns a one-element array holding an empty string, so index 0 stays
     * valid.
     */
    private String[] getSafeStringArray(int resourceId) {
        if (mContext != null) {
            return mContext.getResources().getStringArray(resourceId);
        } else {
            return new String[]{""};
        }
    }

    /**
     * Maps a mode index to its label and caches valid indexes under -nv. For example, 1 caches 1
     * and returns the second label, while -1 or an index past the end gives failure text and
     * caches nothing.
     */
    private String getNightVisionStringFromIntValue(int selected) {
        String nightVisionStr = "";
        String[] nv_modes_values = getSafeStringArray(R.array.night_vision_modes);
        if (selected < nv_modes_values.length && selected >= 0) {
            // Save it to local cache
            CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId() + "-nv", selected);
            nightVisionStr = nv_modes_values[selected];
        } else {
            nightVisionStr = getSafeString(R.string.failed_to_retrieve_camera_data);
        }
        return nightVisionStr;
    }

    private void handleSetterResponse(ListChild handle, boolean status, int successMsg, int failureMsg) {
        // Timezone items are handled apart: success hands off to updateTimeZone, which reports
        // later, and failure is reported now. Event id 17 is posted either way.
        if ((handle != null) && (handle.title != null) && handle.title.equals(getSafeString(R.string.timezone))) {
            if (status) {
                updateTimeZone(handle.value, handle);
            } else {
                String error_string = getSafeString(failureMsg);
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
            // onValueSet receives !status, so a successful set calls onValueSet(handle, false,
            // successText).
            mListener.onValueSet(handle, !status, msg);
        }
    }

    /**
     * Counts analytics id 3002 or 3003 and reports through onMotionNotificationChange with the
     * same inverted flag as onValueSet.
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
     * Sends the item's timezone offset to the server on a worker thread. If the server does not
     * confirm it, the item is reverted and the camera is reset.
     */
    private void updateTimeZone(final String timeZoneId, final ListChild handle) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Looper.prepare gives the worker thread its own message queue. Looper.loop at the
                // end then runs that queue.
                Looper.prepare();
                final String auth = Global.getApiKey(mContext);


                try {
                    TimeZone tz = TimeZone.getTimeZone(timeZoneId);
                    Calendar calendar = GregorianCalendar.getInstance(tz);
                    // The offset is taken at the current instant, so it includes daylight saving
                    // where the zone uses it.
                    int offsetInMillis = tz.getOffset(calendar.getTimeInMillis());
                    // Hours and minutes come from the absolute offset, joined with a dot. For
                    // example, -19800000 ms gives "5.30" and +3600000 gives "1.00". An unknown id
                    // resolves to GMT.
                    String time = String.format(Locale.ENGLISH, "%d.%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));

                    // The sign is added afterwards, so the examples become "-5.30" and "+1.00".
                    time = (offsetInMillis >= 0 ? "+" : "-") + time;

                    final Models.TimeZone timeObj = new Models.TimeZone();
                    timeObj.setTimeZone(time);

                    // Blocking API call, run on this worker thread with the key read above.
                    final Models.ApiResponse<Models.TimeZone> timeZ = Api.getInstance().getService().changeTimeZone(
                            mDevice.getProfile().registrationId, auth, timeObj);
                    if (timeZ != null) {
                        // The server's echoed value must appear in the sent text after a leading
                        // zero hour is dropped from negative offsets, so "-0.30" is compared as
                        // "-.30". A match reports success.
                        if (time.replace("-0", "-").contains(timeZ.getData().getTimeZone())) {
                            mListener.onValueSet(handle, false, getSafeString(R.string.timezone_changed));
                        } else {
                            // revertToOldCopy restores the item before resetTimeZone sends its
                            // value back to the camera.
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

    /**
     * Receives the outcome of setRecordingParameter and setRecordingPlan. true means the reply
     * contained the command name and a 0.
     */
    public interface MVRListener {
        public void onMVRResponse(boolean status);
    }

    /**
     * Reads the view mode and, when a quality item is given, keeps its label in step.
     */
    private void getViewMode(final ListChild listChild, final ListChild qos) {
        PublishCommand pCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                "get_video_driver_view_mode", null);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            pCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        mDeviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse jobResp) {
                        String serverResponse = jobResp.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + serverResponse);

                        if (serverResponse != null && serverResponse.contains("get_video_driver_view_mode")) {
                            try {
                                Pair pair;
                                pair = CommonUtil
                                        .parsePublishResponseBody(serverResponse);
                                // Only a Float is accepted: 1 is narrow, 0 is wide, and anything
                                // else shows failure text.
                                if (pair != null && (pair.second instanceof Float)) {
                                    listChild.intValue = ((Float) pair.second).intValue();
                                    if (listChild.intValue == 1) {
                                        listChild.value = getSafeString(R.string.view_mode_narrow);
                                    } else if (listChild.intValue == 0) {
                                        listChild.value = getSafeString(R.string.view_mode_wide);
                                    } else {
                                        listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                    }
                                    // The integer is cached under -view_mode whatever its value.
                                    CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId()+"-view_mode", listChild.intValue);

                                    if (qos != null) {
                                        // A quality item still showing the loading text triggers
                                        // getQualityOfService with view mode 1, whatever mode was
                                        // just read. Otherwise a non-automatic quality at level 2
                                        // is relabelled to match the view mode.
                                        if (qos.value.equals(getSafeString(R.string.loading))) {
                                            // First time when view mode and quality of service are loading in sync
                                            getQualityOfService(qos, 1); // 1 = NARROW
                                        } else if (!qos.booleanValue) {
                                            if (qos.intValue == 2) { // display appropriate label of full HD based on view mode
                                                if (listChild.intValue == 1) {
                                                    qos.value = getSafeString(R.string.hd_enhance);
                                                } else {
                                                    qos.value = getSafeString(R.string.full_hd);
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                    listChild.intValue = 0;
                                }
                                mListener.onDataSetChanged(listChild);
                            } catch (Exception e) {
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(null != error && null != error.networkResponse)
                        {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        mListener.onDataSetChanged(listChild);
                    }
                }, isLocal);
    }

    /**
     * Reads whether video quality is automatic. For manual quality it goes on to read the level.
     */
    private void getQualityOfService(final ListChild listChild, final int viewMode) {

        PublishCommand pCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                "get_video_qos", null);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            pCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

        mDeviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse jobResp) {
                        String serverResponse = jobResp.getData().getOutput().getResponseMessage();

                        // The whole reply must equal one of two exact strings: "get_video_qos: 1"
                        // means automatic and "get_video_qos: 0" means manual.
                        if ("get_video_qos: 1".equals(serverResponse)) {
                            listChild.booleanValue = true;
                            listChild.value = getSafeString(R.string.auto);
                        } else if ("get_video_qos: 0".equals(serverResponse)) {
                            listChild.booleanValue = false;
                            getQualityLevel(listChild, viewMode);
                        } else {
                            // For automatic or unrecognised replies the listener is not called
                            // here. Only errors and getQualityLevel notify.
                            listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(null != error && null != error.networkResponse)
                        {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        mListener.onDataSetChanged(listChild);
                    }
                }, isLocal);
    }

    /**
     * Reads the manual quality level and labels it.
     */
    private void getQualityLevel(final ListChild listChild, final int viewMode) {
        PublishCommand pCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                "get_video_quality", null);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            pCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

        mDeviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse jobResp) {

                        String serverResponse = jobResp.getData().getOutput().getResponseMessage();

                        // The prefix is removed before parsing, so "get_video_quality: 2" gives 2.
                        // Text that cannot be parsed gives -1 and failure text.
                        if (serverResponse != null && serverResponse.startsWith("get_video_quality")) {
                            serverResponse = serverResponse.replace("get_video_quality: ", "");
                        }
                        try {
                            listChild.intValue = Integer.parseInt(serverResponse);
                        } catch (Exception e) {
                            listChild.intValue = -1;
                        }
                        // 0 is SD and 1 is HD.
                        switch (listChild.intValue) {
                            case 0:
                                listChild.value = getSafeString(R.string.sd);
                                break;
                            case 1:
                                listChild.value = getSafeString(R.string.hd);
                                break;
                            case 2:
                                // Level 2 is labelled by view mode: narrow (1) gives the enhanced
                                // HD label and wide (0) gives full HD. Any other view mode leaves
                                // the value unchanged.
                                if (viewMode == 1) {
                                    listChild.value = getSafeString(R.string.hd_enhance);
                                } else if (viewMode == 0) {
                                    listChild.value = getSafeString(R.string.full_hd);
                                }
                                break;
                            default:
                                listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                break;
                        }

                        mListener.onDataSetChanged(listChild);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(null != error && null != error.networkResponse)
                        {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        mListener.onDataSetChanged(listChild);
                    }
                }, isLocal);
    }

    /**
     * Switches between narrow and wide view and keeps the quality label consistent.
     */
    private void setViewMode(final ListChild listChild, final ListChild qos) {

        String oldmode = (listChild.oldIntValue == 1 ? "narrow" : "wide"); // 1 means narrow, 0 means wide
        String newmode = (listChild.intValue == 1 ? "narrow" : "wide");
        Log.d("CameraSettingsActor", "switch view mode from " + oldmode + " to " + newmode);

        PublishCommand pCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                "switch_video_driver_view_mode", null);
        // The mode is sent by name, narrow or wide.
        pCommand.setValue(newmode);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            pCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

        final String newmode2 = newmode;
        mDeviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse jobResp) {
                        String serverResponse = jobResp.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + serverResponse);

                        if (serverResponse != null && serverResponse.contains("switch_video_driver_view_mode") && serverResponse.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(serverResponse);
                                // On success intValue is set from the name that was sent, and the
                                // quality label is swapped between full HD and enhanced HD to
                                // match.
                                listChild.intValue = (newmode2.equals("wide") ? 0 : 1);
                                if (listChild.intValue == 1) {
                                    listChild.value = getSafeString(R.string.view_mode_narrow);

                                    listChild.value = getSafeString(R.string.view_mode_narrow);
                                    if (qos != null) {
                                        if (qos.value.equals(getSafeString(R.string.full_hd))) {
                                            qos.value = getSafeString(R.string.hd_enhance);
                                        }
                                    }
                                } else if (listChild.intValue == 0) {
                                    listChild.value = getSafeString(R.string.view_mode_wide);
                                    if (qos != null) {
                                        if (qos.value.equals(getSafeString(R.string.hd_enhance))) {
                                            qos.value = getSafeString(R.string.full_hd);
                                        }
                                    }
                                }
                                mListener.onDataSetChanged(listChild);
                                SendCommandEvent event = new SendCommandEvent(14,true);
                                EventBus.getDefault().post(event);
                            } catch (Exception e) {
                            }

                        } else {
                            // On failure oldIntValue is restored, the listener is notified and
                            // event id 14 is posted with false.
                            listChild.intValue = listChild.oldIntValue;
                            mListener.onDataSetChanged(listChild);
                            SendCommandEvent event = new SendCommandEvent(14,false);
                            EventBus.getDefault().post(event);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(null != error && null != error.networkResponse)
                        {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        listChild.intValue = listChild.oldIntValue;
                        mListener.onDataSetChanged(listChild);

                        SendCommandEvent event = new SendCommandEvent(14,false);
                        EventBus.getDefault().post(event);
                    }
                }, isLocal);
    }


    /**
     * Sets automatic or manual video quality. Manual positions are passed to setQualityLevel.
     */
    private void setQualityOfService(final ListChild listChild, final int position) {
        mDevice.isAvailableLocally();
        PublishCommand pCommand;
        // Position 0 turns automatic quality on with set_video_qos 1.
        if (position == 0) {
            pCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                    "set_video_qos", null);
            pCommand.setValue("1");
            if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
                pCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

            // This request uses the overload without the local flag.
            mDeviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
                @Override
                public void onResponse(JobStatusResponse jobResp) {
                    String serverResponse = jobResp.getData().getOutput().getResponseMessage();
                    // Success needs the exact reply "set_video_qos: 0".
                    success = "set_video_qos: 0".equals(serverResponse);
                    Log.i("CameraSettingsActor", "SERVER RESP : " + serverResponse);
                    if (serverResponse != null && serverResponse.contains("set_video_qos")) {

                    }
                    SendCommandEvent event = new SendCommandEvent(20 ,success);
                    EventBus.getDefault().post(event);
                    handleSetterResponse(listChild, success, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(null != error && null != error.networkResponse)
                    {
                        Log.d("CameraSettingsActor", error.networkResponse.toString());
                        Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                    }
                    SendCommandEvent event = new SendCommandEvent(20 ,false);
                    EventBus.getDefault().post(event);
                    handleSetterResponse(listChild, false, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                }
            });
        } else {
            // A manual position chosen while quality was automatic first turns automatic off.
            if (listChild.oldBooleanValue) {
                pCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                        "set_video_qos", null);
                pCommand.setValue("0");

                mDeviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse jobResp) {
                        String serverResponse = jobResp.getData().getOutput().getResponseMessage();

                        success = "set_video_qos: 0".equals(serverResponse);

                        Log.i("CameraSettingsActor", "SERVER RESP : " + serverResponse);
                        // Any reply naming set_video_qos goes on to setQualityLevel, whatever the
                        // success flag computed above.
                        if (serverResponse != null && serverResponse.contains("set_video_qos")) {
                            setQualityLevel(listChild, position);
                        } else {
                            SendCommandEvent event = new SendCommandEvent(20 ,false);
                            EventBus.getDefault().post(event);
                            handleSetterResponse(listChild, false, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(null != error && null != error.networkResponse)
                        {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }
                        SendCommandEvent event = new SendCommandEvent(20 ,false);
                        EventBus.getDefault().post(event);
                        handleSetterResponse(listChild, false, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                    }
                }, isLocal);
            } else {
                // Nothing is sent to the camera on this path, so the change is reported as not
                // applied. The other paths report from their callbacks when replies arrive.
                SendCommandEvent event = new SendCommandEvent(20 ,false);
                EventBus.getDefault().post(event);

                handleSetterResponse(listChild, false, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
            }
        }

    }

    /**
     * Set the quality level
     * @param listChild the list item where the selection was made
     * @param position the selected position; the camera receives position - 1
     */
    public void setQualityLevel(final ListChild listChild, int position) {

        // Uses the settings, regId and mDeviceManager fields, so receive() must have run.
        PublishCommand pCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                "set_video_quality", null);
        pCommand.setValue((position - 1) + "");
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            pCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

        mDeviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse jobResp) {
                String serverResponse = jobResp.getData().getOutput().getResponseMessage();
                // Success needs the exact reply "set_video_quality: 0". The shared success field
                // is posted with event id 20 after the listener call.
                success = "set_video_quality: 0".equals(serverResponse);
                if (serverResponse != null && serverResponse.contains("set_video_quality")) {
                    handleSetterResponse(listChild, success, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                } else {
                    handleSetterResponse(listChild, false, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                }
                SendCommandEvent event = new SendCommandEvent(20 ,success);
                EventBus.getDefault().post(event);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(null != error && null != error.networkResponse)
                {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }
                handleSetterResponse(listChild, false, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                SendCommandEvent event = new SendCommandEvent(20 ,false);
                EventBus.getDefault().post(event);
            }
        }, isLocal);
    }

    /**
     * Publishes recording parameters and reports only to the given MVRListener.
     */
    public void setRecordingParameter(String recordingParam, final MVRListener listener) {

        // Falls back to regId when the device or profile is missing. It reads the config and
        // manager directly, so it does not need receive().
        String registrationId = (mDevice!=null && mDevice.getProfile()!=null)? mDevice.getProfile().registrationId: regId;
        DeviceManager deviceManager = DeviceManager.getInstance(mContext);
        PublishCommand pCommand = new PublishCommand(HubbleApplication.AppConfig.getString("string_PortalToken", null), registrationId,
                "set_recording_parameter", null);
        pCommand.setValue(recordingParam);
        if (mDevice!= null && mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            pCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        deviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse jobResp) {
                String serverResponse = jobResp.getData().getOutput().getResponseMessage();

                boolean status = false;
                Log.i("CameraSettingsActor", "SERVER RESP : " + serverResponse);
                // Accepted when the reply names the command and contains a 0.
                if (serverResponse != null && serverResponse.contains("set_recording_parameter")
                        && serverResponse.contains("0")) {
                    status = true;
                }
                listener.onMVRResponse(status);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onMVRResponse(false);
                if(null != error && null != error.networkResponse)
                {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }
            }
        }, isLocal);
    }

    /**
     * Publishes the recording plan and caches which SD-card-full option is active.
     */
    public void setRecordingPlan(String recordingPlan, final MVRListener listener) {
        DeviceManager deviceManager = DeviceManager.getInstance(mContext);
        // Reads the registration id from the profile directly, so mDevice must be set.
        PublishCommand pCommand = new PublishCommand(HubbleApplication.AppConfig.getString("string_PortalToken", null), mDevice.getProfile().getRegistrationId(),
                "set_recording_plan", null);
        pCommand.setValue(recordingPlan);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            pCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        final String recoringType = recordingPlan;
        deviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse jobResp) {
                String serverResponse = jobResp.getData().getOutput().getResponseMessage();

                boolean status = false;
                Log.i("CameraSettingsActor", "SERVER RESP : " + serverResponse);
                if (serverResponse != null && serverResponse.contains("set_recording_plan")
                        && serverResponse.contains("0")) {
                    status = true;
                    Log.d("CameraSettingsActor", "Set recording plan succeeded");
                    //it is 1 for ON SD Card Full -> Switch to Cloud
                    //it is 0 for On SD Card Full -> Delete Oldest Videos
                    if (Integer.valueOf(recoringType) == 0) {
                        // Exactly one of the two SD-card-full flags is set to true. A plan other
                        // than 0 or 1 caches nothing, and non-numeric plan text makes
                        // Integer.valueOf throw inside the callback.
                        CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId()+"-onSDCardFull_deleteLastTen", true);
                        CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId()+"-onSdcardFull_switchToCloud", false);
                    } else if(Integer.valueOf(recoringType) == 1){
                        CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId()+"-onSdcardFull_switchToCloud", true);
                        CommonUtil.setSettingInfo(mContext, mDevice.getProfile().getRegistrationId()+"-onSDCardFull_deleteLastTen", false);
                    }
                } else {
                    Log.d("CameraSettingsActor", "Set recording plan failed");
                }
                listener.onMVRResponse(status);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onMVRResponse(false);
                if(null != error && null != error.networkResponse)
                {
                    Log.d("CameraSettingsActor", error.networkResponse.toString());
                    Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                }
            }
        }, isLocal);
    }

    /**
     * Receives whether a get_recording_plan reply arrived, together with the plan value, which is
     * -1 when unknown.
     */
    public interface RecodngPlanListener {
        void onRecordingPlanResponse(boolean isSuccess, int value);
    }

    /**
     * Reads the recording plan and caches the matching SD-card-full flags.
     */
    public void getRecordingPlanValue(final RecodngPlanListener listener) {

        // Uses the application context and config directly.
        DeviceManager deviceManager = DeviceManager.getInstance(mContext.getApplicationContext());
        PublishCommand publishCommand = new PublishCommand(
                HubbleApplication.AppConfig.getString("string_PortalToken", null), mDevice.getProfile()
                .getRegistrationId(), "get_recording_plan", null);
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
                            // The reply is split on colons, and the token after get_recording_plan
                            // loses its non-digits; for example "get_recording_plan: 1" gives 1.
                            StringTokenizer toks = new StringTokenizer(
                                    responseObject, ":");
                            while (toks.hasMoreTokens()) {
                                String tmp = toks.nextToken();
                                if (tmp.equalsIgnoreCase("get_recording_plan")) {
                                    value = Integer.valueOf(toks.nextToken().replaceAll("\\D+", ""));
                                    Log.i("CameraSettingsActor", "SERVER RESP : Recording plan is " + value);
                                }
                            }
                            // Any reply naming the command counts as success even if no value was
                            // found. In that case value stays -1 and nothing is cached.
                            responseSuccess = true;
                        }
                        if(responseSuccess){
                            // Plan 0 caches delete-oldest as true and switch-to-cloud as false.
                            // Plan 1 caches the reverse.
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
     * Turns motion notification on or off and reports through onMotionNotificationChange.
     */
    private void setMotionNotification(final ListChild setting,
                                       final boolean isNewStatusChecked) {
        PublishCommand publishCommand;
        // PIR models get set_pir_sensitivity with 100 for on and 0 for off. Other models get
        // set_motion_area with grid 1x1 and zone 00 for on, or an empty zone for off.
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
                        // Either command name is accepted in the reply, so one check covers both
                        // branches.
                        if (responseMessage != null
                                && (responseMessage.contains("set_motion_area") ||
                                responseMessage.contains("set_pir_sensitivity"))) {
                            try{
                                if (responseMessage.contains("0")) {
                                    // Caches setting.booleanValue, not isNewStatusChecked, and
                                    // sets the label back to the motion detection title.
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
     * Fetches the motion recording schedule from the server on a background thread and caches it
     * on the main thread.
     */
    public synchronized void getMotionSchedule() {
        AsyncTask<Void, Void, Models.DeviceSchedule> mQueryMvrScheduleTask = new AsyncTask<Void, Void, Models.DeviceSchedule>() {

            @Override
            protected Models.DeviceSchedule doInBackground(Void... params) {
                Models.ApiResponse<Models.DeviceSchedule>
                        deviceScheduleResp = null;
                // Starts with an empty schedule, so a failed query still returns a non-null
                // result.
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
                    // The status is compared with the string 200. Any other status keeps the empty
                    // schedule.
                    if (deviceScheduleResp != null&&deviceScheduleResp.getStatus().equalsIgnoreCase("200")) {

                        deviceSchedule = deviceScheduleResp.getData();
                        if (deviceSchedule != null) {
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
                // A non-null schedule, including the empty fallback, is cached under -mvrSchedule
                // and announced. Only a null data field in a successful response skips this.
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
     * Reads whether motion recording is on and caches it together with the storage mode.
     */
    public void getRecordingParameter(final ListChild setting) {

        // Uses the profile's id when one is available and regId otherwise.
        String deviceReg = (mDevice != null && mDevice.getProfile() != null) ?
                mDevice.getProfile().getRegistrationId() : regId;

        DeviceManager deviceManager = DeviceManager.getInstance(mContext);
        deviceManager.sendCommandRequest(new SendCommand(HubbleApplication.AppConfig.getString(
                "string_PortalToken", null),
                        deviceReg, "get_recording_parameter"),
                new Response.Listener<SendCommandDetails>() {

                    @Override
                    public void onResponse(SendCommandDetails sendCommand) {
                        String responseObject = sendCommand.getDeviceCommandResponse() != null
                                ? sendCommand.getDeviceCommandResponse().getBody().toString() : null;
                        Log.i("CameraSettingsActor", "SERVER RESP for get recording parameter : " + responseObject);
                        if (sendCommand.getDeviceCommandResponse() != null
                                && responseObject.contains("get_recording_parameter")) {
                            try {

                                Pair<String, Object> parsed = CommonUtil
                                        .parseResponseBody(responseObject);
                                // Only a Float is accepted. 11 means recording on and every other
                                // value off, and the result is cached under -mvr_mode.
                                if (sendCommand != null
                                        && parsed.second instanceof Float) {
                                    int on_off = ((Float)parsed.second).intValue();
                                    if (on_off == 11) {
                                        setting.secondaryBooleanValue = true;

                                        String oldStorageMode = mDevice.getProfile().getDeviceAttributes().getStorageMode();
                                        Log.i("CameraSettingsActor", "Inside getRecordingParameter record storage mode: " + oldStorageMode);
                                        // With recording on, storage mode 0 caches 0, and any
                                        // other value, including null, caches 1.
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
                                        // The same background reload as in
                                        // getNotificationSettings: on SD-card profiles the device
                                        // list is refreshed, and a changed, non-empty storage mode
                                        // rewrites the cache on the main thread.
                                        if (setting!=null && setting.secondaryBooleanValue && !TextUtils.isEmpty(oldStorageMode)
                                              && (mDevice.getProfile().doesSupportSDCardAccess())) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d("CameraSettingsActor", "Update storage mode: Reload camera list ...");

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
                                    CommonUtil.setSettingInfo(mContext,
                                            mDevice.getProfile().getRegistrationId()
                                                    + "-mvr_mode",
                                            (setting.secondaryBooleanValue));
                                } else {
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
                        // The listener is called after every reply. An exception inside the try is
                        // swallowed and still reaches this call.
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
     * Reads the blink LED state and shows it as on or off.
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
                                // An Integer, or a Float truncated to int, goes to
                                // handleBlinkLEDValue. A null pair throws and the exception is
                                // swallowed, but the notification step below still runs.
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
                            // While a set is pending the read result is not announced, so the
                            // pending switch position stays on screen.
                            if (!setting.isSetInProgress) {
                                mListener.onDataSetChanged(setting);
                            }
                            else{
                                Log.i("CameraSettingsActor","Ignore get value as set process going on");
                            }
                        } else {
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
     * Does nothing while a set is in progress. 1 means on and every other value, including 0,
     * means off. The state is cached under -blink_led.
     */
    private void handleBlinkLEDValue(final ListChild setting, int value) {
        if (!setting.isSetInProgress) {
            boolean isBlinkLEDOn = false;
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
     * Publishes the blink LED state and reports through event id 22.
     */
    private void setBlinkLED(final ListChild setting, final boolean isOn) {

        PublishCommand publishCommand = new PublishCommand(
                settings.getString("string_PortalToken", null), regId,
                "set_blink_led", null);
        // On is sent as 1 and off as 0.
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
                                int status = -1;
                                if (parsed.second instanceof Integer) {
                                    status = (Integer) parsed.second;
                                } else if (parsed.second instanceof Float) {
                                    status = ((Float) parsed.second).intValue();
                                }
                                // Success needs a parsed status of exactly 0; a Float 0.0 counts,
                                // while 1 does not.
                                if (status == 0) {
                                    isSuccess = true;
                                }
                            } catch (Exception e) {
                                Log.e("CameraSettingsActor", String.valueOf(e.getMessage()));
                            }

                        }
                        SendCommandEvent sendCommandEvent = new SendCommandEvent(
                                22, isSuccess);
                        EventBus.getDefault().post(sendCommandEvent);
                        // The in-progress flag is cleared before reporting, so later reads can
                        // update the item again.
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
                        setting.isSetInProgress = false;
                        handleSetterResponse(setting, false,
                                R.string.blink_led_setting_changed,
                                R.string.blink_led_setting_has_failed);
                    }
                }, isLocal);

    }
}
