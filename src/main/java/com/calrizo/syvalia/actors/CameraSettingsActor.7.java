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
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.util.ListChild;
import com.calrizo.syvalia.util.NotificationSettingUtils;
import com.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * Sends camera setting changes as PublishCommand requests through mDeviceManager. Each setter only
 * queues the request. The outcome arrives later in the Volley listeners, which report it through
 * handleSetterResponse, tracking events and SendCommandEvent posts on the default EventBus.
 */
public class CameraSettingsActor extends Actor {
    private DeviceManager                                  mDeviceManager;
    private SecureConfig                                   settings                         = null;
    private Context                                        mContext;

    private boolean                                        mIsOrbit                         = false;
    private boolean isLocal                         = false;
    private String          regId;

    private Device                                         mDevice;

    /**
     * Status code of the latest motion detection publish reply. It is set to -1 when the reply or
     * request fails, and compared with 200 when the tracking event is posted.
     */
    int setStatus = -1;

    /**
     * Maps the chosen motion detection level to the device specific sensitivity value and
     * sends it as set_pir_sensitivity (Orbit) or set_motion_sensitivity (other cameras).
     */
    void setMotionSentivity (final ListChild listChild, int motionDetectionLevel) {
        // Every branch below overwrites this default. A level outside a branch's mapped range
        // becomes an empty string, and that empty value is still sent.
        String modValue = "5";

        // VTech cameras take levels 0..6 as level + 1. For example, level 3 sends "4". This check
        // comes first, so it wins over the Orbit test below.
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
            // All other cameras take levels 0..4 as 5, 10, 50, 90 and 95.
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

        // This is the same Orbit test as the mapping above. Orbit devices get set_pir_sensitivity
        // with the value field; every other device gets set_motion_sensitivity.
        if(mIsOrbit || (mDevice != null && mDevice.getProfile() != null && PublicDefine.isOrbitModel(mDevice.getProfile().getModelId()))){
            final String motionDetLevel = modValue;
            // settings and mDeviceManager are dereferenced without checks, so both must be set
            // before any setter runs. The portal token is read again on every call.
            final PublishCommand publishCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                    "set_pir_sensitivity", null);
            publishCommand.setValue(motionDetLevel+"");

            // The device IP is attached only when the profile has a location; otherwise the
            // command carries none.
            if(mDevice != null && mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
                publishCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
            }

            mDeviceManager.publishCommandRequest(publishCommand, new Response.Listener<JobStatusResponse>() {
                @Override
                public void onResponse(JobStatusResponse response) {
                    String respMsg = response.getData().getOutput().getResponseMessage();
                    Log.i("CameraSettingsActor", "SERVER RESP : " + respMsg);
                    // A reply counts as handled only when it names the command. A reply that does
                    // not name it is reported as a failure and tracked as 3005.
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

                                    // The stored value is listChild.intValue, the list index, not
                                    // the mapped modValue. It is keyed by registration id plus
                                    // "-motion_sensitivity".
                                    CommonUtil.setSettingValue(mContext,
                                            regId + "-motion_sensitivity",
                                            listChild.intValue);

                                    // Level 0 records motion detection as off and any higher level
                                    // records it as on. A negative level leaves the status
                                    // untouched.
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

                            // On this path a failed reply is always reported to the user, but 3005
                            // is tracked only when the reply contains "-1". A parse exception
                            // tracks 3005 without any user report.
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
     * Posts event 1 with the result first, then reports the same result through
     * handleSetterResponse.
     */
    void setMotionDetectionResponse (boolean resp, final ListChild listChild) {
        EventBus.getDefault().post(new SendCommandEvent(1, resp));
        handleSetterResponse(listChild, resp, R.string.motion_detection_changed,
                R.string.motion_detection_change_failed);
    }

    /**
     * A type above 0 enables motion detection with a command chosen by type. Type 0 on model
     * "0877" with a mode other than 1 sends set_playpause_motion_detection with "0". Any other
     * combination sends nothing. mDevice and its profile must be non-null, because both are
     * dereferenced directly.
     */
    private void setMotionDetectionVda (final ListChild listChild, final int motionDetectionType, int motionDetectionLevel, int motionDetectionMode) {
        // booleanValue is set to the requested on/off state before any reply arrives.
        listChild.booleanValue = (motionDetectionType > 0);

        // a motion type is selected: send start_vda / start_ait_md instead of set motion detection
        if(motionDetectionType > 0) {

            String sValue = null;
            String rValue = "start_vda";

            // When multiple motion types are supported, type 1 sends start_ait_md with no value.
            // Type 2 sends start_vda with "bsc", and type 3 sends start_vda with "bsd". Any other
            // type sends an empty command name with an empty value.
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

                // A null sValue, as for type 1, leaves the value field unset instead of sending an
                // empty one.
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

                        // The reply must name the chosen command, so an empty command name matches
                        // any non-null reply that contains "0".
                        if (respMsg != null && respMsg.contains(motionDetTypeCommand) && respMsg.contains("0")) {
                            try {
                                CommonUtil.parsePublishResponseBody(respMsg);

                                // The type is saved only after a matching reply. Type 1 then hands
                                // off to setMotionNotification instead of reporting here.
                                CommonUtil.setSettingValue(mContext, mDevice.getProfile()
                                        .getRegistrationId() + "-motion_detection_type", motionDetectionType);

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
                            setStatus = -1;
                            handleSetterResponse(listChild, true,
                                    R.string.motion_detection_changed, R.string.motion_detection_change_failed);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(error != null && error.networkResponse != null) {
                            Log.d("CameraSettingsActor", error.networkResponse.toString());
                            Log.d("CameraSettingsActor", Arrays.toString(error.networkResponse.data));
                        }

                        setStatus = -1;
                        handleSetterResponse(listChild, true,
                                R.string.motion_detection_changed, R.string.motion_detection_change_failed);
                    }
                }, isLocal);
            }
            else if (NotificationSettingUtils.supportMultiMotionTypesPIR(mDevice.getProfile().getModelId(), mDevice.getProfile().getFirmwareVersion()))
            {
                if (motionDetectionMode == 0)
                    setMotionNotification(listChild, listChild.booleanValue);
            }

        } else if (motionDetectionMode != 1 && mDevice.getProfile().getModelId().equals("0877")) {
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
                }
            }, isLocal);
        }

