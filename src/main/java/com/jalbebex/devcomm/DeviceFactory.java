/*
 * Builds Device objects from DeviceProfile records, each paired with a communicator from
 * DeviceImplFactory or one reused from an earlier Device. Profile lists come from the Api
 * singleton, either live or from its cache. Models whose four-character id appears in the
 * unsupported-model string are dropped. The local-HTTP and OTA flags are set from "model:version"
 * config strings before building. sync rebuilds a device list and keeps each old communicator
 * while the device's local IP is unchanged. The actor field offers the same single-profile build
 * to message senders.
 */
package com.jalbebex.devcomm;

import android.content.Context;
import android.util.Log;

import base.hubble.Api;
import base.hubble.database.DeviceLocation;
import base.hubble.database.DeviceProfile;

import com.jalbebex.actors.Actor;
import com.jalbebex.devcomm.impl.DeviceImplFactory;
import com.jalbebex.devcomm.models.IDeviceCommunicator;
import com.jalbebex.devcomm.models.device.CreateDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceFactory {

    private static final String TAG = DeviceFactory.class.getSimpleName();
    /**
     * Answers a CreateDevice message with a freshly built Device for its profile. Any other
     * message gets null.
     */
    Actor actor = new Actor() {

        @Override
        public Object receive(Object message) {
            if (message instanceof CreateDevice) {
                CreateDevice createDeviceMessage = (CreateDevice) message;
                return DeviceFactory.this.build(createDeviceMessage.device);
            }
            return null;
        }
    };
    String apiKey;
    Context context;
    private String mDeviceModelNotSupported;
    private String localHttpNotSupported;
    private String mOtaSupported;

    /**
     * The three config strings are matched by substring. A null string turns off its check: no
     * model is filtered, local HTTP stays supported, and server OTA stays unsupported.
     */
    public DeviceFactory(String apiKey, Context context, String mDeviceModelNotSupported, String localHttpNotSupported, String mOtaSupported) {
        this.apiKey = apiKey;
        this.context = context;
        this.mDeviceModelNotSupported = mDeviceModelNotSupported;
        this.localHttpNotSupported = localHttpNotSupported;
        this.mOtaSupported = mOtaSupported;
    }

    /**
     * Leaves every field null, so build passes a null API key to DeviceImplFactory and
     * getAndCreateDevices behaves as if no config strings were set.
     */
    public DeviceFactory() {

    }

    public String getApiKey() {
        return apiKey;
    }

    public Device build(DeviceProfile profile) {
        return new Device(profile, DeviceImplFactory.create(profile, apiKey));
    }

    public Device build(DeviceProfile profile, IDeviceCommunicator communicator) {
        return new Device(profile, communicator);
    }

    /**
     * Compares local IPs ignoring case. A null IP on the new location throws NullPointerException.
     */
    private boolean isInSameLocation(DeviceLocation oldLocation, DeviceLocation newLocation) {
        return newLocation.getLocalIp().equalsIgnoreCase(oldLocation.getLocalIp());
    }

    private ArrayList<Device> getAndCreateDevices(boolean networkAllowed) {
        // Returns null when the Api gives no list, so callers can tell "nothing fetched" apart
        // from an empty list.
        List<DeviceProfile> deviceList = Api.getInstance().getDeviceProfiles(apiKey, networkAllowed);
        if (deviceList != null) {
            ArrayList<Device> devices = new ArrayList<Device>();
            for (DeviceProfile deviceProfile : deviceList) {
                // Characters at index 2 through 5 of the registration id form the model id. A
                // registration id shorter than 6 characters throws
                // StringIndexOutOfBoundsException.
                String modelId = deviceProfile.getRegistrationId().substring(2, 6);
                // Matches by substring anywhere in the config string, so "ABCD" is skipped when
                // the string is "0001,ABCD,0877".
                if (null != mDeviceModelNotSupported && mDeviceModelNotSupported.contains(modelId))
                    continue;
                // The flags must be set before build so the communicator factory sees the final
                // profile.
                deviceProfile.setLocalHttpSupported(isLocalHttpSupported(deviceProfile));
                deviceProfile.setServerOtaSupported(isServerOtaSupported(deviceProfile));

                Device createdDevice = build(deviceProfile);
                devices.add(createdDevice);
            }
            return devices;
        } else {
            return null;
        }
    }

    /**
     * Trace: a network fetch returns null, so the code retries from local data with networkAllowed
     * false. An empty list, a null retry, or a null fetch with network disallowed all end in null.
     * Callers never get an empty list.
     */
    public ArrayList<Device> getDevices(boolean isNetworkAllowed) {
        ArrayList<Device> list = getAndCreateDevices(isNetworkAllowed);

        if (list == null && isNetworkAllowed) {
            list = getAndCreateDevices(false);

            if (null != list && list.size() > 0) {
                return list;
            }
        } else if (null != list && list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * Skips the flag setup done in getAndCreateDevices. It also guards against a null Api
     * instance, which the other fetch paths do not.
     */
    private ArrayList<Device> getCacheCreateDevices() {
        if (Api.getInstance() != null) {
            List<DeviceProfile> deviceList = Api.getInstance().getCacheDeviceProfiles();
            if (deviceList != null) {
                ArrayList<Device> devices = new ArrayList<Device>();
                for (DeviceProfile deviceProfile : deviceList) {
                    String modelId = deviceProfile.getRegistrationId().substring(2, 6);

                    if (null != mDeviceModelNotSupported && mDeviceModelNotSupported.contains(modelId))
                        continue;

                    Device createdDevice = build(deviceProfile);
                    devices.add(createdDevice);
                }
                return devices;
            }
        }
        return null;
    }

    public ArrayList<Device> getCacheDevices() {
        ArrayList<Device> list = getCacheCreateDevices();

        if (null != list && list.size() > 0) {
            // Logs only the first device's live status, as a sample.
            Log.d(TAG, "Live Status :- " + list.get(0).getProfile().isLiveStatus());
            return list;
        }
        return null;
    }

    /**
     * Returns an empty list, not null, when the Api gives no profiles. existingDevices must be
     * non-null. A profile with no match there gets a new communicator.
     */
    public ArrayList<Device> sync(ArrayList<Device> existingDevices) {
        // Always fetches with networkAllowed false.
        List<DeviceProfile> deviceList = Api.getInstance().getDeviceProfiles(apiKey, false);
        ArrayList<Device> devices = new ArrayList<Device>();
        if (deviceList != null) {
            for (DeviceProfile n : deviceList) {

                if (null == n) {
                    continue;
                }

                String modelId = n.getRegistrationId().substring(2, 6);

                if (null != mDeviceModelNotSupported && mDeviceModelNotSupported.contains(modelId))
                    continue;

                Device oldDevice = null;
                for (Device device : existingDevices) {
                    // Devices are matched by an exact registration id comparison. When ids repeat,
                    // the first match wins.
                    if (device.profile.registrationId.compareTo(n.registrationId) == 0) {
                        oldDevice = device;
                        break;
                    }
                }
                if (oldDevice != null) {
                    DeviceLocation oldDeviceLocation = oldDevice.profile.deviceLocation;
                    DeviceLocation newDeviceLocation = n.getDeviceLocation();
                    // With no new location there is nothing to compare, so the old communicator is
                    // kept.
                    if (newDeviceLocation != null) {
                        if (oldDeviceLocation != null && isInSameLocation(
                                oldDeviceLocation,
                                n.deviceLocation))
                            { //same location, keep the existing communicator
                            Device createdDevice = build(n, oldDevice.communicator);
                            devices.add(createdDevice);
                        } else {
                            Log.i(TAG, "DeviceFactory: is not in same location, build new for device: " + n.registrationId + ", local ip: " + n.deviceLocation.getLocalIp());
                            Device createdDevice = build(n);
                            devices.add(createdDevice);
                        }
                    } else {
                        Device createdDevice = build(n, oldDevice.communicator);
                        devices.add(createdDevice);
                    }
                } else {
                    if (n.deviceLocation != null) {
                        Log.i(TAG, "DeviceFactory: oldDevice null, build new device communicator for device: " + n.registrationId + ", local ip: " + n.deviceLocation.getLocalIp());
                    }
                    Device createdDevice = build(n);
                    devices.add(createdDevice);
                }
            }
        }
        return devices;
    }

    // Remote config is a comma separated list of "model:minFirmwareVersion" entries
    private boolean isServerOtaSupported(DeviceProfile deviceProfile) {
        // Stays null when no entry names the model, which leads to false.
        String remoteConfigStr = null;

        if (null != mOtaSupported && mOtaSupported.contains(deviceProfile.modelId)) {
            if (mOtaSupported.contains(",")) {
                String[] remoteConfigStringArray = mOtaSupported.split(",");

                if (null != remoteConfigStringArray && remoteConfigStringArray.length > 0) {
                    for (int i = 0; i < remoteConfigStringArray.length; i++) {
                        // Picks the first comma-separated entry that contains the model id. An
                        // entry for a longer model id that contains this one can match first.
                        if (remoteConfigStringArray[i].contains(deviceProfile.modelId)) {
                            remoteConfigStr = remoteConfigStringArray[i];
                            break;
                        }
                    }
                }
            } else {
                remoteConfigStr = mOtaSupported;
            }

            if (remoteConfigStr != null && remoteConfigStr.contains(":")) {
                // Only the part after the first colon is read. For "AB12:11900" it is "11900".
                String supportedFwVersion = remoteConfigStr.split(":")[1];

                try {
                    // Dots are removed before parsing. For example, "01.19.26" becomes 11926, and
                    // 11926 >= 11900 gives true. A non-numeric version falls to the catch and
                    // returns false.
                    int nFirmwareVersion = Integer.valueOf(deviceProfile.firmwareVersion.replace(".", ""));
                    int nSupportedFWVersion = Integer.valueOf(supportedFwVersion);

                    if (nFirmwareVersion >= nSupportedFWVersion) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    Log.d(TAG, "error parsing remote config string");
                }
            }
        }
        return false;
    }

    // Same config format as above; listed models from the given firmware version on lack local HTTP
    private boolean isLocalHttpSupported(DeviceProfile deviceProfile) {
        String remoteConfigStr = null;

        if (null != localHttpNotSupported && localHttpNotSupported.contains(deviceProfile.modelId)) {
            if (localHttpNotSupported.contains(",")) {
                String[] remoteConfigStringArray = localHttpNotSupported.split(",");

                if (null != remoteConfigStringArray && remoteConfigStringArray.length > 0) {
                    for (int i = 0; i < remoteConfigStringArray.length; i++) {
                        if (remoteConfigStringArray[i].contains(deviceProfile.modelId)) {
                            remoteConfigStr = remoteConfigStringArray[i];
                            break;
                        }
                    }
                }
            } else {
                remoteConfigStr = localHttpNotSupported;
            }

            if (remoteConfigStr != null && remoteConfigStr.contains(":")) {
                String supportedFwVersion = remoteConfigStr.split(":")[1];

                try {
                    int nFirmwareVersion = Integer.valueOf(deviceProfile.firmwareVersion.replace(".", ""));
                    int nSupportedFWVersion = Integer.valueOf(supportedFwVersion);

                    if (nFirmwareVersion >= nSupportedFWVersion) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    Log.d(TAG, "error parsing remote config string");
                }
            }
        }
        return true;
    }
}
