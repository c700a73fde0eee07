/*
 * Sets up and tears down peer-to-peer streaming sessions with cameras, and supplies the helpers
 * around them. A session starts with initP2pClient, which retries the stun client setup. Then
 * openP2pSession or openP2pCombineSession gives the client a fresh stream name and sends a
 * get_session_key command to the camera, copying the parsed reply into the P2pClient. That command
 * goes locally over HTTP or the LocalService hook, or through the cloud as a device command, or as
 * a published command when the mqtt_p2p_enable preference is on. closeP2pSession sends the
 * matching close command along a route picked by the client's channel type. Other helpers query
 * and upload the NAT type, test whether camera and phone share a subnet, start and stop
 * P2pService, and build tracking action strings; state shared across calls lives in the passed
 * P2pClient, the static LocalService hook and the HTTP timeout set through PublicDefines.
 */
package com.jalbebex.framework.service.p2p;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import base.hubble.PublicDefineGlob;
import base.hubble.command.PublishCommandRequestBody;
import base.hubble.command.RemoteCommandRequest;
import base.hubble.meapi.Device;
import base.hubble.meapi.P2p;
import base.hubble.meapi.PublicDefines;
import base.hubble.meapi.device.SendCommandResponse;
import base.hubble.meapi.p2p.GetNatTypeResponse;
import base.hubble.meapi.p2p.GetNatTypeResponseData;
import base.hubble.meapi.p2p.UpdateNatTypeResponse;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.util.SDKSharedPreferenceHelper;
import com.jalbebex.registration.tasks.comm.HTTPRequestSendRecvTask;
import com.calrizo.jstun_android.P2pClient;
import com.jalbebex.helpers.AsyncPackage;
import com.calrizo.jstun_android.RmcChannel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Holds only static members; the one piece of mutable shared state is the public LocalService
 * hook.
 */
public class P2pUtils {
    private static final String TAG = "P2pUtils";

    /**
     * Compared with the "total connection=" value a camera returns in a failed open reply. When
     * the count is above this bound, the client is marked with setShouldStop(true).
     */
    public static final int MAX_TOTAL_P2P_CONNECTION = 2;

    public static final String OPEN_P2P_SESSION_CMD = "get_session_key";
    /**
     * In the open-session templates, %d takes the client's port, the first %s its ip and the last
     * %s the stream name. Local sessions fill them from the stun local endpoint and remote or
     * combine sessions from the stun public endpoint. Relay fills them with -1 and 0.0.0.0.
     */
    public static final String OPEN_P2P_LOCAL = "get_session_key&mode=local&port1=%d&ip=%s&streamname=%s";
    public static final String OPEN_P2P_COMBINE = "get_session_key&mode=combine&port1=%d&ip=%s&streamname=%s";
    public static final String OPEN_P2P_REMOTE = "get_session_key&mode=remote&port1=%d&ip=%s&streamname=%s";
    public static final String OPEN_P2P_RELAY = "get_session_key&mode=relay&port1=%d&ip=%s&streamname=%s";

    public static final String CLOSE_P2P_SESSION_CMD = "close_p2p_rtsp_stun";
    /**
     * Used both for the local HTTP close and for the cloud device command close. The only value
     * filled in is the stream name created by generateStreamName.
     */
    public static final String CLOSE_P2P_CMD = "close_p2p_rtsp_stun&streamname=%s";
    public static final String CLOSE_P2P_RELAY_CMD = "https://relay.streaming-service.example/stream/end.json?app_ip=%s&app_port=%d";

    /**
     * Filled in by buildP2pChannelModeGetCmd and buildP2pChannelModeSetCmd with the client's
     * current stream name and, for the setter, the numeric mode.
     */
    public static final String GET_P2P_CHANNEL_MODE_CMD = "p2p_ses_mode_get&streamname=%s";
    public static final String SET_P2P_CHANNEL_MODE_PREFIX = "p2p_ses_mode_set";
    public static final String SET_P2P_CHANNEL_MODE_CMD = "p2p_ses_mode_set&value=%d&streamname=%s";

    /**
     * Failure reasons handed to P2pClient.trackingP2pEvent through trackingP2pStreamingEvent.
     * updateP2pError picks among them from the negative code a camera puts in its reply.
     */
    public static final String GA_EVENT_NO_PS_INFO = "No PS Info";
    public static final String GA_EVENT_TOO_FEW_KEY_FRAMES = "Too few key frames";

    public static final String GA_EVENT_SOCKET_FAIL = "Unable to create external socket";
    public static final String GA_EVENT_REMOTE_SOCKET_FAIL = "Remote socket failed";
    public static final String GA_EVENT_SAME_PUBLIC_IP = "Same public ip";
    public static final String GA_EVENT_FULL_SESSION = "Full session";
    public static final String GA_EVENT_STREAMING_TIMEOUT = "Streaming timeout";
    public static final String GA_EVENT_START_STREAMING_FAIL = "Start streaming failed";
    public static final String GA_EVENT_STUN_FAIL = "Communicate with camera failed";
    public static final String GA_EVENT_RECEIVE_DATA_TIMEOUT = "Receive data timeout";
    public static final String GA_EVENT_UNKNOWN_ERROR = "Unknown error";

    /**
     * Values for the stream mode field of a published open command; the string-command paths carry
     * the same word inside the template instead.
     */
    public static final String OPEN_P2P_SESSION_MODE_LOCAL = "local";
    public static final String OPEN_P2P_SESSION_MODE_REMOTE = "remote";
    public static final String OPEN_P2P_SESSION_MODE_COMBINE = "combine";
    public static final String OPEN_P2P_SESSION_MODE_RELAY = "relay";

    /**
     * Appended as ":9090" to the camera ip for local open and close commands, but only when
     * isOrbitModel matches characters 2 to 5 of the registration id.
     */
    private static final String P2P_COMMAND_PORT = "9090";

    /**
     * Four-character model codes that isOrbitModel compares case-insensitively against a slice of
     * the registration id.
     */
    private static final String ORBIT_MODEL = "0080";
    private static final String ORBIT_MODEL_SDK2_5 = "0180";

    public static final String HTTP_CMD_PART = "/?action=command&command=";

    public static final String CATEGORY_UNO_CORE_STREAMING = "UNOStreaming";

    /**
     * Optional hook set from outside. When it is null, local open commands go over plain HTTP and
     * isCameraInSameNetwork returns false for every device.
     */
    public static ILocalService LocalService;

    /**
     * Contract for the LocalService hook. sendLocalCommand returns the camera's reply body, or
     * null to make sendOpenP2pLocalSession fall back to HTTP.
     */
    public static interface ILocalService {
        boolean isInLocal(P2pDevice device);
        String sendLocalCommand(String addr, String cmd);
    }