        // tracking event: 15 for motion type 2, 16 otherwise
        int eventType = motionDetectionType == 2 ? 15 : 16;
        EventBus.getDefault().post(new SendCommandEvent(eventType, setStatus == 200));
    }

    /**
     * Sends set_night_vision with the same level twice. The first reply is only logged. Only the
     * second reply drives event 2 and the user report.
     */
    private void setNightVision(final ListChild listChild,final int index, int level) {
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

        PublishCommand publishCommandIr = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                "set_night_vision", null);
        publishCommandIr.setValue(""+level);

        if(mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null){
            publishCommandIr.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());
        }

        mDeviceManager.publishCommandRequest(publishCommandIr, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse response) {
                String respMsg = response.getData().getOutput().getResponseMessage();
                Log.i("CameraSettingsActor", "SERVER RESP : " + respMsg);

                boolean irMode = false;

                if (respMsg != null && respMsg.contains("set_ir_pwm") && respMsg.contains("0")) {

                    try {
                        CommonUtil.parsePublishResponseBody(respMsg);
                    } catch (Exception e) {
                    }
                    irMode = true;

                }

                // Event 2 is posted once for every reply or error of this request, so listeners
                // always get a result.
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
     * useIrMode selects set_ir_mode instead of set_night_vision. The level is sent unchanged
     * either way.
     */
    private void setNightVisionHubble(final ListChild listChild, int level, boolean useIrMode) {
        String fCommmand;
        if(useIrMode){
            fCommmand = "set_ir_mode";
        }else{
            fCommmand = "set_night_vision";
        }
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

                // Success needs the reply to name the chosen command and contain "0". A parse
                // exception is ignored, and the reply still counts as success.
                if (respMsg != null && respMsg.contains(command)
                        && respMsg.contains("0")) {
                    try {
                        CommonUtil.parsePublishResponseBody(respMsg);
                    } catch (Exception e) {
                    }
                    irMode = true;
                }

                // The "-nv" setting is written from listChild.intValue whether or not the reply
                // succeeded. The error listener writes nothing.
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

}
