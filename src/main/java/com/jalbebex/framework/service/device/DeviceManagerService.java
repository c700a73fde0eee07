package com.jalbebex.framework.service.device;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.device.registration.LocalDevice;
import com.jalbebex.framework.device.registration.RegistrationCallBack;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.AllDeviceEvent;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.CreateFileSession;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.CreateSession;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeleteEvent;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeleteEventSummary;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceAttribute;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceEvent;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceEventSummary;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceID;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceModel;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceStatus;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.Register;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.RegistrationDevice;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.Schedule;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.SendCommand;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.StartAudioSession;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.StopAudioSession;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.UpdateDevice;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.UploadDeviceEvent;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.VerifyDevice;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.AvailableDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.CreateSessionDetail;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.CreateTalkBackSessionDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeleteEventDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeleteEventSummaryDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceAttributeDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceCertificateResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceDeleteStatus;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceDetail;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceEventDetail;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceEventSummaryResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceExistDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceFreeTrialDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceModelDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceReqStatusDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceStatusDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceTokenResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceWakeupResponse;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.FileSessionDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.GetDeviceAttributeDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.MultipleDeviceDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.RegisterDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.RegistrationDeviceDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SecureKeyDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.SendCommandDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.StatusDetails;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.UploadDeviceEventStatus;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.VerifyDeviceDetail;
import com.jalbebex.framework.service.cloudclient.media.pojo.request.DownloadRequest;
import com.jalbebex.framework.service.cloudclient.media.pojo.request.MediaRequest;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.DownloadResponse;
import com.jalbebex.framework.service.cloudclient.media.pojo.response.MediaResponse;
import com.jalbebex.framework.service.database.DeviceDatabaseHelper;
import com.jalbebex.framework.service.device.model.Attribute;
import com.jalbebex.framework.service.device.model.Command;
import com.jalbebex.framework.service.device.model.Device;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Framework-side service that exposes device related operations.
 */

public class DeviceManagerService {

    /**
     * There is one instance per process, created lazily in getInstance and never reset. Every
     * public request method below checks its argument and throws IllegalArgumentException
     * synchronously, so a rejected argument never reaches either listener. Only nullness is
     * checked; the field contents of a non-null request object are passed on unchecked.
     */
    private static DeviceManagerService mDeviceManager;
    /**
     * This is the context captured by the first getInstance call. It is handed to
     * DeviceManager.getInstance on every request.
     */
    private Context mContext;
    private DeviceDatabaseHelper mDeviceDatabaseHelper;
    private RegistrationCallBack mRegistrationCallBack = null;


    private DeviceManagerService(Context context) {
        mContext = context;
        // The helper is built once with the instance, so every configureDevice call writes through
        // the same helper.
        mDeviceDatabaseHelper = new DeviceDatabaseHelper();
    }

