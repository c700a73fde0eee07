package com.calrizo.syvalia.actors;

import android.content.Context;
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
import com.jalbebex.framework.service.cloudclient.device.pojo.response.JobStatusResponse;
import com.jalbebex.util.ListChild;
import com.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * Sends camera setting commands through DeviceManager, each with the device's local IP when its
 * profile has a location. Results go back by mutating the ListChild passed in and calling
 * mListener.onDataSetChanged, and some setters also post a SendCommandEvent on EventBus.
 */
public class CameraSettingsActor extends Actor {

    private String regId;
    private Context mContext;
    private Device mDevice;
    private SecureConfig settings;
    private DeviceManager mDeviceManager;
    private Interface mListener;
    private boolean isLocal = false;
    /**
     * Shared by every setter callback. Each reply overwrites it, so it holds the outcome of
     * whichever reply arrived last, not of a particular request.
     */
    boolean success = false;

    public interface MVRListener {
        public void onMVRResponse(boolean status);
    }

    /**
     * Reads the view mode into listChild (1 narrow, 0 wide, anything else a failure label). When a
     * QoS row is given, it also refreshes or relabels that row so its full HD label matches the
     * mode.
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

                        // Replies that do not name this command are ignored entirely, so the row
                        // keeps whatever label it had and no listener call is made.
                        if (serverResponse != null && serverResponse.contains("get_video_driver_view_mode")) {
                            // Any exception thrown while parsing or labelling skips
                            // onDataSetChanged, leaving the row without an update.
                            try {
                                Pair pair;
                                pair = CommonUtil
                                        .parsePublishResponseBody(serverResponse);
                                // Only a Float payload is accepted, and it is truncated to an int,
                                // so 1.0f becomes 1.
                                if (pair != null && (pair.second instanceof Float)) {
                                    listChild.intValue = ((Float) pair.second).intValue();
                                    if (listChild.intValue == 1) {
                                        listChild.value = getSafeString(R.string.view_mode_narrow);
                                    } else if (listChild.intValue == 0) {
                                        listChild.value = getSafeString(R.string.view_mode_wide);
                                    } else {
                                        listChild.value = getSafeString(R.string.failed_to_retrieve_camera_data);
                                    }
                                    // The cached value is keyed as registration id plus
                                    // "-view_mode", for example "abc-view_mode". It is written for
                                    // every parsed value, including ones that got the failure
                                    // label.
                                    CommonUtil.setSettingValue(mContext, mDevice.getProfile().getRegistrationId()+"-view_mode", listChild.intValue);

                                    if (qos != null) {
                                        // This compares the displayed text with the localized
                                        // loading string, so it only matches while the QoS row
                                        // still shows exactly that text.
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
                                    // On an unparsable reply intValue is set to 0, the same code
                                    // as wide, even though the label reads as a failure.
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
     * Asks whether automatic quality is on. Only the exact replies "get_video_qos: 1" and
     * "get_video_qos: 0" are recognised. Only the manual branch, through getQualityLevel, and the
     * error path call onDataSetChanged.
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

                        // booleanValue records auto (true) or manual (false). getViewMode relies
                        // on it to decide whether the full HD label may be swapped.
                        if ("get_video_qos: 1".equals(serverResponse)) {
                            listChild.booleanValue = true;
                            listChild.value = getSafeString(R.string.auto);
                        } else if ("get_video_qos: 0".equals(serverResponse)) {
                            listChild.booleanValue = false;
                            getQualityLevel(listChild, viewMode);
                        } else {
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
     * Reads the manual quality level: 0 SD, 1 HD, 2 full HD. For level 2 the label depends on
     * viewMode.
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

                        // Strips the prefix so "get_video_quality: 2" becomes "2". A reply without
                        // the space after the colon keeps its prefix and fails to parse.
                        if (serverResponse != null && serverResponse.startsWith("get_video_quality")) {
                            serverResponse = serverResponse.replace("get_video_quality: ", "");
                        }
                        try {
                            // A null or non-numeric reply throws here and becomes -1, which falls
                            // to the failure label.
                            listChild.intValue = Integer.parseInt(serverResponse);
                        } catch (Exception e) {
                            listChild.intValue = -1;
                        }
                        switch (listChild.intValue) {
                            case 0:
                                listChild.value = getSafeString(R.string.sd);
                                break;
                            case 1:
                                listChild.value = getSafeString(R.string.hd);
                                break;
                            case 2:
                                // Any viewMode other than 0 or 1 leaves the previous label in
                                // place for level 2.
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
     * The caller sets intValue to the requested mode beforehand, and oldIntValue keeps the
     * previous one for rollback. Any value other than 1 is sent as "wide".
     */
    private void setViewMode(final ListChild listChild, final ListChild qos) {

        String oldmode = (listChild.oldIntValue == 1 ? "narrow" : "wide"); // 1 means narrow, 0 means wide
        String newmode = (listChild.intValue == 1 ? "narrow" : "wide");
        Log.d("CameraSettingsActor", "switch view mode from " + oldmode + " to " + newmode);

        PublishCommand pCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                "switch_video_driver_view_mode", null);
        pCommand.setValue(newmode);
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            pCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

