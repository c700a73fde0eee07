/*
 * Sends named commands to a camera, either directly over HTTP or through the remote REST service,
 * and turns the text replies into (key, value) pairs. The constructors pick the local target: a
 * loopback port with a short timeout, or the profile's local IP on port 80. The remote service
 * always comes from Api.getInstance(). sendCommand() chooses the path from useLocal and whether a
 * loopback port was set, and both paths feed parseResponseBody(), whose ("error", -1) result the
 * boolean and int wrappers test. sendCommandGetStatus() returns a status code instead of a body
 * and can use the P2P channel.
 */
package com.jalbebex.devcomm.impl.cvision;

import android.util.Log;
import android.util.Pair;

import base.hubble.Api;
import base.hubble.HubbleLog;
import base.hubble.IHubbleRestApi;
import base.hubble.Models;
import base.hubble.ServerDeviceCommand;
import base.hubble.database.DeviceLocation;
import base.hubble.database.DeviceProfile;

import com.jalbebex.devcomm.impl.hubble.P2pCommunicationManager;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class DeviceDirectApi {

    private static final String TAG = "DeviceDirectApi";
    /**
     * Null when built with no arguments or with port -1; sendCommand then uses the remote path and
     * sendTroubleshootingCommand returns null.
     */
    private IHubbleRestApi localService;
    IHubbleRestApi remoteService;
    DeviceProfile profile;
    String apiKey;
    /**
     * Stays -1 unless createNEOService receives a real port; any other value makes sendCommand and
     * sendCommandGetStatus use the local service even when useLocal is false.
     */
    private int port = -1;

    public DeviceDirectApi() {
    }

    public DeviceDirectApi(int port) {
        this.localService = createNEOService(port, 1000);
        this.remoteService = Api.getInstance().getService();
    }

    public DeviceDirectApi(int port, int responseTimeout) {
        this.localService = createNEOService(port, responseTimeout);
        this.remoteService = Api.getInstance().getService();
    }

    public DeviceDirectApi(int port, DeviceProfile profile, String apiKey) {
        this.profile = profile;
        this.apiKey = apiKey;
        this.localService = createNEOService(port, 1000);
        this.remoteService = Api.getInstance().getService();
    }

    public DeviceDirectApi(DeviceProfile profile, String apiKey) {
        this.profile = profile;
        this.apiKey = apiKey;
        this.localService = createLocalService();
        this.remoteService = Api.getInstance().getService();
    }

    private IHubbleRestApi createNEOService(int port, int timeoutMillis) {
        if (port == -1) {
            return null;
        }
        this.port = port;
        String endpoint = "http://127.0.0.1:" + port;

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        okHttpClient.setConnectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        return new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setLog(new HubbleLog("Retrofit")).setEndpoint(endpoint).setClient(new OkClient(okHttpClient)).build().create(IHubbleRestApi.class);
    }

    private IHubbleRestApi createLocalService() {
        DeviceLocation deviceLocation = this.profile.getDeviceLocation();
        String localIp = deviceLocation != null ? deviceLocation.getLocalIp() : "0.0.0.0";
        String endpoint = "http://" + localIp + ":80";
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(5000, TimeUnit.MILLISECONDS);
        okHttpClient.setConnectTimeout(5000, TimeUnit.MILLISECONDS);
        return new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL).setLog(new HubbleLog("Retrofit")).setEndpoint(endpoint).setClient(new OkClient(okHttpClient)).build().create(IHubbleRestApi.class);
    }

    /**
     * Returns the pair from parseResponseBody, or ("error", -1) when the call throws or returns
     * nothing, the body cannot be read, or the remote device reply code is not 200.
     */
    public Pair<String, Object> sendCommand(String command, String value, String setup, boolean useLocal) {
        Response response = null;
        // The local path needs a local service plus either useLocal or a loopback port.
        if ((useLocal || this.port != -1) && this.localService != null) {
            try {
                response = this.localService.sendCommand("command", command, value, setup);
            } catch (Exception e) {
                Log.d(TAG, "Exception while sending command");
                e.printStackTrace();
                if (e.getMessage() != null) {
                    Log.d(TAG, e.getMessage());
                }
            }
            if (response == null) {
                return new Pair<>("error", Integer.valueOf(-1));
            }
            Log.i(TAG, response.toString());
            try {
                // Lines are joined without separators, so a multi-line reply reaches the parser as
                // one line.
                InputStreamReader inputStreamReader = new InputStreamReader(response.getBody().in());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String body = "";
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    body = body + readLine;
                }
                bufferedReader.close();
                return parseResponseBody(body);
            } catch (IOException e2) {
                Log.d(TAG, e2.getMessage());
                return new Pair<>("error", Integer.valueOf(-1));
            }
        } else {
            try {
                // The remote call addresses the device by the profile's registration id and
                // authenticates with apiKey.
                Models.ApiResponse<Models.CommandResponse<Models.DeviceCommandResponse>> apiResponse = this.remoteService.sendCommand(this.profile.getRegistrationId(), this.apiKey, new ServerDeviceCommand(command, value, setup));
                if (apiResponse == null) {
                    return new Pair<>("error", Integer.valueOf(-1));
                }
                // Only device reply code 200 yields a parsed body; missing data or a missing
                // device response throws and lands in the catch below.
                if (apiResponse.getData().getDeviceResponse().getDeviceResponseCode() == 200) {
                    return parseResponseBody(apiResponse.getData().getDeviceResponse().getBody());
                }
                return new Pair<>("error", Integer.valueOf(-1));
            } catch (Exception e3) {
                Log.d(TAG, e3.getMessage());
                return new Pair<>("error", Integer.valueOf(-1));
            }
        }
    }

    /**
     * Local only: returns the raw body with line breaks removed, or null when there is no local
     * service or the call or the read fails.
     */
    public String sendTroubleshootingCommand(String command, String value) {
        Response response = null;
        if (this.localService == null) {
            return null;
        }
        try {
            response = this.localService.sendTroubleshootingCommand(command, value);
        } catch (Exception e) {
            Log.d(TAG, "Exception while sending command");
            e.printStackTrace();
            if (e.getMessage() != null) {
                Log.d(TAG, e.getMessage());
            }
        }
        if (response == null) {
            return null;
        }
        Log.i(TAG, response.toString());
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(response.getBody().in());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder("");
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            bufferedReader.close();
            inputStreamReader.close();
            return sb.toString();
        } catch (IOException e2) {
            Log.d(TAG, e2.getMessage());
            return null;
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns the HTTP status of the local call, the remote API status, 200 when the P2P manager
     * gives a non-null result, or -1 on failure.
     */
    public int sendCommandGetStatus(String command, String value, String setup, boolean useLocal) {
        Integer status;
        Models.ApiResponse<Models.CommandResponse<Models.DeviceCommandResponse>> apiResponse;
        // This condition is the negation of sendCommand's local test, so both methods choose the
        // same path for the same arguments.
        if ((!useLocal && this.port == -1) || this.localService == null) {
            // When the P2P channel is available, it is used instead of the REST service.
            if (!P2pCommunicationManager.getInstance().isP2pCommunicationAvailable()) {
                try {
                    apiResponse = this.remoteService.sendCommand(this.profile.getRegistrationId(), this.apiKey, new ServerDeviceCommand(command, value, setup));
                } catch (Exception e) {
                    Log.d(TAG, "Exception while sending command");
                    return -1;
                }
                if (apiResponse == null) {
                    return -1;
                }
                return Integer.valueOf(apiResponse.getStatus()).intValue();
            }
            if (P2pCommunicationManager.getInstance().sendCommand(new ServerDeviceCommand(command, value, setup)) == null) {
                return -1;
            }
            return 200;
        }
        Response response = null;
        try {
            response = this.localService.sendCommand("command", command, value, setup);
        } catch (Exception e) {
            Log.d(TAG, "Exception while sending command");
            response = null;
        }
        if (response == null) {
            status = Integer.valueOf(-1);
        } else {
            status = Integer.valueOf(response.getStatus());
        }
        return status;
    }

    /**
     * True when the reply parsed to an integer other than -1; a textual reply counts as false.
     */
    public boolean sendCommand(String command, boolean useLocal) {
        Pair result = sendCommand(command, null, null, useLocal);
        return result != null && (result.second instanceof Integer) && !((Integer) result.second).equals(Integer.valueOf(-1));
    }

    /**
     * Passes null for value, so only the command and setup reach the device.
     */
    public boolean sendCommandMqtt(String command, String value, String setup, boolean useLocal) {
        Pair result = sendCommand(command, null, setup, useLocal);
        return result != null && (result.second instanceof Integer) && !((Integer) result.second).equals(Integer.valueOf(-1));
    }

    /**
     * True only when the reply's number is exactly 0.
     */
    public boolean sendNEOCommand(String command, String value, boolean useLocal) {
        Pair result = sendCommand(command, value, null, useLocal);
        return result != null && (result.second instanceof Integer) && ((Integer) result.second).equals(Integer.valueOf(0));
    }

    /**
     * Returns the parsed number, or -1 for errors and for textual replies.
     */
    public int sendNEOCommandGetValue(String command, String value, boolean useLocal) {
        Pair result = sendCommand(command, value, null, useLocal);
        return (result == null || !(result.second instanceof Integer)) ? -1 : ((Integer) result.second).intValue();
    }

    private boolean processResponse(Response response) {
        try {
            InputStreamReader inputStreamReader = new InputStreamReader((InputStream) response.getBody());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String body = "";
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    return ((Integer) parseResponseBody(body).second).intValue() != -1;
                }
                body = body + readLine;
            }
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Treats three replies as errors: the body "NA", any body containing error_in_control_command,
     * and exactly {"value": "-6"}. Otherwise it splits on ": " and pairs the first piece with the
     * last, as an Integer or as text. Example: "brightness: 75" gives ("brightness", 75),
     * "version: 01.2a" gives ("version", "01.2a"), and "OK" with no separator gives ("OK", "OK").
     */
    private Pair<String, Object> parseResponseBody(String body) {
        String text;
        int number;
        Log.d("Retrofit", body);
        Integer valueOf = Integer.valueOf(-1);

        if ("NA".equals(body)) {
            return new Pair<>("error", valueOf);
        } else if (body.contains("error_in_control_command")) {
            return new Pair<>("error", valueOf);
        } else if ("{\"value\": \"-6\"}".equals(body)) {
            return new Pair<>("error", valueOf);

        } else {
            String[] split = body.split(": ");
            try {
                number = Integer.parseInt(split[split.length - 1]);
                text = null;
            } catch (NumberFormatException unused) {
                text = split[split.length - 1];
                number = -1;
            }
            // A reply whose number really is -1 also lands here and gives (key, null), because
            // text is null in that case.
            if (number == -1) {
                return new Pair<>(split[0], text);
            }
            return new Pair<>(split[0], Integer.valueOf(number));
        }
    }
}
