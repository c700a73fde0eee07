/*
 * Adapts requests arriving through receive() into commands for one CVision camera and sends them
 * through a DeviceDirectApi built from the same profile and key. Each request is matched by name
 * against the commands DeviceCommandFactory lists for the profile. It is then checked as a getter,
 * instruction or setter and sent over the local or the remote path, depending on
 * isAvailableLocally(). Local and remote availability are each found once and cached until
 * forceLocalCheck() or forceRemoteCheck() resets them. The class also joins the phone to the
 * camera's open access point and builds the URL-encoded setup string sent during Wi-Fi setup.
 */
package com.jalbebex.devcomm.impl.cvision;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Pair;

import base.hubble.database.DeviceProfile;

import com.google.common.util.concurrent.SettableFuture;
import com.jalbebex.devcomm.DeviceCommand;
import com.jalbebex.devcomm.DeviceCommandFactory;
import com.jalbebex.devcomm.models.ConnectToWifiRequest;
import com.jalbebex.devcomm.models.Constants;
import com.jalbebex.devcomm.models.IDeviceCommunicator;
import com.jalbebex.devcomm.models.IIpDevice.DeviceRequest;
import com.jalbebex.devcomm.models.IIpDevice.DeviceRequestForStatus;
import com.jalbebex.devcomm.models.IIpDevice.SetupDeviceRequest;
import com.jalbebex.devcomm.models.WifiDeviceProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceCommunicatorImpl_CVision extends IDeviceCommunicator {
    /**
     * Used together with apiKey to build api in the two-argument constructor; the no-argument
     * constructor leaves both fields and api null, so receive() relies on the other constructor
     * having been used.
     */
    DeviceProfile deviceProfile;
    String apiKey;
    /**
     * Null means not yet checked; isAvailableLocally() fills it on first use and forceLocalCheck()
     * clears it.
     */
    private Boolean mIsLocal = null;
    /**
     * One-shot flag that the next isAvailableRemotely() call consumes and resets.
     */
    private boolean forceRemoteCheck = false;
    /**
     * Null until the first remote check, then reused by later calls.
     */
    private Boolean mIsRemote = null;
    private AtomicBoolean checkingLocalAvailability = new AtomicBoolean();
    private SettableFuture<Boolean> localAvailabilityFuture = promise();

    public DeviceDirectApi api;

    public DeviceCommunicatorImpl_CVision() {
    }

    public DeviceCommunicatorImpl_CVision(DeviceProfile deviceProfile, String apiKey) {
        this.deviceProfile = deviceProfile;
        this.apiKey = apiKey;
        this.api = new DeviceDirectApi(this.deviceProfile, this.apiKey);
    }

    /**
     * Stores the answer directly, so isAvailableLocally() returns it without probing until
     * forceLocalCheck() is called.
     */
    public void setIsAvailableLocally(boolean isLocal) {
        this.mIsLocal = Boolean.valueOf(isLocal);
    }

    /**
     * The first call, or the first after forceLocalCheck(), may send get_mac_address to the
     * device; later calls reuse the cached value, so receive() dispatches add no extra round trip.
     */
    public boolean isAvailableLocally() {
        if (this.mIsLocal == null) {
            this.mIsLocal = Boolean.valueOf(isDeviceAvailableLocally());
        }
        return this.mIsLocal.booleanValue();
    }

    public boolean isAvailableRemotely() {
        // A pending forced check probes the device with get_mac_address over the non-local path
        // and overwrites the cache, instead of trusting the profile's own flag.
        if (this.forceRemoteCheck) {
            this.forceRemoteCheck = false;
            this.mIsRemote = Boolean.valueOf(isDeviceAvailable(false));
        }
        // Without a forced check, the first answer comes from the profile's isAvailable() rather
        // than from the device.
        if (this.mIsRemote == null) {
            this.mIsRemote = Boolean.valueOf(isDeviceAvailableRemotely());
        }
        return this.mIsRemote.booleanValue();
    }

    public void forceLocalCheck() {
        this.mIsLocal = null;
    }

    /**
     * Makes the next isAvailableRemotely() call probe the device over the non-local path.
     */
    public void forceRemoteCheck() {
        this.forceRemoteCheck = true;
    }

    /**
     * Dispatches by message type and returns the updated profile, the setup reply, a parsed Pair,
     * an int status, or null for unknown message types and rejected commands.
     */
    public Object receive(Object message) {
        if (message instanceof ConnectToWifiRequest) {
            // Stores the gateway address of the camera's network as the device's local IP.
            this.deviceProfile.getDeviceLocation().localIP = connectToWifi((ConnectToWifiRequest) message);
            return this.deviceProfile;
        } else if (message instanceof SetupDeviceRequest) {
            // The setup string is built from the request's access point with port 80 and fixed
            // values for the remaining fields, then sent as set_master_key.
            String setupString = buildWifiSetupString(new WifiDeviceProfile(Constants.DeviceFamily.CVISION, ((SetupDeviceRequest) message).wifiAccessPoint, true, "80", "0.0.0.0", "00000000000000000000000"));
            try {
                // send() is inherited; get() blocks this thread until its future completes, and an
                // interruption or a failed future yields null.
                return send(new DeviceRequest(((SetupDeviceRequest) message).from, "set_master_key", null, setupString)).get();
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
                return null;
            } catch (ExecutionException executionException) {
                executionException.printStackTrace();
                return null;
            }
        } else if (message instanceof DeviceRequest && !(message instanceof DeviceRequestForStatus)) {
            DeviceCommand command = null;
            // The loop does not break, so with repeated names the last match wins; no match leaves
            // command null, which every validity check rejects.
            for (DeviceCommand deviceCommand : new DeviceCommandFactory().getCommands(this.deviceProfile)) {
                if (((DeviceRequest) message).commandName.equals(deviceCommand.name)) {
                    command = deviceCommand;
                }
            }
            // Getters and instructions ignore any value or setup carried by the request.
            if (isValidGetter(command)) {
                return this.api.sendCommand(command.command, null, null, isAvailableLocally());
            }
            if (isValidInstruction(command)) {
                return this.api.sendCommand(command.command, null, null, isAvailableLocally());
            }
            DeviceRequest request = (DeviceRequest) message;
            if (isValidSetter(command, request)) {
                // The value must be a String; any other type makes this cast throw
                // ClassCastException.
                String value = (String) request.value;
                if (isAcceptableValue(command, value, request.setup)) {
                    return this.api.sendCommand(command.command, value, request.setup, isAvailableLocally());
                }
                Exception exception = new Exception("Values must be within acceptable range. Given: (${m.commandName} = ${m.value})");
                exception.printStackTrace();
                return null;
            }
            // Reached for unknown names, for non-setter types other than getter and instruction,
            // and for setters that carry neither value nor setup or carry an unaccepted value; the
            // caller only sees null.
            Exception exception2 = new Exception("database.Device does not support this command: (${m.commandName})");
            exception2.printStackTrace();
            return null;
        } else if (!(message instanceof DeviceRequestForStatus)) {
            return null;
        } else {
            // Same lookup as the branch above, but each send goes through sendCommandGetStatus, so
            // the result is a status code or -1.
            DeviceCommand command = null;
            for (DeviceCommand deviceCommand : new DeviceCommandFactory().getCommands(this.deviceProfile)) {
                if (((DeviceRequest) message).commandName.equals(deviceCommand.name)) {
                    command = deviceCommand;
                }
            }
            if (isValidGetter(command)) {
                return this.api.sendCommandGetStatus(command.command, null, null, isAvailableLocally());
            }
            if (isValidInstruction(command)) {
                return this.api.sendCommandGetStatus(command.command, null, null, isAvailableLocally());
            }
            if (isValidSetter(command, (DeviceRequestForStatus) message)) {
                DeviceRequest request = (DeviceRequest) message;
                String value = (String) request.value;
                if (isAcceptableValue(command, value, request.setup)) {
                    return this.api.sendCommandGetStatus(command.command, value, request.setup, isAvailableLocally());
                }
                Exception exception = new Exception("Values must be within acceptable range. Given: (${m.commandName} = ${m.value})");
                exception.printStackTrace();
                return null;
            }
            Exception exception2 = new Exception("database.Device does not support this command: (${m.commandName})");
            exception2.printStackTrace();
            return null;
        }
    }

    boolean isValidInstruction(DeviceCommand deviceCommand) {
        return deviceCommand != null && deviceCommand.commandType == Constants.CommandType.instruction;
    }

    /**
     * Returns false only when the command is missing or its acceptedValues excludes value, and at
     * the same time setup is null or value is non-null. A null acceptedValues list accepts
     * anything. Example: accepted ["0","1"], value "2", setup null gives false; value null with
     * setup "x" gives true.
     */
    private boolean isAcceptableValue(DeviceCommand deviceCommand, String value, String setup) {
        return (deviceCommand == null || (deviceCommand.acceptedValues != null && !deviceCommand.acceptedValues.contains(value))) && (setup == null || value != null) ? false : true;
    }

    /**
     * Requires a setter that carries at least a value or a setup string, and the same acceptance
     * rule as isAcceptableValue.
     */
    private boolean isValidSetter(DeviceCommand deviceCommand, DeviceRequest deviceRequest) {
        return deviceCommand != null && deviceCommand.commandType == Constants.CommandType.setter && ((deviceRequest.value != null || deviceRequest.setup != null) && isAcceptableValue(deviceCommand, (String) deviceRequest.value, deviceRequest.setup));
    }

    /**
     * Applies the same rules to a status request.
     */
    private boolean isValidSetter(DeviceCommand deviceCommand, DeviceRequestForStatus deviceRequestForStatus) {
        return deviceCommand != null && deviceCommand.commandType == Constants.CommandType.setter && ((deviceRequestForStatus.value != null || deviceRequestForStatus.setup != null) && isAcceptableValue(deviceCommand, (String) deviceRequestForStatus.value, deviceRequestForStatus.setup));
    }

    private boolean isValidGetter(DeviceCommand deviceCommand) {
        return deviceCommand != null && deviceCommand.commandType == Constants.CommandType.getter;
    }

    /**
     * Skips the network probe entirely when the profile says local HTTP is unsupported.
     */
    private boolean isDeviceAvailableLocally() {
        if (!this.deviceProfile.isLocalHttpCommunicationSupported()) {
            return false;
        }
        return isDeviceAvailable(true);
    }

    /**
     * Reads availability the profile already holds; no request is sent.
     */
    private boolean isDeviceAvailableRemotely() {
        return this.deviceProfile.isAvailable();
    }

    /**
     * parseResponseBody gives -1 for errors and a String for non-numeric replies. So a textual MAC
     * address counts as available, while error replies, a null value or any thrown exception count
     * as unavailable.
     */
    private boolean isDeviceAvailable(boolean isLocal) {
        new DeviceCommandFactory().getCommands(this.deviceProfile);
        try {
            Pair<String, Object> remoteMacAddr = this.api.sendCommand("get_mac_address", null, null, isLocal);
            if (remoteMacAddr.second != null && !remoteMacAddr.second.equals(Integer.valueOf(-1))) {
                return true;
            }
        } catch (Exception unused) {
        }
        return false;
    }

    /**
     * Adds an open-network entry for the camera's host SSID, finds the stored entry, switches to
     * it and returns the DHCP gateway in dotted form; any failure returns a fixed default address.
     */
    private String connectToWifi(ConnectToWifiRequest connectToWifiRequest) {
        WifiManager wifiManager = (WifiManager) connectToWifiRequest.context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // WifiConfiguration takes a text SSID wrapped in double quotes, and the same quoted form
        // is compared against the configured networks below.
        wifiConfiguration.SSID = "\"" + this.deviceProfile.getHostSSID() + "\"";
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiManager.addNetwork(wifiConfiguration);
        WifiConfiguration storedConfiguration = null;
        // With no break, if several entries share this SSID, the last one listed is used.
        for (WifiConfiguration next : wifiManager.getConfiguredNetworks()) {
            if (wifiConfiguration.SSID.equals(next.SSID)) {
                storedConfiguration = next;
            }
        }
        if (storedConfiguration == null) {
            return "192.168.193.1";
        }
        try {
            wifiManager.disconnect();
            wifiManager.enableNetwork(storedConfiguration.networkId, true);
            wifiManager.reconnect();
            int gateway = wifiManager.getDhcpInfo().gateway;
            // DhcpInfo keeps the first octet in the lowest byte; for example 0x0101A8C0 becomes
            // 192.168.1.1.
            return String.format("%d.%d.%d.%d", new Object[]{Integer.valueOf(gateway & 255), Integer.valueOf((gateway >> 8) & 255), Integer.valueOf((gateway >> 16) & 255), Integer.valueOf((gateway >> 24) & 255)});
        } catch (Exception unused) {
            return "192.168.193.1";
        }
    }

    /**
     * Maps any authentication mode other than OPEN, WEP or WPA to WPA2. It also computes
     * zero-padded lengths and returns the result URL-encoded as UTF-8, or null if that encoding is
     * unavailable.
     */
    String buildWifiSetupString(WifiDeviceProfile wifiDeviceProfile) {
        Object authMode = wifiDeviceProfile.accessPoint.auth;
        Object defaultAuthMode = Constants.AuthenticationMode.WPA2;
        if (!(authMode == Constants.AuthenticationMode.OPEN || authMode == Constants.AuthenticationMode.WEP || authMode == Constants.AuthenticationMode.WPA)) {
            authMode = defaultAuthMode;
        }
        if (!(authMode == Constants.AuthenticationMode.OPEN || authMode == Constants.AuthenticationMode.WEP || authMode == Constants.AuthenticationMode.WPA)) {
            authMode = defaultAuthMode;
        }
        // Three-digit zero-padded SSID length, so an 11-character SSID gives "011"; a null SSID or
        // key throws NullPointerException in these two lines.
        String format = String.format(new StringBuilder().append("%0").append(3).append("d").toString(), new Object[]{Integer.valueOf(wifiDeviceProfile.accessPoint.ssid.toCharArray().length)});
        // Two-digit zero-padded key length, so an 8-character key gives "08".
        String format2 = String.format(new StringBuilder().append("%0").append(2).append("d").toString(), new Object[]{Integer.valueOf(wifiDeviceProfile.accessPoint.key.length())});
        Integer valueOf = Integer.valueOf(6);
        String format3 = String.format(new StringBuilder().append("%0").append(2).append("d").toString(), new Object[]{valueOf});
        String format4 = String.format(new StringBuilder().append("%0").append(2).append("d").toString(), new Object[]{valueOf});
        format2 = "${wifiMode}${isChannelAdhoc}${authenticationMode}${keyIndex}${addressMode}${ssidLength}${wifiKeyLength}${staticIpLength}${staticIpNetmask}${staticIpGatewayLength}${port}${usernameLength}${passwordLength}${profile.accessPoint.ssid}" + "${profile.accessPoint.key}" + "${username}" + "${password}";
        try {
            // URLEncoder turns spaces into + and escapes characters such as $, { and }.
            return URLEncoder.encode(format2, "UTF-8");
        } catch (UnsupportedEncodingException unused) {
            return null;
        }
    }
}