        final String newmode2 = newmode;
        mDeviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
                    @Override
                    public void onResponse(JobStatusResponse jobResp) {
                        String serverResponse = jobResp.getData().getOutput().getResponseMessage();
                        Log.i("CameraSettingsActor", "SERVER RESP : " + serverResponse);

                        // Success is judged only by the command name plus a "0" anywhere in the
                        // reply.
                        if (serverResponse != null && serverResponse.contains("switch_video_driver_view_mode") && serverResponse.contains("0")) {
                            try {
                                // The parsed result is discarded. Only a thrown exception matters,
                                // and it skips both the listener call and the event.
                                CommonUtil.parsePublishResponseBody(serverResponse);
                                listChild.intValue = (newmode2.equals("wide") ? 0 : 1);
                                if (listChild.intValue == 1) {
                                    listChild.value = getSafeString(R.string.view_mode_narrow);

                                    listChild.value = getSafeString(R.string.view_mode_narrow);
                                    if (qos != null) {
                                        // Full HD is shown as HD enhance in narrow mode and the
                                        // other way round in wide mode, matching the labels
                                        // getQualityLevel uses.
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
                                // Every path of this request posts event 14, true only on success,
                                // so subscribers always learn the outcome.
                                SendCommandEvent event = new SendCommandEvent(14,true);
                                EventBus.getDefault().post(event);
                            } catch (Exception e) {
                            }

                        } else {
                            // Rolls the row back to the previous mode before notifying, so the UI
                            // shows what the camera still has.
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
     * Position 0 turns automatic quality on ("1"). Any other position first turns it off ("0") and
     * then sends the level, but only when the previous state was automatic.
     */
    private void setQualityOfService(final ListChild listChild, final int position) {
        mDevice.isAvailableLocally();
        PublishCommand pCommand;
        if (position == 0) {
            pCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                    "set_video_qos", null);
            pCommand.setValue("1");
            if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
                pCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

            mDeviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
                @Override
                public void onResponse(JobStatusResponse jobResp) {
                    String serverResponse = jobResp.getData().getOutput().getResponseMessage();
                    success = "set_video_qos: 0".equals(serverResponse);
                    Log.i("CameraSettingsActor", "SERVER RESP : " + serverResponse);
                    if (serverResponse != null && serverResponse.contains("set_video_qos")) {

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
                }
            });
        } else {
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
                        if (serverResponse != null && serverResponse.contains("set_video_qos")) {
                            // Runs whenever the reply names the command, even when it did not
                            // report success.
                            setQualityLevel(listChild, position);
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
                    }
                }, isLocal);
            }
        }

        // Posted as soon as the requests above are queued. The callbacks post their own events
        // when replies arrive.
        SendCommandEvent event = new SendCommandEvent(20 ,success);
        EventBus.getDefault().post(event);

        handleSetterResponse(listChild, success, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);

    }

    /**
     * Set the quality level
     * @param listChild the list item where the selection was made
     * @param position the selected position; the camera receives position - 1
     */
    public void setQualityLevel(final ListChild listChild, int position) {

        PublishCommand pCommand = new PublishCommand(settings.getString("string_PortalToken", null), regId,
                "set_video_quality", null);
        // The quality list starts with the automatic entry at position 0, so levels are shifted
        // down by one: position 1 sends "0" (SD), 2 sends "1", and 3 sends "2".
        pCommand.setValue((position - 1) + "");
        if (mDevice.getProfile() != null && mDevice.getProfile().getDeviceLocation() != null)
            pCommand.setDeviceIP(mDevice.getProfile().getDeviceLocation().getLocalIp());

        mDeviceManager.publishCommandRequest(pCommand, new Response.Listener<JobStatusResponse>() {
            @Override
            public void onResponse(JobStatusResponse jobResp) {
                String serverResponse = jobResp.getData().getOutput().getResponseMessage();
                success = "set_video_quality: 0".equals(serverResponse);
                if (serverResponse != null && serverResponse.contains("set_video_quality")) {
                    handleSetterResponse(listChild, success, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                } else {
                    handleSetterResponse(listChild, false, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                }
                SendCommandEvent event = new SendCommandEvent(20 ,true);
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
                handleSetterResponse(listChild, success, R.string.video_quality_settings_changed, R.string.failed_to_change_video_quality);
                SendCommandEvent event = new SendCommandEvent(20 ,false);
                EventBus.getDefault().post(event);
            }
        }, isLocal);
    }

    public void setRecordingParameter(String recordingParam, final MVRListener listener) {

        // Falls back to the actor's regId when the device or its profile is absent. The later
        // mDevice checks in this method keep that case working.
        String registrationId = (mDevice!=null && mDevice.getProfile()!=null)? mDevice.getProfile().registrationId: regId;
        DeviceManager deviceManager = DeviceManager.getInstance(mContext);
        // The token comes from the application config here, not from the settings field the other
        // commands use.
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
                // As with the view mode switch, a "0" anywhere in a reply naming the command
                // counts as success.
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
     * Unlike setRecordingParameter, this dereferences mDevice.getProfile() unconditionally, so the
     * device and its profile must be present.
     */
    public void setRecordingPlan(String recordingPlan, final MVRListener listener) {
        DeviceManager deviceManager = DeviceManager.getInstance(mContext);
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
                    // recordingPlan must be numeric. Otherwise Integer.valueOf throws below, after
                    // status is set but before the listener is told.
                    status = true;
                    Log.d("CameraSettingsActor", "Set recording plan succeeded");
                    //it is 1 for ON SD Card Full -> Switch to Cloud
                    //it is 0 for On SD Card Full -> Delete Oldest Videos
                    if (Integer.valueOf(recoringType) == 0) {
                        // The two stored flags are always written as a complementary pair. Plan
                        // values other than 0 or 1 leave both unchanged.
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
}