    /**
     * Turns each pair of hex digits into one char, so "4142" yields "AB". A trailing odd digit is
     * ignored because the loop needs two chars left, and a null input returns the empty string.
     */
    public static String hexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        char decodedChar = '0';
        if (hex != null) {
            for (int i = 0; i < hex.length() - 1; i += 2) {

                //grab the hex in pairs
                String output = hex.substring(i, (i + 2));
                //convert hex to decimal
                try {
                    decodedChar = (char) Integer.parseInt(output, 16);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Appended even when the pair failed to parse. In that case decodedChar still
                // holds the previous pair's char, or the initial '0' for the first pair, so the
                // output length is always half the input length rounded down.
                temp.append(decodedChar);
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * WifiInfo packs the IPv4 address with the first octet in the lowest byte, so the masks read
     * from low to high. For example, the int 0x04030201 formats as 1.2.3.4.
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        return String.format(
                "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
    }

    /**
     * Returns the connection's MAC with colons removed and in upper case. It returns null when the
     * Wi-Fi manager or the connection info is missing, and passes a null address through
     * unchanged.
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {

                String macAddress = wifiInfo.getMacAddress();
                if (macAddress != null) {
                    macAddress = PublicDefineGlob.strip_colon_from_mac(macAddress);
                    macAddress = macAddress.toUpperCase(Locale.ENGLISH);
                }
                return macAddress;
            }

        }
        return null;
    }

    /**
     * Builds the MAC straight from the wlan0 network interface rather than from WifiManager. The
     * result is used as the prefix of every stream name.
     */
    public static String getWifiMacAddressFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (all != null && all.size() > 0) {
                for (NetworkInterface nif : all) {
                    // Every interface other than wlan0 is skipped; the first wlan0 found decides
                    // the result, including its missing-address case.
                    if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "000000000000";
                    }

                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints each byte as two unsigned upper-case hex digits, so a
                        // six-byte address gives twelve characters and a byte of -1 prints as FF.
                        mac.append(String.format("%02X", b));
                    }

                    return mac.toString();
                }
            }
        } catch (Exception ex) {
        }
        // Also reached when no wlan0 interface exists or enumeration throws. Callers then get the
        // same twelve-zero string as for a missing hardware address.
        return "000000000000";
    }

    /**
     * Creates a mode-1 client through initP2pClient and sets its channel type to 1, the remote
     * type. The returned client may still hold an invalid stun client if initialization timed out.
     */
    public static P2pClient initCombineP2pClients() {
        P2pClient p2pClient = null;
        p2pClient = initP2pClient(1);
        if (p2pClient != null) {
            p2pClient.setRmcChannelType(1);
        }

        return p2pClient;
    }

    /**
     * Creates a P2pClient in the given p2p mode and keeps calling initStunClient until the stun
     * client reports valid, 10 s pass, or the thread is interrupted.
     */
    public static P2pClient initP2pClient(int mode) {
        P2pClient p2pClient = new P2pClient(null);
        p2pClient.setP2pMode(mode);

        long initTimeout = 10 * 1000;

        // Mode 0 is local; every other mode initializes the stun client for remote use
        int initP2pMode = 1;
        if (mode == 0) {
            initP2pMode = 0;
        }

        long current = System.currentTimeMillis();
        // Each failed attempt destroys the half-built stun client before sleeping 3 s, so the next
        // initStunClient starts fresh. When init returns quickly, attempts begin at about 0, 3, 6
        // and 9 s before the 10 s window closes.
        while (System.currentTimeMillis() < current + initTimeout) {
            p2pClient.initStunClient(initP2pMode);
            boolean isStunClientValid = p2pClient.isStunClientValid();
            if (isStunClientValid) {
                break;
            } else {
                Log.d(TAG, "P2PUtils init stun client failed, retry");
                p2pClient.destroyStunClient();
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag so the caller can still see it, and stops
                    // retrying at once.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        // Returned whether or not the stun client became valid; callers must check
        // isStunClientValid or isValid before opening a session.
        return p2pClient;
    }

    /**
     * Null-safe wrapper around P2pClient.destroy.
     */
    public static void cleanupP2pClients(P2pClient p2pClient) {
        if (p2pClient != null) {
            p2pClient.destroy();
        }
    }

    /**
     * Sends a close command only when a session looks open. Channel type 0 gets a blocking local
     * HTTP close to the camera ip, and channel type 1 gets a remote close through
     * sendCloseRemoteSessionCmd with the given apiKey.
     */
    public static void closeP2pSession(P2pClient p2pClient, String apiKey) {
        Log.d(TAG, "Destroying p2p session...");
        getWifiMacAddressFromHardware();

        if (p2pClient != null) {
            Log.d(TAG, String.format("Destroy p2p session, isRunning? %d", p2pClient != null && p2pClient.getStunClient().isRunning() ? 1 : 0));
            // Requires a running stun client and at least one endpoint learned from an open reply.
            // Empty strings and -1 are the unset values for the ips and ports.
            if (p2pClient != null && p2pClient.getStunClient().isRunning()
                    && (!TextUtils.isEmpty(p2pClient.getDestIp()) || p2pClient.getDestPort() != -1 || !TextUtils.isEmpty(p2pClient.getServerIp()) || p2pClient.getServerPort() != -1)
            ) {
                // Channel type 0 is local, 1 is remote
                if (p2pClient.getRmcChannel().getRmcChannelType() == 0) {
                    String extension = "";
                    // The registration id must be at least six characters long, since characters 2
                    // to 5 are taken as the model code.
                    if (p2pClient.getRegistrationId() != null && isOrbitModel(p2pClient.getRegistrationId().substring(2, 6))) {
                        extension = ":" + P2P_COMMAND_PORT;
                    }
                    // Blocks until the camera answers or the HTTP request times out.
                    sendCloseLocalSessionCmd(p2pClient.getDestIp()+ extension, p2pClient.getStreamName());
                } else if (p2pClient.getRmcChannel().getRmcChannelType() == 1) {
                    sendCloseRemoteSessionCmd(apiKey, p2pClient.getRegistrationId(), p2pClient.getStreamName());
                } else {
                    p2pClient.getRmcChannel().getRmcChannelType();
                }
            }

        }
        Log.d(TAG, "Destroying p2p session...DONE");
    }

    /**
     * Runs the same checks as closeP2pSession, but the local close runs on a new thread so the
     * call returns at once. It takes no apiKey and sends nothing for channel type 1.
     */
    public static void closeP2pSessionAsync(final P2pClient p2pClient) {
        Log.d(TAG, "Destroying p2p session async... " + (p2pClient != null ? p2pClient.getMac() : null));
        getWifiMacAddressFromHardware();

        if (p2pClient != null) {
            Log.d(TAG, String.format("Destroy p2p session async, isRunning? %d", p2pClient != null && p2pClient.getStunClient().isRunning() ? 1 : 0));
            if (p2pClient != null && p2pClient.getStunClient().isRunning()
                    && (
                        !TextUtils.isEmpty(p2pClient.getDestIp())
                        || p2pClient.getDestPort() != -1
                        || !TextUtils.isEmpty(p2pClient.getServerIp()) || p2pClient.getServerPort() != -1
                        )
                    ) {
                if (p2pClient.getRmcChannel().getRmcChannelType() == 0) {
                    String extension = "";
                    if (p2pClient.getRegistrationId() != null && isOrbitModel(p2pClient.getRegistrationId().substring(2, 6))) {
                        extension = ":" + P2P_COMMAND_PORT;
                    }
                    sendCloseLocalSessionCmdAsync(p2pClient.getDestIp()+ extension, p2pClient.getStreamName());
                } else if (p2pClient.getRmcChannel().getRmcChannelType() != 1) {
                    // remote sessions get no close command here
                    p2pClient.getRmcChannel().getRmcChannelType();
                }
            }

        }
        Log.d(TAG, "Destroying p2p session async...DONE");
    }

    /**
     * Returns null unless numBytesRead is positive; otherwise it returns the result of
     * initP2pClient in the given mode.
     */
    public static P2pClient initP2pCLients(int numBytesRead, int mode) {
        P2pClient p2pClient = null;
        if (numBytesRead > 0) {
            p2pClient = new P2pClient(null);
            try {
                // If initP2pClient throws, the assignment never happens and the placeholder client
                // built just above is returned instead. That placeholder has had no stun setup.
                p2pClient = initP2pClient(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return p2pClient;
    }

    /**
     * Prefixes the manufacturer only when the model does not already start with it. For example,
     * manufacturer "maker" with model "maker X1" gives "Maker X1", and model "Z9" gives
     * "Maker_Z9".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + "_" + model;
        }
    }


    /**
     * Upper-cases only the first character and leaves the rest unchanged. Null or empty input
     * returns "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns "invalid" when context is null or the package lookup fails; otherwise it returns the
     * installed versionName.
     */
    public static String getAppVersion(Context context) {
        String versionName = "invalid";

        if (context != null) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return versionName;
    }

    /**
     * Asks the server for the NAT type of the current mobile operator. It returns null when
     * context is null or the request fails with an IO error.
     */
    public static GetNatTypeResponse requestNatType(Context context) {
        GetNatTypeResponse response = null;

        if (context != null) {
            String operatorNumber = null;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // The numeric operator code is the only value sent to the server. The operator
                // name and SIM details go only to the log.
                operatorNumber = telephonyManager.getNetworkOperator();
                String operatorName = telephonyManager.getNetworkOperatorName().replace(" ", "_");
                Log.d(TAG, String.format("networkOperator %s, networkOperatorName %s, simOperator %s, simOperatorName %s",
                        operatorNumber, operatorName, telephonyManager.getSimOperator(), telephonyManager.getSimOperatorName()));
            }

            try {
                int httpTimeout = 10 * 1000;
                // The timeout is stored through a static setter on PublicDefines and is not
                // restored after the request.
                PublicDefines.setHttpTimeout(httpTimeout);

                response = P2p.getNatType(operatorNumber);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return response;
    }

    /**
     * Maps the server's NAT type string to 0 for symmetric, 1 for non-symmetric and -1 for
     * unknown. Any failure in requestNatType, a non-200 status or missing data yields -1.
     */
    public static int getNatType(Context context) {
        String tempNatType = null;

        GetNatTypeResponse response = requestNatType(context);
        if (response != null) {
            if (response.getStatus() == 200) {
                GetNatTypeResponseData data = response.getData();
                if (data != null) {
                    tempNatType = data.getNat_type();
                    Log.d(TAG, "Query NAT type result: " + tempNatType);
                } else {
                    Log.d(TAG, "Query NAT type data NULL");
                }
            } else {
                Log.d(TAG, "Query NAT type res: " + response.getStatus() + ", msg: " + response.getMessage());
            }
        } else {
            Log.d(TAG, "Query NAT type response is NULL");
        }

        // 0: symmetric, 1: non-symmetric, -1: unknown
        if (tempNatType != null) {
            // The string is lower-cased first, so "Symmetric" and "SYMMETRIC" both match. Codes
            // "4" to "8" also count as symmetric. Any other non-null value, such as "2" or "full
            // cone", returns 1.
            tempNatType = tempNatType.toLowerCase(Locale.ENGLISH);
            if (tempNatType.contains("symmetric")) {
                return 0;
            } else if (tempNatType.equalsIgnoreCase("4")
                    || tempNatType.equalsIgnoreCase("5")
                    || tempNatType.equalsIgnoreCase("6")
                    || tempNatType.equalsIgnoreCase("7")
                    || tempNatType.equalsIgnoreCase("8") ) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return -1;
        }

    }

    /**
     * Makes its own getNatType request rather than reusing one from getNatType. It returns the
     * server's need_send_nat_info flag, or false on any failure.
     */
    public static boolean shouldUpdateNatType(Context context) {
        boolean isSend = false;

        GetNatTypeResponse response = requestNatType(context);
        if (response != null) {
            if (response.getStatus() == 200) {
                GetNatTypeResponseData data = response.getData();
                if (data != null) {
                    isSend = data.isNeed_send_nat_info();
                    Log.d(TAG, "Query send NAT succeeded, should send nat info? "+isSend);
                } else {
                    Log.d(TAG, "Query send NAT data NULL");
                }
            } else {
                Log.d(TAG, "Query send NAT failed, res: " + response.getStatus() + ", msg: " + response.getMessage());
            }
        } else {
            Log.d(TAG, "Query send NAT response NULL");
        }

        return isSend;
    }

    /**
     * Sends the NAT report once and only logs the outcome. IO errors are printed and swallowed, so
     * the caller cannot tell success from failure.
     */
    public static void uploadNatType(String operatorCode, String operatorName, String natType, String apiKey, String deviceName, String appVersion) {
        UpdateNatTypeResponse response = null;
        try {
            response = P2p.updateNatType(operatorCode, operatorName, natType, apiKey, deviceName, appVersion);
            if (response != null) {
                if (response.getStatus() == 200) {
                    Log.d(TAG, "Update NAT type succeeded");
                } else {
                    Log.d(TAG, "Update NAT type failed, status: "+response.getStatus());
                }
            } else {
                Log.d(TAG, "Update NAT type return null");
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the running services for P2pService belonging to this app's package. Both the class
     * name and the package must match, so a same-named service in another package is ignored.
     */
    public static boolean isP2pServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.jalbebex.framework.service.p2p.P2pService".equals(service.service.getClassName()) && context.getPackageName().equals(service.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a session for the client's p2p mode and fills the client with the camera's reply. It
     * returns true only when the reply code is 200 and a camera ip or relay server ip was parsed.
     */
    public static boolean openP2pSession(P2pClient p2pClient, String apiKey) {
        getWifiMacAddressFromHardware();
        boolean isInitSession = false;

        if (p2pClient != null) {

            // Cleared before every attempt so that a value from an earlier reply cannot leak into
            // this one; it is set again below only when the new reply carries sip= or sp=.
            p2pClient.setHasPsInfoInResponse(false);

            // A fresh stream name is generated per open, so this session's later close and mode
            // commands refer to it and not to an older session.
            generateStreamName(p2pClient);

            // p2p mode 0 is local, 2 is relay, anything else is remote
            String openSessionCmd = null;
            String openSessionRes = null;
            if (p2pClient.getP2pMode() == 0) {
                openSessionCmd = String.format(Locale.US, OPEN_P2P_LOCAL, p2pClient.getStunClient().getLocal_port(), p2pClient.getStunClient().getLocal_ip(),
                        p2pClient.getStreamName());
                Log.d(TAG, "Opening p2p local cmd: " + openSessionCmd + ", for camera: " + p2pClient.getRegistrationId());

                String extension = "";
                if (p2pClient.getRegistrationId() != null && isOrbitModel(p2pClient.getRegistrationId().substring(2, 6))) {
                    extension = ":" + P2P_COMMAND_PORT;
                }

                // Only the reply text is used; the status in the pair is always 200 and is not
                // checked.
                Pair<Integer, String> localOpenSessionRes = sendOpenP2pLocalSession(p2pClient.getDestIp() + extension, openSessionCmd);
                if (localOpenSessionRes != null) {
                    openSessionRes = localOpenSessionRes.second;
                }

            } else if (p2pClient.getP2pMode() == 2) {
                if (!SDKSharedPreferenceHelper.getInstance().getBoolean("mqtt_p2p_enable", false)) {
                    openSessionCmd = String.format(Locale.US, "action=command&command=" + OPEN_P2P_RELAY, -1, "0.0.0.0", p2pClient.getStreamName());
                    Log.d(TAG, "Opening p2p relay cmd: " + openSessionCmd + ", for camera: " + p2pClient.getRegistrationId());
                    openSessionRes = sendOpenP2pRemoteSession(apiKey, p2pClient.getRegistrationId(), openSessionCmd);
                } else{
                    PublishCommandRequestBody.Builder publishCommandRequestBodyBuilder = new PublishCommandRequestBody.Builder();
                    publishCommandRequestBodyBuilder.setCommand(P2pUtils.OPEN_P2P_SESSION_CMD)
                            .setClientNatIp("0.0.0.0")
                            .setClientNatPort("-1")
                            .setStreamMode(OPEN_P2P_SESSION_MODE_RELAY)
                            .setStreamId(p2pClient.getStreamName());
                    PublishCommandRequestBody publishCommandRequestBody = publishCommandRequestBodyBuilder.create();

                    RemoteCommandRequest remoteCommandRequest = new RemoteCommandRequest();
                    remoteCommandRequest.setApiKey(apiKey);
                    remoteCommandRequest.setRegistrationId(p2pClient.getRegistrationId());
                    remoteCommandRequest.setPublishCommandRequestBody(publishCommandRequestBody);

                    openSessionRes = P2PCommandUtils.sendRemoteCommand(remoteCommandRequest);
                }
            } else {
                // Remote opens advertise the stun public ip and port so the camera can reach the
                // client from outside its network.
                if (!SDKSharedPreferenceHelper.getInstance().getBoolean("mqtt_p2p_enable", false)) {
                    openSessionCmd = String.format(Locale.US, "action=command&command=" + OPEN_P2P_REMOTE, p2pClient.getStunClient().getPublic_port(), p2pClient.getStunClient().getPublic_ip(),
                            p2pClient.getStreamName());
                    Log.d(TAG, "Opening p2p remote cmd: " + openSessionCmd + ", for camera: " + p2pClient.getRegistrationId());
                    openSessionRes = sendOpenP2pRemoteSession(apiKey, p2pClient.getRegistrationId(), openSessionCmd);
                }
                else{
                    // The formatted string here is only logged; the published request carries the
                    // same values in separate builder fields.
                    openSessionCmd = String.format(Locale.US, OPEN_P2P_REMOTE, p2pClient.getStunClient().getPublic_port(), p2pClient.getStunClient().getPublic_ip(),
                            p2pClient.getStreamName());
                    Log.d(TAG, "Opening p2p remote cmd: " + openSessionCmd);
                    PublishCommandRequestBody.Builder publishCommandRequestBodyBuilder = new PublishCommandRequestBody.Builder();
                    publishCommandRequestBodyBuilder.setCommand(P2pUtils.OPEN_P2P_SESSION_CMD)
                            .setClientNatIp(p2pClient.getStunClient().getPublic_ip())
                            .setClientNatPort(p2pClient.getStunClient().getPublic_port()+"")
                            .setStreamMode(OPEN_P2P_SESSION_MODE_REMOTE)
                            .setStreamId(p2pClient.getStreamName());
                    PublishCommandRequestBody publishCommandRequestBody = publishCommandRequestBodyBuilder.create();

                    RemoteCommandRequest remoteCommandRequest = new RemoteCommandRequest();
                    remoteCommandRequest.setApiKey(apiKey);
                    remoteCommandRequest.setRegistrationId(p2pClient.getRegistrationId());
                    remoteCommandRequest.setPublishCommandRequestBody(publishCommandRequestBody);
                    openSessionRes = P2PCommandUtils.sendRemoteCommand(remoteCommandRequest);
                }

            }

            Log.d(TAG, "Opening p2p res: " + openSessionRes);
            // A non-null reply means the camera answered. "NA" is treated as a failure; any other
            // reply is parsed as "error=<code>,<items>".
            if (openSessionRes != null) {
                if (openSessionRes.equalsIgnoreCase("NA")) {
                    trackingP2pStreamingEvent(p2pClient, false, GA_EVENT_UNKNOWN_ERROR);
                    Log.d(TAG, "body of p2p_rtsp_stun command result is \"NA\"");
                } else {
                    String prefix = "error=";
                    // For "error=200,ip=x&port1=5000", the start index lands just after "error="
                    // and the end index at the comma, giving the error "200" and the body
                    // "ip=x&port1=5000".
                    int errorStartPos = openSessionRes.indexOf(prefix) + prefix.length();
                    int errorEndPos = openSessionRes.indexOf(",");

                    String error = null;
                    try {
                        // With no comma, the end index is -1 and substring throws, so error stays
                        // null. The body below then becomes the whole reply because the body
                        // starts at index 0, and the attempt is treated as failed.
                        error = openSessionRes.substring(errorStartPos, errorEndPos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "error: " + error);

                    String p2pResponse = null; // key=xxx&ip=xxxx&port1=xxx&upnp=xxx&sip=xxx&sp=xxx&rn=xxx
                    try {
                        p2pResponse = openSessionRes.substring(errorEndPos + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "OPEN_P2P_SESSION response body: " + p2pResponse);

                    if (error != null && !TextUtils.isEmpty(p2pResponse) ) {

                        // Either relay key in the reply marks the client as having relay server
                        // info; updateP2pError consults this through shouldTrackNoPsInfoEvent.
                        if (p2pResponse.contains("sip=") || p2pResponse.contains("sp=")) {
                            p2pClient.setHasPsInfoInResponse(true);
                        }

                        String[] p2pResponseItems = parseP2pResponse(p2pResponse);


                        if (error.equalsIgnoreCase("200")) {
                            Log.d(TAG, "curr_p2p_client p2p mode: " + p2pClient.getStunClient().getP2pMode());

                            try {
                                // A missing key yields "". The ip setters then store "", and
                                // Integer.parseInt("") throws NumberFormatException, which is
                                // caught and leaves the port or upnp value as it was.
                                p2pClient.setDestIp(getP2pResponseValue(p2pResponseItems, "ip="));
                                try {
                                    p2pClient.setDestPort(Integer.parseInt(getP2pResponseValue(p2pResponseItems, "port1=")));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                p2pClient.setEncKey(hexToString(getP2pResponseValue(p2pResponseItems, "key=")));

                                try {
                                    p2pClient.setUpnp(Integer.parseInt(getP2pResponseValue(p2pResponseItems, "upnp=")));
                                } catch (NumberFormatException e) {
                                }

                                Log.d(TAG, "camera ip: " + p2pClient.getDestIp() + ", port: " + p2pClient.getDestPort());

                                p2pClient.setEncKey(hexToString(getP2pResponseValue(p2pResponseItems, "key=")));
                                p2pClient.setServerIp(getP2pResponseValue(p2pResponseItems, "sip="));
                                try {
                                    p2pClient.setServerPort(Integer.parseInt(getP2pResponseValue(p2pResponseItems, "sp=")));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                p2pClient.setRandomNumber(hexToString(getP2pResponseValue(p2pResponseItems, "rn=")));

                                Log.d(TAG, "server ip: " + p2pClient.getServerIp() + ", server port: " + p2pClient.getServerPort());

                            } catch (Exception e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                                Log.d(TAG, "Parse result error when create p2p connection.");
                            }

                            // Runs for every 200 reply, whether or not parsing succeeded, so the
                            // tracking event reflects the state just parsed.
                            updateP2pError(p2pClient);

                            // One usable address is enough: a direct camera ip or a relay server
                            // ip.
                            if (TextUtils.isEmpty(p2pClient.getDestIp())
                                    && TextUtils.isEmpty(p2pClient.getServerIp())
                                    ) {
                                Log.d(TAG, "Failed to get camera info");
                            } else {
                                Log.d(TAG, "Get camera info >>>>");
                                isInitSession = true;
                            }

                        } else {
                            // A failure reply may carry "total connection=N". A missing or
                            // non-numeric value leaves N at 0, so the client is only stopped when
                            // the camera reports more than two connections.
                            int totalConnection = 0;
                            try {
                                totalConnection = Integer.parseInt(getP2pResponseValue(p2pResponseItems, "total connection="));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "Open p2p session failed, error: " + error + ", totalConnection? " + totalConnection);
                            if (totalConnection > MAX_TOTAL_P2P_CONNECTION) {
                                p2pClient.setShouldStop(true);
                            }

                            trackingP2pStreamingEvent(p2pClient, false, GA_EVENT_UNKNOWN_ERROR);
                        }
                    } else {
                        trackingP2pStreamingEvent(p2pClient, false, GA_EVENT_UNKNOWN_ERROR);

                        Log.d(TAG, "Open p2p session failed, error is null");
                    }
                }
            } else {
                // No reply at all destroys the client and sets its device status to 0, which does
                // not happen for "NA" or error replies.
                p2pClient.destroy();
                p2pClient.setDeviceStatus(0);
                Log.d(TAG, "P2p session create failed, response is null");
            }

        } else {
            Log.d(TAG, "Open p2p session failed, p2p client is null");
        }

        return isInitSession;
    }

    /**
     * Chooses the tracking event after an open reply, branching on the channel type: 1 is remote,
     * 2 is the UDP proxy, and any other value is treated like the local case.
     */
    public static void updateP2pError(P2pClient p2pClient) {
        if (p2pClient != null) {
            // Channel type 1 is remote, 2 is the UDP proxy
            if (p2pClient.getRmcChannel().getRmcChannelType() == 1) {

                // Port -1 with a non-empty ip is the camera's failure form, in which the ip field
                // carries the error code.
                if (p2pClient.getDestPort() == -1 && !TextUtils.isEmpty(p2pClient.getDestIp())) {
                    // On failure the camera reports a negative error code as the first ip octet
                    String[] errors = p2pClient.getDestIp().split("\\.");
                    if (errors != null && errors.length > 0) {
                        String trackingError = GA_EVENT_UNKNOWN_ERROR;
                        String errorId = errors[0];
                        if (errorId != null) {
                            try {
                                int error = Integer.parseInt(errorId);
                                switch (error) {
                                    case -3:
                                        trackingError = GA_EVENT_FULL_SESSION;
                                        break;
                                    case -2:
                                        trackingError = GA_EVENT_SAME_PUBLIC_IP;
                                        break;
                                    case -1:
                                        trackingError = GA_EVENT_REMOTE_SOCKET_FAIL;
                                        break;
                                }
                            } catch (NumberFormatException nfe) {
                                Log.e(TAG, Log.getStackTraceString(nfe));
                            }
                            trackingP2pStreamingEvent(p2pClient, false, trackingError);
                        }
                    } else {
                        trackingP2pStreamingEvent(p2pClient, false, GA_EVENT_UNKNOWN_ERROR);
                    }

                } else if (!p2pClient.shouldTryDirectSession()) {
                    trackingP2pStreamingEvent(p2pClient, false, GA_EVENT_UNKNOWN_ERROR);
                }

                // The no-relay-info event is checked separately, so a remote failure can record
                // both events.
                if (p2pClient.shouldTrackNoPsInfoEvent()) {
                    p2pClient.trackingNoPsInfoEvent();
                }
            } else if (p2pClient.getRmcChannel().getRmcChannelType() == 2) {
                // On the proxy channel, missing relay info takes priority. Otherwise a failure is
                // recorded only when no relay session will be tried next.
                if (p2pClient.shouldTrackNoPsInfoEvent()) {
                    p2pClient.trackingNoPsInfoEvent();
                } else {
                    if (!p2pClient.shouldTryPsSession()) {
                        trackingP2pStreamingEvent(p2pClient, false, GA_EVENT_UNKNOWN_ERROR);
                    }
                }
            } else {
                // Records a failure only when no direct session will be tried next.
                if (!p2pClient.shouldTryDirectSession()) {
                    trackingP2pStreamingEvent(p2pClient, false, GA_EVENT_UNKNOWN_ERROR);
                }
            }
        }
    }

    /**
     * Fills the client's relay fields from a token body read with the key names "key", "sip", "sp"
     * and "rn", without sending any command. The destination ip and port are left untouched.
     */
    public static boolean openP2pSessionWithResponse(P2pClient p2pClient, String rrTokenBody) {
        getWifiMacAddressFromHardware();

        String encKey = Utils.getValueFromString(rrTokenBody, "key", null);

        String sessionIp = Utils.getValueFromString(rrTokenBody, "sip", null);
        String sessionPort = Utils.getValueFromString(rrTokenBody, "sp", null);

        String rn = Utils.getValueFromString(rrTokenBody, "rn", null);

        Log.i(TAG, "sip: " + sessionIp + ", sp: " + sessionPort + ", rn: " + rn);

        boolean isInitSession = false;
        if (p2pClient != null) {
            // The session key and random number arrive hex-encoded and are decoded with
            // hexToString, as in the command reply path.
            p2pClient.setEncKey(hexToString(encKey));
            p2pClient.setServerIp(sessionIp);
            try {
                p2pClient.setServerPort(Integer.parseInt(sessionPort));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            p2pClient.setRandomNumber(hexToString(rn));

            Log.d(TAG, "server ip: " + p2pClient.getServerIp() + ", server port: " + p2pClient.getServerPort());

            // Succeeds if the new relay server ip is non-empty or a camera ip was already set on
            // the client before this call.
            if (TextUtils.isEmpty(p2pClient.getDestIp())
                    && TextUtils.isEmpty(p2pClient.getServerIp())
                    ) {
                Log.d(TAG, "Failed to get camera info");
            } else {
                Log.d(TAG, "Get camera info >>>>");
                isInitSession = true;
            }

        } else {
            Log.d(TAG, "Open p2p session failed, totalConnection? " + MAX_TOTAL_P2P_CONNECTION);
        }

        return isInitSession;
    }

    /**
     * Opens a combine-mode session. Unlike openP2pSession, it requires a non-null client, records
     * no tracking events, does not call updateP2pError, and does not destroy the client when the
     * reply is null.
     */
    public static boolean openP2pCombineSession(P2pClient p2pClient, String apiKey) {
        getWifiMacAddressFromHardware();

        boolean isInitSession = false;

        generateStreamName(p2pClient);

        // get session cmd
        String openSessionCmd = null;
        String openSessionRes = null;
        if (p2pClient.getP2pMode() == 0) {
            openSessionCmd = String.format(Locale.US, OPEN_P2P_LOCAL, p2pClient.getStunClient().getLocal_port(), p2pClient.getStunClient().getLocal_ip(),
                    p2pClient.getStreamName());
            Log.d(TAG, "Opening p2p local cmd: " + openSessionCmd + ", for camera: " + p2pClient.getRegistrationId());

            String extension = "";
            if (p2pClient.getRegistrationId() != null && isOrbitModel(p2pClient.getRegistrationId().substring(2, 6))) {
                extension = ":" + P2P_COMMAND_PORT;
            }

            Pair<Integer, String> localOpenSessionRes = sendOpenP2pLocalSession(p2pClient.getDestIp() + extension, openSessionCmd);
            if (localOpenSessionRes != null) {
                openSessionRes = localOpenSessionRes.second;
            }
        } else if (p2pClient.getP2pMode() == 2) {
            if (!SDKSharedPreferenceHelper.getInstance().getBoolean("mqtt_p2p_enable", false)) {
                // For mode 2 this path sends the combine command with the stun public endpoint,
                // not the relay values used by openP2pSession.
                openSessionCmd = String.format(Locale.US, "action=command&command=" + OPEN_P2P_COMBINE, p2pClient.getStunClient().getPublic_port(), p2pClient.getStunClient().getPublic_ip(),
                        p2pClient.getStreamName());
                Log.d(TAG, "Open p2p combine cmd: " + openSessionCmd + ", for camera: " + p2pClient.getRegistrationId());
                openSessionRes = sendOpenP2pRemoteSession(apiKey, p2pClient.getRegistrationId(), openSessionCmd);
            } else{
                Log.d(TAG, "Opening p2p relay cmd: " + OPEN_P2P_RELAY + ", for camera: " + p2pClient.getRegistrationId());
                PublishCommandRequestBody.Builder publishCommandRequestBodyBuilder = new PublishCommandRequestBody.Builder();
                publishCommandRequestBodyBuilder.setCommand(P2pUtils.OPEN_P2P_SESSION_CMD)
                        .setClientNatIp(p2pClient.getStunClient().getPublic_ip())
                        .setClientNatPort(p2pClient.getStunClient().getPublic_port()+"")
                        .setStreamMode(OPEN_P2P_SESSION_MODE_COMBINE)
                        .setStreamId(p2pClient.getStreamName());
                PublishCommandRequestBody publishCommandRequestBody = publishCommandRequestBodyBuilder.create();

                RemoteCommandRequest remoteCommandRequest = new RemoteCommandRequest();
                remoteCommandRequest.setApiKey(apiKey);
                remoteCommandRequest.setRegistrationId(p2pClient.getRegistrationId());
                remoteCommandRequest.setPublishCommandRequestBody(publishCommandRequestBody);
                openSessionRes = P2PCommandUtils.sendRemoteCommand(remoteCommandRequest);
            }
        } else {
            if (!SDKSharedPreferenceHelper.getInstance().getBoolean("mqtt_p2p_enable", false)) {
                openSessionCmd = String.format(Locale.US, "action=command&command=" + OPEN_P2P_COMBINE, p2pClient.getStunClient().getPublic_port(), p2pClient.getStunClient().getPublic_ip(),
                        p2pClient.getStreamName());
                Log.d(TAG, "Open p2p combine cmd: " + openSessionCmd + ", for camera: " + p2pClient.getRegistrationId());
                openSessionRes = sendOpenP2pRemoteSession(apiKey, p2pClient.getRegistrationId(), openSessionCmd);
            } else{
                openSessionCmd = String.format(Locale.US, OPEN_P2P_COMBINE, p2pClient.getStunClient().getPublic_port(), p2pClient.getStunClient().getPublic_ip(),
                        p2pClient.getStreamName());
                Log.d(TAG, "Opening p2p remote cmd: " + openSessionCmd + ", for camera: " + p2pClient.getRegistrationId());
                PublishCommandRequestBody.Builder publishCommandRequestBodyBuilder = new PublishCommandRequestBody.Builder();
                publishCommandRequestBodyBuilder.setCommand(P2pUtils.OPEN_P2P_SESSION_CMD)
                        .setClientNatIp(p2pClient.getStunClient().getPublic_ip())
                        .setClientNatPort(p2pClient.getStunClient().getPublic_port()+"")
                        .setStreamMode(OPEN_P2P_SESSION_MODE_COMBINE)
                        .setStreamId(p2pClient.getStreamName());
                PublishCommandRequestBody publishCommandRequestBody = publishCommandRequestBodyBuilder.create();

                RemoteCommandRequest remoteCommandRequest = new RemoteCommandRequest();
                remoteCommandRequest.setApiKey(apiKey);
                remoteCommandRequest.setRegistrationId(p2pClient.getRegistrationId());
                remoteCommandRequest.setPublishCommandRequestBody(publishCommandRequestBody);
                openSessionRes = P2PCommandUtils.sendRemoteCommand(remoteCommandRequest);
            }
        }

        // handle response
        Log.d(TAG, "Open p2p combine cmd res: " + openSessionRes);
        if (openSessionRes != null) {
            // "NA" only waits 1 s and then returns false; the method itself does not resend the
            // command.
            if (openSessionRes.equalsIgnoreCase("NA")) {
                Log.d(TAG, "body of p2p_rtsp_stun command result is \"NA\" retry after 1s. ");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                String prefix = "error=";
                int errorStartPos = openSessionRes.indexOf(prefix) + prefix.length();
                int errorEndPos = openSessionRes.indexOf(",");

                String error = null;
                try {
                    error = openSessionRes.substring(errorStartPos, errorEndPos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "error: " + error);

                String p2pResponse = null; // key=xxx&ip=xxxx&port1=xxx&sip=xxx&sp=xxx&rn=xxx
                try {
                    p2pResponse = openSessionRes.substring(errorEndPos + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "OPEN_P2P_SESSION response body: " + p2pResponse);

                if (error != null && !TextUtils.isEmpty(p2pResponse) ) {
                    String[] p2pResponseItems = parseP2pResponse(p2pResponse);

                    if (error.equalsIgnoreCase("200")) {

                        // The key is set before the guarded block, so it is stored even if a later
                        // step throws.
                        p2pClient.setEncKey(hexToString(getP2pResponseValue(p2pResponseItems, "key=")));
                        try {
                            p2pClient.setDestIp(getP2pResponseValue(p2pResponseItems, "ip="));
                            try {
                                p2pClient.setDestPort(Integer.parseInt(getP2pResponseValue(p2pResponseItems, "port1=")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            p2pClient.setServerIp(getP2pResponseValue(p2pResponseItems, "sip="));
                            try {
                                p2pClient.setServerPort(Integer.parseInt(getP2pResponseValue(p2pResponseItems, "sp=")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            p2pClient.setRandomNumber(hexToString(getP2pResponseValue(p2pResponseItems, "rn=")));

                            Log.d(TAG, "camera ip: " + p2pClient.getDestIp() + ", port: " + p2pClient.getDestPort());
                            Log.d(TAG, "relay server ip: " + p2pClient.getServerIp() + ", server port: " + p2pClient.getServerPort() + ", rn: " + p2pClient.getRandomNumber());


                            if (TextUtils.isEmpty(p2pClient.getDestIp())
                                    && TextUtils.isEmpty(p2pClient.getServerIp())
                                    ) {
                                Log.d(TAG, "Failed to get camera info");
                            } else {
                                Log.d(TAG, "Got camera info >>>>");
                                isInitSession = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "Parse result error when create p2p connection.");
                        }

                    } else {
                        // The same connection-count rule as openP2pSession applies, but no
                        // tracking event is recorded.
                        int totalConnection = 0;
                        try {
                            totalConnection = Integer.parseInt(getP2pResponseValue(p2pResponseItems, "total connection="));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "Open p2p session failed, error: " + error + ", totalConnection? " + totalConnection);
                        if (totalConnection > MAX_TOTAL_P2P_CONNECTION) {
                            p2pClient.setShouldStop(true);
                        }
                    }
                } else {
                    Log.d(TAG, "Open combine session failed, error is null");
                }
            }

        } else {
            Log.d(TAG, "P2P combine session create failed");
        }

        return isInitSession;
    }

    /**
     * Tries the LocalService hook first. A missing hook or a null reply from it falls back to a
     * direct HTTP request, so any caller gets at most one fallback request.
     */
    public static Pair<Integer, String> sendOpenP2pLocalSession(String addr, String cmd) {
        ILocalService service = LocalService;
        if (service != null) {
            // The hook receives the full "action=command&command=" form, while the HTTP fallback
            // receives the bare command because HTTP_CMD_PART supplies that prefix in the URL.
            String openSessionRes = service.sendLocalCommand(addr, "action=command&command=" + cmd);
            if (openSessionRes == null) {
                return sendOpenP2pLocalSessionViaHttp(addr, cmd);
            }
            // The status is fixed at 200 on every path, including an HTTP fallback that returned
            // null, so only the second value carries information.
            return new Pair<>(200, openSessionRes);
        }

        return sendOpenP2pLocalSessionViaHttp(addr, cmd);
    }

    private static Pair<Integer, String> sendOpenP2pLocalSessionViaHttp(String addr, String cmd) {
        String http_cmd = String.format("http://%s%s%s", addr, HTTP_CMD_PART, cmd);

        Log.i(TAG, "sendOpenP2pLocalSession-1 http_cmd: " + http_cmd);
        String openSessionRes = HTTPRequestSendRecvTask.sendRequest_block_for_response_with_timeout(new String[]{http_cmd,
                "", ""});
        Log.i(TAG, "Response :- " + openSessionRes);
        return new Pair<>(200, openSessionRes);
    }

    /**
     * Sends the command as a cloud device command and returns the camera's reply body. It returns
     * null on a non-200 status, any missing layer of the response, or an IO error.
     */
    public static String sendOpenP2pRemoteSession(String apiKey, String udid, String cmd) {
        try {
            int httpTimeout = 10 * 1000;
            PublicDefines.setHttpTimeout(httpTimeout);
            SendCommandResponse response = Device.sendCommand(apiKey, udid, cmd);
            if (response != null && response.getStatus() == 200
                    && response.getSendCommandResponseData() != null && response.getSendCommandResponseData().getDevice_response() != null) {
                return response.getSendCommandResponseData().getDevice_response().getBody();
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Blocking local close; the stream name must be the one used to open the session, or the
     * camera is asked to close a different stream.
     */
    public static void sendCloseLocalSessionCmd(final String cameraIp, String streamName) {
        final String cmd = String.format(CLOSE_P2P_CMD, streamName);
        Log.d(TAG, "Close p2p local cmd: " + cmd);

        final String http_cmd = String.format("http://%s%s%s", cameraIp, HTTP_CMD_PART, cmd);
        Log.d(TAG, "Close p2p local cmd: " + http_cmd);

        String closeCamP2PSessionRes = HTTPRequestSendRecvTask.sendRequest_block_for_response_with_timeout(new String[]{http_cmd,
                "camera", "000000"});
        Log.d(TAG, "Close p2p res: " + closeCamP2PSessionRes);
    }

    /**
     * Starts a new unmanaged thread on each call; the caller neither waits for the request nor
     * sees its result.
     */
    public static void sendCloseLocalSessionCmdAsync(final String cameraIp, final String streamName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCloseLocalSessionCmd(cameraIp, streamName);
            }
        }).start();
    }

    /**
     * Uses a cloud device command unless the mqtt_p2p_enable preference is set. The outcome is
     * only logged in either case.
     */
    public static void sendCloseRemoteSessionCmd(String apiKey, String udid, String streamName) {
        if (!SDKSharedPreferenceHelper.getInstance().getBoolean("mqtt_p2p_enable", false)) {
            try {
                String closeCmd = String.format(CLOSE_P2P_CMD, streamName);
                Log.d(TAG, "Close p2p cmd: " + closeCmd);

                SendCommandResponse response = Device.sendCommand(apiKey, udid, closeCmd);
                if (response != null) {
                    if (response.getStatus() == 200) {
                        Log.d(TAG, "Close p2p session " + streamName + " succeeded");
                    } else {
                        Log.d(TAG, "Close p2p session " + streamName + " failed, ret " + response.getStatus());
                    }
                } else {
                    Log.d(TAG, "Close p2p session return null.");
                }

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else{
            // The published form carries the bare close command plus the stream name as a separate
            // field.
            PublishCommandRequestBody.Builder publishCommandRequestBodyBuilder = new PublishCommandRequestBody.Builder();
            publishCommandRequestBodyBuilder.setCommand(P2pUtils.CLOSE_P2P_SESSION_CMD)
                    .setStreamName(streamName);
            PublishCommandRequestBody publishCommandRequestBody = publishCommandRequestBodyBuilder.create();

            RemoteCommandRequest remoteCommandRequest = new RemoteCommandRequest();
            remoteCommandRequest.setApiKey(apiKey);
            remoteCommandRequest.setRegistrationId(udid);
            remoteCommandRequest.setPublishCommandRequestBody(publishCommandRequestBody);
            String res = P2PCommandUtils.sendRemoteCommand(remoteCommandRequest);
            Log.d(TAG, "Close P2P session res: "+res);
        }
    }

    private static String getP2pResponseBody(String res) {
        String body = null;
        if (!TextUtils.isEmpty(res)) {
            res.indexOf("error=");
            int errorEndPos = res.indexOf(",");

            try {
                body = res.substring(errorEndPos + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return body;
    }

    private static String getP2pResponseError(String res) {
        String error = null;
        if (!TextUtils.isEmpty(res)) {
            String prefix = "error=";
            int errorStartPos = res.indexOf(prefix) + prefix.length();
            int errorEndPos = res.indexOf(",");

            try {
                error = res.substring(errorStartPos, errorEndPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return error;
    }

    /**
     * Runs sendCloseRemoteSessionCmd on a new thread and returns at once.
     */
    public static void sendCloseRemoteSessionCmdAsync(final String apiKey, final String udid, final String streamName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCloseRemoteSessionCmd(apiKey, udid, streamName);
            }
        }).start();
    }

    public static String sendCommand(P2pClient p2pClient, String cmd) {
        String res = "";
        if (p2pClient == null) {
            return res;
        }
        return res;
    }

    /**
     * Returns the text between the first peerToken and the next terminateToken after it. For
     * example, "a=1&b=2&" with "b=" and "&" gives "2". output must be non-null, and a terminator
     * must follow the token or substring throws.
     */
    public static String getValueFromCmdString(String output, String peerToken, String terminateToken) {
        if (output.indexOf(peerToken) >= 0) {
            int i = output.indexOf(peerToken) + peerToken.length();
            return output.substring(i, output.indexOf(terminateToken, i));
        }
        return null;
    }

    /**
     * Splits a reply body on '&' into key=value items. Null or empty input returns null, which
     * getP2pResponseValue treats as no items.
     */
    public static String[] parseP2pResponse(String response) {
        String[] responseItems = null;
        if (!TextUtils.isEmpty(response)) {
            if (response.contains("&")) {
                responseItems = response.split("&");
            } else {
                responseItems = new String[]{response};
            }
        }
        return responseItems;
    }

    /**
     * Returns the rest of the first trimmed item that starts with key, or "" when no item matches.
     * The match is by prefix, so "sp=" does not match "sip=5" but would match "sp=..." and
     * "sport=..." alike.
     */
    public static String getP2pResponseValue(String[] responseItems, String key) {
        String value = "";
        if (!TextUtils.isEmpty(key) && responseItems != null && responseItems.length > 0) {
            for (String item : responseItems) {
                if (!TextUtils.isEmpty(item) && item.trim().startsWith(key)) {
                    value = item.trim().substring(key.length());
                    break;
                }
            }
        }
        // the session key is not written to the log
        Log.i(TAG, String.format("Get p2p res value: key %s, value %s", key, "key=".equals(key) ? "<hidden>" : value));
        return value;
    }

    /**
     * For mode 3 and stream "AB_12" this gives "p2p_ses_mode_set&value=3&streamname=AB_12". The
     * client must be non-null.
     */
    public static String buildP2pChannelModeSetCmd(int mode, P2pClient p2pClient) {
        String streamName = p2pClient.getStreamName();
        return String.format(Locale.US, SET_P2P_CHANNEL_MODE_CMD, mode, streamName);
    }

    public static String buildP2pChannelModeGetCmd(P2pClient p2pClient) {
        String streamName = p2pClient.getStreamName();
        return String.format(Locale.US, GET_P2P_CHANNEL_MODE_CMD, streamName);
    }

    /**
     * Strips underscores and reads the rest as an integer, so "2_0_1" gives 201. Empty or
     * non-numeric input keeps the default 100.
     */
    public static int getP2pVersion(String p2pProtocol) {
        int version = 100;
        if (!TextUtils.isEmpty(p2pProtocol)) {
            try {
                version = Integer.parseInt(p2pProtocol.replace("_", ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return version;
    }

    /**
     * The name is the twelve-digit hardware MAC, an underscore, and a random number from 0 to
     * 65535, e.g. a suffix of "_4821". It changes on every call.
     */
    public static void generateStreamName(P2pClient p2pClient) {
        if (p2pClient != null) {
            p2pClient.setStreamName(getWifiMacAddressFromHardware() + "_" + getRandomNumber(0, 65535));
        } else {
            Log.e(TAG, "Generate stream name failed, p2p client is null");
        }
    }

    /**
     * Sends the channel mode change only when the client is valid. It returns true once the
     * command has been handed to the channel; no reply from the camera is read here.
     */
    public static boolean switchToMode(P2pClient p2pClient, int mode) {
        boolean isSwitched = false;
        if (p2pClient != null) {

            p2pClient.getRegistrationId();
            boolean isValid = p2pClient.isValid();

            if (isValid) {
                // mode 3 is video
                if (mode == 3) {
                    // Switching to video clears the preview flag, so preview success must be
                    // reported again for the new mode.
                    p2pClient.setPreviewSuccess(false);
                }
                String cmd = buildP2pChannelModeSetCmd(mode, p2pClient);

                String mode_name = RmcChannel.getRmcChannelModeName(mode);

                Log.i(TAG, "Switching to mode: " + mode_name + ", cmd: " + cmd);

                p2pClient.getRmcChannel().sendChangeModeCmd("action=command&command=" + cmd);


                // The mode is recorded right after sending, without waiting for confirmation from
                // the camera.
                p2pClient.setRmcChannelMode(mode);

                isSwitched = true;

                Log.i(TAG, "Switching to mode: " + mode_name + " DONE");
            } else {
                Log.i(TAG, "Switching to mode " + RmcChannel.getRmcChannelModeName(mode) + " failed, p2p client is not valid");
            }

        } else {
            Log.i(TAG, "Switching to mode " + RmcChannel.getRmcChannelModeName(mode) + " failed, p2p client is null");
        }

        return isSwitched;
    }

    /**
     * Runs switchToMode in the background and repeats it once if the first call returns false.
     * Since switchToMode fails only for a null or invalid client, the repeat helps only if the
     * client becomes valid in between.
     */
    public static void switchToModeAsync(final P2pClient p2pClient, final int mode) {
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                boolean success = switchToMode(p2pClient, mode);
                if (!success && p2pClient != null) {
                    switchToMode(p2pClient, mode);
                }
            }
        });
    }

    /**
     * Returns true only when mobile data is not connected, the camera's local ip is in the phone's
     * Wi-Fi subnet, the device has a MAC and a local ip, and the LocalService hook confirms the
     * camera.
     */
    public static boolean isCameraInSameNetwork(Context context, P2pDevice p2pDevice) {
        // An active mobile data connection rules out the local route regardless of Wi-Fi state.
        if (isMobileDataConnected(context)) {
            return false;
        }

        boolean isCameraInSameNetwork = false;

        if (isInSameSubnet(context, p2pDevice)) {

            if (p2pDevice != null && p2pDevice.getMacAddress() != null && p2pDevice.getLocalIp() != null) {
                ILocalService service = LocalService;
                if (service != null) {
                    isCameraInSameNetwork = service.isInLocal(p2pDevice);
                    Log.d(TAG, "isCameraInSameNetwork response: " + isCameraInSameNetwork);
                }
            } else {
                isCameraInSameNetwork = false;
            }
        } else {
            Log.d(TAG, "App and camera is not in same subnet");
        }

        return isCameraInSameNetwork;
    }

    /**
     * Compares the phone's network address (ip AND netmask from DHCP) with the camera ip masked
     * the same way. The p2pDevice must be non-null whenever context is non-null.
     */
    public static boolean isInSameSubnet(Context context, P2pDevice p2pDevice) {
        boolean isInSameSubnet = false;

        if (context != null) {
            String cameraIp = p2pDevice.getLocalIp();
            if (cameraIp != null) {
                WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcp = manager.getDhcpInfo();

                // Without DHCP info the network address is -1 and the mask below is 0, so the
                // comparison is -1 == 0 and the result is false.
                int networkAddress = dhcp != null ? dhcp.ipAddress & dhcp.netmask : -1; // -1: invalid address

                InetAddress inetAddress = null;

                try {
                    inetAddress = InetAddress.getByName(cameraIp);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

                if (inetAddress != null) {
                    byte[] bytes = inetAddress.getAddress();
                    int cameraAddress = 0;
                    for (int k = 0; k < bytes.length; k++) {
                        int shift = k * 8;
                        cameraAddress |= (bytes[k] & 255) << shift;
                    }

                    if (networkAddress == (cameraAddress & (dhcp != null ? dhcp.netmask : 0))) {
                        isInSameSubnet = true;
                    }
                }

            }
        }

        return isInSameSubnet;
    }

    /**
     * Broadcasts the new status, plus the notification when one is given, only while P2pService is
     * running; otherwise the call does nothing.
     */
    public static void updateP2PService(Context context, int status, Notification notification) {
        if (context != null && P2pUtils.isP2pServiceRunning(context)) {
            Intent intent = new Intent("P2PService_stats_changed");
            intent.putExtra("com_jalbebex_p2p_P2pService_extra_status", status);
            if (notification != null) {
                intent.putExtra("com_jalbebex_p2p_P2pService_extra_notification", notification);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * Does nothing for a null or empty device list. It starts P2pService with the token and
     * devices if the service is not running; otherwise it broadcasts the new list and token to the
     * running service.
     */
    public static void startP2pService(Context context, String apiKey, List<P2pDevice> p2pDevices) {
        Intent intent = new Intent(context.getApplicationContext(), P2pService.class);
        if (p2pDevices != null && p2pDevices.size() != 0) {
            if (!isP2pServiceRunning(context)) {
                Log.i(TAG, "Start new p2p service");
                if (apiKey != null) {
                    intent.putExtra("com_jalbebex_p2p_P2pService_extra_user_token", apiKey);
                }
                // The list must actually be an ArrayList, because the cast is needed for the
                // Parcelable list extra.
                intent.putParcelableArrayListExtra("com_jalbebex_p2p_P2pService_extra_p2p_devices", (ArrayList<? extends Parcelable>) p2pDevices);

                try {
                    // An IllegalStateException from startService is logged and swallowed, so the
                    // caller cannot tell whether the service started.
                    context.startService(intent);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "" + Log.getStackTraceString(e));
                }
            } else {
                Log.i(TAG, "P2p service is running, don't need to start a new one");

                Intent updateCameraListIntent = new Intent("P2pManager_action_camera_list_changed");
                updateCameraListIntent.putParcelableArrayListExtra("com_jalbebex_p2p_P2pService_extra_p2p_devices", (ArrayList<? extends Parcelable>) p2pDevices);
                updateCameraListIntent.putExtra("com_jalbebex_p2p_P2pService_extra_user_token", apiKey);
                context.sendBroadcast(updateCameraListIntent);
            }
        }
    }

    /**
     * Calls stopService only when isP2pServiceRunning finds the service.
     */
    public static void stopP2pService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), P2pService.class);
        if (isP2pServiceRunning(context)) {
            Log.i(TAG, "Stop p2p service");
            context.stopService(intent);
        } else {
            Log.i(TAG, "P2p service is not running, don't need to stop it");
        }
    }

    /**
     * Both bounds are inclusive, so (0, 65535) has a range of 65536 values. max must be at least
     * min, or nextInt receives a non-positive range and throws.
     */
    public static int getRandomNumber(int min, int max) {
        Random rn = new Random();
        int range = max - min + 1;
        return rn.nextInt(range) + min;
    }

    /**
     * Returns false when context is null or no mobile network info is available, so in those cases
     * isCameraInSameNetwork goes on to the subnet test.
     */
    private static boolean isMobileDataConnected(Context context) {
        boolean isMobileDataConnected = false;
        NetworkInfo mobileNwInfo = null;
        if (context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            mobileNwInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        if (mobileNwInfo != null) {
            isMobileDataConnected = mobileNwInfo.isConnected();
        }

        return isMobileDataConnected;
    }

    /**
     * Case-insensitive match against either model code; null returns false.
     */
    public static boolean isOrbitModel(String model) {
        return model != null && (model.equalsIgnoreCase(ORBIT_MODEL) || model.equalsIgnoreCase(ORBIT_MODEL_SDK2_5));
    }

    /**
     * Null-safe forwarder to P2pClient.trackingP2pEvent.
     */
    private static void trackingP2pStreamingEvent(P2pClient p2pClient, boolean isSuccess, String reason) {
        if (p2pClient != null) {
            p2pClient.trackingP2pEvent(isSuccess, reason);
        }
    }

    /**
     * Builds a tracking action from the p2p mode, with mode 1 on channel type 2 reported as a
     * relay fallback. For example, mode 1, channel 2, preview, failure gives
     * "PR_To_PS/Streaming/Fail". A mode outside 0 to 2 returns null.
     */
    public static String getP2pStreamingEventAction(P2pClient p2pClient, boolean isPreview, boolean isSuccess) {
        String action = null;
        if (p2pClient != null) {
            // p2p mode 0 is local, 1 is remote, 2 is relay
            int p2pMode = p2pClient.getP2pMode();
            if (p2pMode == 0) {
                action = "PL";
            } else if (p2pMode == 1) {
                if (p2pClient.getRmcChannel() != null && p2pClient.getRmcChannel().getRmcChannelType() == 2) {
                    action = "PR_To_PS";
                } else {
                    action = "PR";
                }
            } else if (p2pMode == 2) {
                action = "PS";
            }

            if (action != null) {
                if (isPreview) {
                    action += "/Streaming";
                }
                if (isSuccess) {
                    action += "/Success";
                } else {
                    action += "/Fail";
                }
            }
        }

        return action;
    }

    /**
     * Only remote and relay modes produce an action, "PR_To_PS/Fail" or "PS/Fail"; local mode and
     * a null client return null.
     */
    public static String getNoPsInfoAction(P2pClient p2pClient) {
        String action = null;
        if (p2pClient != null) {
            int p2pMode = p2pClient.getP2pMode();
            if (p2pMode == 1) {
                action = "PR_To_PS";
            } else if (p2pMode == 2) {
                action = "PS";
            }

            if (action != null) {
                action += "/Fail";
            }
        }
        return action;
    }

    /**
     * Same check as the private overload but reads the shared BaseContext, and returns false while
     * that context is null.
     */
    public static boolean isMobileDataConnected() {
        boolean isMobileDataConnected = false;
        NetworkInfo mobileNwInfo = null;
        if (BaseContext.getBaseContext() != null) {
            ConnectivityManager connManager = (ConnectivityManager) BaseContext.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            mobileNwInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        if (mobileNwInfo != null) {
            isMobileDataConnected = mobileNwInfo.isConnected();
        }

        return isMobileDataConnected;
    }

    /**
     * Buckets an init duration in milliseconds into labels. Anything under 5000 is "4s", 5500 is
     * "5s", and 9000 or more is "9s", so "0s" is never returned.
     */
    public static String getP2pInitTime(long time) {
        String initTime = "0s";
        if (time < 5000l) {
            initTime = "4s";
        } else if (time < 6000l) {
            initTime = "5s";
        } else if (time < 7000l) {
            initTime = "6s";
        } else if (time < 8000l) {
            initTime = "7s";
        } else if (time < 9000l) {
            initTime = "8s";
        } else {
            initTime = "9s";
        }

        return initTime;
    }

    /**
     * Versions come from getP2pVersion, so "2_0_1" (201) supports keep-alive while the default 100
     * does not.
     */
    public static boolean doesSupportKeepAlive(int p2pVersion) {
        return p2pVersion >= 201;
    }

    public static boolean p2pOptimizationEnabled() {
        return false;
    }

    public static boolean combineModeEnabled() {
        return false;
    }
}
