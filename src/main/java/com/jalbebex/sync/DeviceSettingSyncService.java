/*
 * Reads settings from devices and stores them in each device profile, as a job queued through
 * enqueueWork. The job syncs either every device or only the one named by the registration-id
 * extra. Each device must be available and support stand-by. For it, the code asks the device for
 * two comma-separated settings strings and then asks the server for a "general_setting" response.
 * Every "key=value" token from these sources goes through parseDeviceSettings into the profile's
 * settings, so a later source overwrites an earlier value for the same key. Finally the sync time
 * is stamped, the settings are saved and a camera-list broadcast names the device.
 */
package com.jalbebex.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.GenericJobIntentService;

import base.hubble.meapi.device.SendCommandResponse;

import com.jalbebex.HubbleApplication;
import com.jalbebex.command.CameraCommandUtils;
import com.jalbebex.devcomm.Device;
import com.jalbebex.devcomm.DeviceSingleton;
import com.calrizo.syvalia.ui.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * {@link GenericJobIntentService} subclass that reads the settings of available
 * stand-by capable devices and stores them in the device profiles.
 */
public class DeviceSettingSyncService extends GenericJobIntentService {

    private static final String TAG = "DeviceSettingSyncService";
    /**
     * Intent extra holding one registration id; when it is absent, every known device is synced.
     */
    public static final String DEVICE_REGISTRATION_ID = "device_registration_id";
    /**
     * Job id handed to enqueueWork; JobIntentService expects one fixed id for all work queued to
     * this class.
     */
    private static final int DEVICE_SYNC_SERVICE_APP_ID = 304;
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, DeviceSettingSyncService.class, DEVICE_SYNC_SERVICE_APP_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }

        List<Device> deviceList = null;
        String reg_id = intent.getStringExtra(DEVICE_REGISTRATION_ID);
        if (reg_id == null) {
            deviceList = DeviceSingleton.getInstance().getDevices();
        } else {
            deviceList = new ArrayList<>();
            // The lookup result is added even if null; the loop below skips null entries.
            Device device = DeviceSingleton.getInstance().getDeviceByRegId(reg_id);
            deviceList.add(device);
        }
        if (deviceList == null || deviceList.size() <= 0)
            return;
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (device == null || !device.getProfile().isAvailable() || !device.getProfile().isStandBySupported())
                continue;
            // The response "-1" (trimmed, any case) or null counts as failure. In that case the
            // rest of the sync for this device is skipped, including the save and the broadcast.
            String setting = CameraCommandUtils.sendCommandGetStringValue(device, "camera_parameter_setting", null, null);
            if (setting != null && !setting.trim().equalsIgnoreCase("-1")) {

                try {
                    // For example, "bv=80,ms=1" gives the tokens "bv=80" and "ms=1", which set the
                    // battery value to "80" and the motion status to "1".
                    String[] deviceSetting = setting.split(",");
                    int generalSize = deviceSetting.length;
                    for(int j = 0 ; j < deviceSetting.length ; j++){
                        parseDeviceSettings(deviceSetting[j], device);
                    }
                } catch (PatternSyntaxException e) {
                    Log.e(TAG, Log.getStackTraceString(e));

                }


                // The variable is reused. A failed second read only skips its own tokens; the
                // server query, save and broadcast still run.
                setting = CameraCommandUtils.sendCommandGetStringValue(device, "camera_setting2", null, null);
                if (setting != null && !setting.trim().equalsIgnoreCase("-1")) {
                    try {
                        String[] device2Setting = setting.split(",");
                        int deviceSize = device2Setting.length;
                        for(int j = 0 ; j < device2Setting.length ; j++){
                            parseDeviceSettings(device2Setting[j],device);
                        }
                    } catch (PatternSyntaxException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }

                if (device.getProfile().isStandBySupported()) {
                    SendCommandResponse commandResponse = null;
                    try {
                        // Server round trip keyed by the app's API key and the device registration
                        // id; only an HTTP-style status of 200 is parsed further.
                        commandResponse = base.hubble.meapi.Device.sendCommand(Global.getApiKey(HubbleApplication.AppContext), device.getProfile().getRegistrationId(), "general_setting");
                        if (commandResponse != null && commandResponse.getStatus() == 200) {
                            String response = commandResponse.getSendCommandResponseData().getDevice_response().getBody();
                            if (response != null && response.trim().startsWith("general_setting")) {
                                // Only the text between the first and second colon is used. For
                                // example, "general_setting: bv=80" yields " bv=80", and the
                                // surrounding space is trimmed later in parseDeviceSettings.
                                String split[] = response.split(":");
                                if (split.length >= 2) {
                                    setting = split[1];
                                    if (setting != null && !setting.trim().equalsIgnoreCase("-1")) {
                                        try {
                                            String[] deviceSetting = setting.split(",");
                                            int generalSize = deviceSetting.length;
                                            for(int j = 0 ; j < deviceSetting.length ; j++){
                                                parseDeviceSettings(deviceSetting[j], device);
                                            }
                                        } catch (PatternSyntaxException e) {
                                            Log.e(TAG, Log.getStackTraceString(e));
                                        }
                                    }
                                }

                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    } catch (Exception ex) {
                        Log.e(TAG, Log.getStackTraceString(ex));
                    }


                }
                // Stamped whenever the first device read succeeded, even if the later reads
                // failed.
                device.getProfile().getDeviceSettings().setLastSyncTime(System.currentTimeMillis());
                device.getProfile().saveDeviceSettings();
                // Receivers get the registration id so they can refresh just this camera.
                Intent cameraRefresh = new Intent("broadcast_camera_list");
                cameraRefresh.putExtra("regId", device.getProfile().getRegistrationId());
                sendBroadcast(cameraRefresh);

            }


        }


    }

    /**
     * Trims the token and splits it on "=". A token with no "=" part is ignored, and anything
     * after a second "=" is dropped, so "vl=5=6" stores "5". Spaces around "=" are kept, so "bv =
     * 80" gives the key "bv " and matches no case.
     */
    private void parseDeviceSettings(String param , Device device) {
        if (param == null || device == null)
            return;
        String[] keyValue = param.trim().split("=");
        String key = null;
        String value = null;
        if(keyValue.length >= 2) {
            key = keyValue[0];
            value = keyValue[1];
        }else{
            return;
        }

        // Each known key maps to exactly one settings setter, and the value is stored as the raw
        // string. Unknown keys match no case and change nothing.
        switch(key){

            case "bv":
                device.getProfile().getDeviceSettings().setBatteryValue(value);
                break;
            case "mvr":
                device.getProfile().getDeviceSettings().setMotionRecording(value);
                break;
            case "cs":
                device.getProfile().getDeviceSettings().setSnapStatus(value);
                break;
            case "cm":
                device.getProfile().getDeviceSettings().setCeilingMount(value);
                break;
            case "me":
                device.getProfile().getDeviceSettings().setMotionSensitivity(value);
                break;

            case "ms":
                device.getProfile().getDeviceSettings().setMotionStatus(value);
                break;
            case "rd":
                device.getProfile().getDeviceSettings().setMotionRecordingDuration(value);
                break;
            case "vs":
               device.getProfile().getDeviceSettings().setSoundStatus(value);
                break;

            case "vt":
               device.getProfile().getDeviceSettings().setSoundSensitivity(value);
                break;
            case "vl":
               device.getProfile().getDeviceSettings().setVolume(value);
                break;
            case "nv":
               device.getProfile().getDeviceSettings().setNightVision(value);
                break;
            case "br":
               device.getProfile().getDeviceSettings().setBrightness(value);
                break;
            case "ws":
               device.getProfile().getDeviceSettings().setWifiSigStrength(value);
                break;
            case "bs":
               device.getProfile().getDeviceSettings().setBatteryStatus(value);
                break;
            case "ht":
                device.getProfile().getDeviceSettings().setHighTempThreshold(value);
                break;
            case "lt":
               device.getProfile().getDeviceSettings().setLowTempThreshold(value);
                break;
            case "hs":
               device.getProfile().getDeviceSettings().setHighTempStatus(value);
                break;
            case "ls":
               device.getProfile().getDeviceSettings().setLowTempStatus(value);
                break;

            case "fs":
               device.getProfile().getDeviceSettings().setFreeStorageSpace(value);
                break;
        }
    }

}