    /**
     * Method used to get DeviceManagerService singleton instance.
     */
    public static synchronized DeviceManagerService getInstance(Context context) {

        // Only the context from the first call is kept. Later calls return the existing instance
        // and ignore their argument. The method is synchronized so that two threads racing on
        // first use cannot each create an instance.
        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManagerService(context);
        }
        return mDeviceManager;
    }

    /**
     * Device registration initialization; currently does nothing.
     *
     * @param deviceType           Network device type id.
     * @param registrationCallBack Callback registered by the application.
     */
    public void initializeDeviceRegistration(long deviceType, RegistrationCallBack registrationCallBack){

    }

    /**
     * Network discovery; currently not supported.
     *
     * @return always false
     */

    public boolean startDiscoveryProcess() {
        return false;
    }

    /**
     * Registration process; currently not supported.
     *
     * @param localDevice The local device to register.
     * @return always false
     */
    public boolean startRegistrationProcess(LocalDevice localDevice) {
        return false;
    }


    /**
     * Registration process; currently not supported.
     *
     * @param localDevice       The local device to register.
     * @param wifiConfiguration Wi-Fi configuration to use.
     * @return always false
     */
    public boolean startRegistrationProcess(LocalDevice localDevice, WifiConfiguration wifiConfiguration) {
        return false;
    }

    /**
     * Configure the device metadata from configuration file and store the device,
     * its attributes and its commands in the database.
     *
     * @param configurationFile This is the configuration file name in the assets.
     * @exception XmlPullParserException Parse error.
     * @exception IOException IO Exception.
     */
    public void configureDevice(String configurationFile) throws XmlPullParserException, IOException {
        // The stream is declared outside the try so the finally block can reach it. It stays null
        // if opening the asset throws, and then there is nothing to close.
        InputStream devicePropertyStream = null;
        try {
            // Assets are opened through BaseContext rather than mContext. configureDevice
            // therefore needs BaseContext to be set up, whatever context was given to getInstance.
            AssetManager assetManager = BaseContext.getBaseContext().getAssets();
            devicePropertyStream = assetManager.open(configurationFile);

            DeviceConfigurationXmlParser deviceConfigXmlParser = new DeviceConfigurationXmlParser();
            DeviceConfigurationXmlParser.DeviceConfiguration deviceConfiguration = deviceConfigXmlParser.parse(devicePropertyStream);

            // The device row is inserted before its attributes and commands. Each of those is
            // stamped with the same deviceID from the file, so their rows refer to this device.
            Device device = new Device(deviceConfiguration.connectivity);
            device.setName(deviceConfiguration.name);
            device.setDeviceID(deviceConfiguration.deviceID);
            device.setManufacturer(deviceConfiguration.manufacturer);
            device.setDeviceModel(deviceConfiguration.model);
            mDeviceDatabaseHelper.insertDeviceValues(device);

            // An empty attribute list writes no attribute rows, but the device row above is still
            // written.
            for (Attribute attribute : deviceConfiguration.attributeList) {
                // The ID from the configuration replaces whatever ID the parsed attribute carried.
                attribute.setDeviceId(deviceConfiguration.deviceID);
                mDeviceDatabaseHelper.insertAttributeValues(attribute);
            }

            for (Command command : deviceConfiguration.commandList) {
                // As with attributes, the configuration's ID replaces the command's own ID before
                // the insert.
                command.setDeviceID(deviceConfiguration.deviceID);
                mDeviceDatabaseHelper.insertCommandValues(command);
            }
        } finally {
            // This runs whether parsing or any insert threw. An IOException from close propagates
            // to the caller, and if close throws while another exception is already in flight, the
            // one from close replaces it.
            if (devicePropertyStream != null) {
                devicePropertyStream.close();
            }
        }
    }

    /**
     * Invokes an API to register an Hubble device.
     *
     * @param deviceRegister   Contains the request parameters required to register the device
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void registerDevice(Register deviceRegister, Listener<RegisterDetails> successListener,
            ErrorListener errorListener) {
        // The auth token is read from the Register object and passed alongside it, so the object
        // must already carry the token before this call.
        if (deviceRegister != null) {
            DeviceManager.getInstance(mContext).registerRequest(deviceRegister.getAuthToken(),
                    deviceRegister, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid register parameter");
        }
    }

    /**
     * Verify device code.
     *
     * @param verifyDevice   Verifies the device.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void verifyDevice(VerifyDevice verifyDevice, Listener<VerifyDeviceDetail> successListener,
            ErrorListener errorListener) {
        if (verifyDevice != null) {
            DeviceManager.getInstance(mContext)
                    .verifyDeviceRequest(verifyDevice, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid verifyDevice parameter");
        }
    }

    /**
     * Get the list of all devices that belong to current user.
     *
     * @param hubbleRequest   Holds the auth token.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceList(HubbleRequest hubbleRequest, Listener<MultipleDeviceDetails> successListener,
            ErrorListener errorListener) {
        // The HubbleRequest carries the auth token, and the returned list belongs to the user that
        // token identifies.
        if (hubbleRequest != null) {
            DeviceManager.getInstance(mContext)
                    .deviceOwnRequest(hubbleRequest, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid hubbleRequest parameter");
        }
    }

    /**
     * Get the registration details of a device.
     *
     * @param registrationDevice   contains the auth token and unique mac address of device.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceRegistrationDetail(RegistrationDevice registrationDevice,
            Listener<RegistrationDeviceDetails> successListener, ErrorListener errorListener) {
        if (registrationDevice != null) {
            DeviceManager.getInstance(mContext).getDeviceRegistrationRequest(registrationDevice,
                    successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid registrationDevice parameter");
        }
    }

    /**
     * Invokes an API to get device event.
     *
     * @param deviceEvent   Contains the request parameters required to get the
     *                      device event
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceEvent(DeviceEvent deviceEvent, Listener<DeviceEventDetail> successListener,
            ErrorListener errorListener) {
        // The null test comes first, so validateTime never receives null. A range whose start lies
        // after its end throws here, on the caller's thread, and never reaches the error listener.
        if (deviceEvent == null || !validateTime(deviceEvent)) {
            throw new IllegalArgumentException("Invalid deviceevent parameter");
        }
        DeviceManager.getInstance(mContext)
                .getDeviceEventRequest(deviceEvent, successListener, errorListener);
    }

    // Rejects a range whose start lies after its end; unparsable times are accepted.
    private boolean validateTime(DeviceEvent deviceEvent) {
        try {
            String afterStartTime = deviceEvent.getAfterStartTime();
            String beforeStartTime = deviceEvent.getBeforeStartTime();

            // The order check runs only when both bounds are present. If either one is null or
            // empty, the range is not checked and the method falls through to true.
            if (!TextUtils.isEmpty(afterStartTime) && !TextUtils.isEmpty(beforeStartTime)) {
                // SimpleDateFormat is not thread-safe, so a fresh instance per call keeps
                // concurrent callers from sharing one. The quoted 'Z' is matched as a literal
                // letter, not read as a zone offset, so both strings are parsed in the same
                // default zone and their order still compares correctly.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                Date afterDate = simpleDateFormat.parse(afterStartTime);
                Date beforeDate = simpleDateFormat.parse(beforeStartTime);
                // Date.after is strict, so equal bounds pass. For example, on the same day an
                // afterStartTime of 10:00:00 with a beforeStartTime of 09:00:00 is rejected, while
                // 09:00:00 to 09:00:00 is accepted.
                if (afterDate.after(beforeDate)) {
                    return false;
                }
            }
        } catch (ParseException e) {
            // A malformed time is logged and treated as valid, so the request still goes out. Only
            // ParseException is caught here; any other exception from the getters or from parsing
            // reaches the caller of getDeviceEvent.
            e.printStackTrace();
        }
        // Reached when a bound is missing, when the range is in order, or when parsing failed.
        return true;
    }

    /**
     * Invokes an API to get all the device events.
     *
     * @param allDeviceEvent   Contains the request parameters required to get all the
     *                         device event
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getAllDeviceEvent(AllDeviceEvent allDeviceEvent,
            Listener<DeviceEventDetail> successListener, ErrorListener errorListener) {
        if (allDeviceEvent != null) {
            DeviceManager.getInstance(mContext)
                    .getAllDeviceEventRequest(allDeviceEvent, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid allDeviceEvent parameter");
        }
    }

    /**
     * Delete the device event.
     *
     * @param deleteEvent   Contains the request parameters required to delete the
     *                      device event
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void deleteDeviceEvent(DeleteEvent deleteEvent,
            Listener<DeleteEventDetails> successListener, ErrorListener errorListener) {
        if (deleteEvent != null) {
            DeviceManager.getInstance(mContext)
                    .deleteDeviceEventRequest(deleteEvent, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deleteEvent parameter");
        }
    }

    /**
     * Get the device details.
     *
     * @param deviceID   Contains the device ID to which this device belongs to
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceDetails(DeviceID deviceID, Listener<DeviceDetail> successListener,
            ErrorListener errorListener) {
        if (deviceID != null) {
            DeviceManager.getInstance(mContext)
                    .getDeviceDetailsRequest(deviceID, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * Get the free trial details
     *
     * @param deviceID   Contains the device ID to which this device belongs to
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceFreeTrailDetail(DeviceID deviceID,
            Listener<DeviceFreeTrialDetails> successListener, ErrorListener errorListener) {
        if (deviceID != null) {
            DeviceManager.getInstance(mContext)
                    .getFreeTrailDetailsRequest(deviceID, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * Enable free trial on the device
     *
     * @param deviceID   Contains the device ID to which this device belongs to
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void enableFreeTrailOnDevice(DeviceID deviceID,
            Listener<DeviceFreeTrialDetails> successListener, ErrorListener errorListener) {
        // Enabling a free trial reports through DeviceFreeTrialDetails, the same type as
        // getDeviceFreeTrailDetail.
        if (deviceID != null) {
            DeviceManager.getInstance(mContext)
                    .enableFreeTrialRequest(deviceID, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * Send common commands to the device
     *
     * @param sendCommand   Contains the device ID to which this device belongs to.
     *                      And command to be sent
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void sendCommandToDevice(SendCommand sendCommand,
            Listener<SendCommandDetails> successListener, ErrorListener errorListener) {
        if (sendCommand != null) {
            DeviceManager.getInstance(mContext)
                    .sendCommandRequest(sendCommand, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid sendCommand parameter");
        }
    }

    /**
     * create a media session of device
     *
     * @param createSession   Contains the device ID to which this device belongs to.
     *                        And profile ID and session type
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void createMediaSession(CreateSession createSession,
            Listener<CreateSessionDetail> successListener, ErrorListener errorListener) {
        if (createSession != null) {
            DeviceManager.getInstance(mContext)
                    .createSessionRequest(createSession, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid createSession parameter");
        }
    }

    /**
     * Delete device with correct auth token
     *
     * @param deviceID   Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void deleteDevice(DeviceID deviceID,
            Listener<DeviceDeleteStatus> successListener, ErrorListener errorListener) {
        // Only the network request is made. Rows written earlier by configureDevice for this
        // device are left in the local database.
        if (deviceID != null) {
            DeviceManager.getInstance(mContext)
                    .deleteDeviceRequest(deviceID, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * Update the device details.
     *
     * @param updateDevice   Contains the request parameters to update the device.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void updateDeviceDetail(UpdateDevice updateDevice,
            Listener<DeviceDetail> successListener, ErrorListener errorListener) {
        // A successful update returns DeviceDetail, the same type as getDeviceDetails.
        if (updateDevice != null) {
            DeviceManager.getInstance(mContext)
                    .updateDeviceRequest(updateDevice, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid updateDevice parameter");
        }
    }

    /**
     * Check whether the device is available or not
     *
     * @param deviceID   Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void isDeviceOnline(DeviceID deviceID, Listener<AvailableDetails> successListener,
            ErrorListener errorListener) {
        if (deviceID != null) {
            DeviceManager.getInstance(mContext)
                    .checkDeviceAvailableRequest(deviceID, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * Get the secure key from backend
     *
     * @param deviceID   Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceSecureKey(DeviceID deviceID,
            Listener<SecureKeyDetails> successListener, ErrorListener errorListener) {
        if (deviceID != null) {
            DeviceManager.getInstance(mContext)
                    .getSecureKeyRequest(deviceID, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * Check whether the device is present in backend or not
     *
     * @param deviceID   Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void isDeviceExist(DeviceID deviceID,
            Listener<DeviceExistDetails> successListener, ErrorListener errorListener) {
        if (deviceID != null) {
            DeviceManager.getInstance(mContext)
                    .checkDeviceExistRequest(deviceID, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * Check the device online status
     *
     * @param deviceID   Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void checkDeviceStatus(DeviceID deviceID,
            Listener<DeviceStatusDetails> successListener, ErrorListener errorListener) {
        if (deviceID != null) {
            DeviceManager.getInstance(mContext)
                    .checkDeviceStatusRequest(deviceID, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * Create a talkback session on device
     *
     * @param deviceID   Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void createTalkBackSession(DeviceID deviceID,
            Listener<CreateTalkBackSessionDetails> successListener, ErrorListener errorListener) {
        if (deviceID != null) {
            DeviceManager.getInstance(mContext)
                    .createTalkbackSessionRequest(deviceID, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * Start audio session in device
     *
     * @param startAudioSession   Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void startAudioSession(StartAudioSession startAudioSession,
            Listener<SendCommandDetails> successListener, ErrorListener errorListener) {
        // Start and stop audio report through SendCommandDetails, the same type as
        // sendCommandToDevice, so one listener type can serve all three.
        if (startAudioSession != null) {
            DeviceManager.getInstance(mContext)
                    .startAudioSessionRequest(startAudioSession, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid startAudioSession parameter");
        }
    }

    /**
     * stop audio session in device
     * 
     * @param stopAudioSession   Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void stopAudioSession(StopAudioSession stopAudioSession,
            Listener<SendCommandDetails> successListener, ErrorListener errorListener) {
        if (stopAudioSession != null) {
            DeviceManager.getInstance(mContext)
                    .stopAudioSessionRequest(stopAudioSession, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid stopAudioSession parameter");
        }
    }


    /**
     * Create file session in device
     *
     * @param createFileSession   Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void createFileSession(CreateFileSession createFileSession,
            Listener<FileSessionDetails> successListener, ErrorListener errorListener) {
        if (createFileSession != null) {
            DeviceManager.getInstance(mContext)
                    .createFileSessionRequest(createFileSession, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid createFileSession parameter");
        }
    }

    /**
     * Set device on schedule or off schedule.
     *
     * @param schedule  Contains device schedule details.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void setDeviceSchedule(Schedule schedule, Listener<DeviceReqStatusDetails>
            successListener, ErrorListener errorListener) {
        // Setting and reading a schedule share DeviceReqStatusDetails, so one listener type can
        // handle both results.
        if (schedule != null) {
            DeviceManager.getInstance(mContext)
                    .setDeviceSchedule(schedule, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid schedule parameter");
        }
    }

    /**
     * Get the schedule status of device.
     *
     * @param deviceID   Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceSchedule(DeviceID deviceID, Listener<DeviceReqStatusDetails> successListener,
            ErrorListener errorListener) {
        if (deviceID != null) {
            DeviceManager.getInstance(mContext)
                    .getDeviceSchedule(deviceID, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * Invokes an API to get the device certificate
     *
     * @param deviceId  Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceCertificate(DeviceID deviceId, Listener<DeviceCertificateResponse>
            successListener, ErrorListener errorListener) {
        if (deviceId != null) {
            DeviceManager.getInstance(mContext)
                    .getDeviceCertificate(deviceId, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * Invokes an API to wake-up device
     * @param deviceId  Contains the device ID to which this device belongs to.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void wakeUpDevice(DeviceID deviceId, Listener<DeviceWakeupResponse> successListener,
            ErrorListener errorListener) {
        if (deviceId != null) {
            DeviceManager.getInstance(mContext)
                    .wakeupDevice(deviceId, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * upload device event
     *
     * @param deviceToken  Contains the device token.
     * @param uploadDeviceEvent  Contains the device upload data details.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void uploadDeviceEvent(String deviceToken, UploadDeviceEvent uploadDeviceEvent,
            Listener<UploadDeviceEventStatus> successListener, ErrorListener errorListener) {
        // The token is checked before the event, so a call with both arguments null reports the
        // token.
        if (deviceToken != null) {
            if (uploadDeviceEvent != null) {
                DeviceManager.getInstance(mContext)
                        .uploadDeviceEvent(deviceToken, uploadDeviceEvent, successListener, errorListener);
            } else {
                throw new IllegalArgumentException("Invalid uploadDeviceEvent parameter");
            }
        } else {
            throw new IllegalArgumentException("Invalid deviceToken parameter");
        }
    }

    /**
     * get device auth token
     *
     * @param deviceId  Contains the device Id
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceAuthToken(DeviceID deviceId, Listener<DeviceTokenResponse> successListener,
            ErrorListener errorListener) {
        if (deviceId != null) {
            DeviceManager.getInstance(mContext)
                    .getDeviceAuthToken(deviceId, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceID parameter");
        }
    }

    /**
     * update device settings
     *
     * @param deviceToken  Contains the device token.
     * @param settings  Contains the device settings to be updated
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void updateDeviceSetting(String deviceToken, HashMap<String, String> settings,
            Listener<String> successListener, ErrorListener errorListener) {
        // Only the token is checked. The settings map is handed on as given, whether null, empty
        // or full.
        if (deviceToken != null) {
            DeviceManager.getInstance(mContext)
                    .updateDeviceSettings(deviceToken, settings, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceToken parameter");
        }
    }

    /**
     * get device settings
     *
     * @param deviceToken  Contains the device token.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceSetting(String deviceToken, Listener<String> successListener,
            ErrorListener errorListener) {
        // Only the token is checked, in the same way as in updateDeviceSetting. An empty string is
        // not null and is still sent.
        if (deviceToken != null) {
            DeviceManager.getInstance(mContext)
                    .getDeviceSettings(deviceToken, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deviceToken parameter");
        }
    }

    /**
     * get device status; nothing is requested when the auth token is missing
     *
     * @param deviceStatus contains deviceid and auth token
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceStatus(DeviceStatus deviceStatus,
            Listener<StatusDetails> successListener, ErrorListener errorListener) {
        if (deviceStatus != null) {
            // When the auth token is null, the method returns without sending a request and
            // without calling either listener, so a caller waiting on a listener gets no answer.
            // An empty token is not null and is still sent.
            if (deviceStatus.getAuthToken() != null) {
                DeviceManager.getInstance(mContext)
                        .deviceStatus(deviceStatus, successListener, errorListener);
            }
        } else {
            throw new IllegalArgumentException("Invalid deviceStatus parameter");
        }
    }

    /**
     * get device model details
     *
     * @param deviceModel deviceModel contains mac address and auth token
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceModelDetail(DeviceModel deviceModel,
                                     Listener<DeviceModelDetails> successListener, ErrorListener errorListener) {
        if (deviceModel != null) {
            DeviceManager.getInstance(mContext).getDeviceModelDetail(deviceModel, successListener, errorListener);

        } else {
            // This message is worded differently from the other methods' messages. Callers should
            // rely on the exception type rather than the text.
            throw new IllegalArgumentException("deviceModel should not be null");
        }
    }

    /**
     * update device attribute
     *
     * @param deviceAttribute  Contains the attribute values to update.
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void updateDeviceAttribute(DeviceAttribute deviceAttribute,
                                               Listener<DeviceAttributeDetails> successListener, ErrorListener errorListener) {
        if (deviceAttribute != null) {
            DeviceManager.getInstance(mContext).updateDeviceAttribute(deviceAttribute, successListener, errorListener);
        } else {
            // As in getDeviceModelDetail, the message wording differs from the "Invalid ..."
            // pattern used elsewhere.
            throw new IllegalArgumentException("deviceAttribute should not be null");
        }
    }

    /**
     * get device attribute
     *
     * @param deviceId device whose attributes are fetched
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceAttribute(DeviceID deviceId,
                                        Listener<GetDeviceAttributeDetails> successListener, ErrorListener errorListener) {
        if (deviceId != null) {
            DeviceManager.getInstance(mContext).getDeviceAttribute(deviceId, successListener, errorListener);
        } else {
            // Same wording style as the two methods above, unlike the rest of the class.
            throw new IllegalArgumentException("deviceId should not be null");
        }
    }

    /**
     * Invokes an API to get device event summary.
     *
     * @param deviceEventSummary   Contains the request parameters required to get the
     *                      device event summary
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void getDeviceEventSummary(DeviceEventSummary deviceEventSummary,
            Listener<DeviceEventSummaryResponse> successListener, ErrorListener errorListener) {
        if (deviceEventSummary != null) {
            DeviceManager.getInstance(mContext)
                    .getDeviceEventSummaryRequest(deviceEventSummary, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid device event summary parameter");
        }
    }

    /**
     * Delete the device event summary.
     *
     * @param deleteEventSummary   Contains the request parameters required to delete the
     *                      device event summary
     * @param successListener  Listener for a successful response.
     * @param errorListener    Listener for a error response.
     */
    public void deleteDeviceEventSummary(DeleteEventSummary deleteEventSummary,
            Listener<DeleteEventSummaryDetails> successListener, ErrorListener errorListener) {
        if (deleteEventSummary != null) {
            DeviceManager.getInstance(mContext)
                    .deleteDeviceEventSummaryRequest(deleteEventSummary, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid deleteEvent summary parameter");
        }
    }

    /**
     * API call to get media list
     * 
     * @param mediaRequest MediaRequest object which holds the request data
     * @param successListener Response object for success
     * @param errorListener Response object for failure
     */
    public void getMediaList(MediaRequest mediaRequest,
            Listener<MediaResponse> successListener, ErrorListener errorListener) {
        if (mediaRequest != null) {
            DeviceManager.getInstance(mContext)
                    .getMediaList(mediaRequest, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid media request parameter");
        }
    }

    /**
     * API call to get media thumbnail
     * 
     * @param downloadRequest DownloadRequest object which holds the request data
     * @param successListener Response object for success
     * @param errorListener Response object for failure
     */
    public void getMediaThumbnail(DownloadRequest downloadRequest,
            Listener<DownloadResponse> successListener, ErrorListener errorListener) {
        // The message is the same as in getMediaList, so the text alone does not tell which call
        // rejected its argument.
        if (downloadRequest != null) {
            DeviceManager.getInstance(mContext)
                    .getMediaThumbnail(downloadRequest, successListener, errorListener);
        } else {
            throw new IllegalArgumentException("Invalid media request parameter");
        }
    }
}
