/*
 * Relays one command through the cloud API: the command is wrapped in a JSON body, posted to the
 * camera's send_command endpoint on the server given by Config, and the camera's reply is taken
 * out of the server's JSON answer. Every failure, from a network error to an unexpected JSON
 * shape, ends as null, so callers learn only that no reply came, not why.
 */
package com.jalbebex.registration.tasks.comm;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbebex.framework.service.cloudclient.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a command to a camera that is not on the local network, relayed by the cloud server's
 * send_command call, and returns the camera's reply text.
 */
public class UDTRequestSendRecvTask {
    private static final String TAG = "UDTRequestSendRecvTask";
    private static final String SEND_COMMAND_URI = "/v1/devices/%s/send_command.json?api_key=%s";
    /**
     * Used for both the connect and the read timeout; the call blocks its thread, so it must not
     * run on the main thread.
     */
    private static final int TIMEOUT_MS = 20000;

    /** command is "action=command&command=...". Null when the server or camera gave no reply. */
    public static String sendRequest_via_stun2(String apiKey, String registrationId, String command) {
        HttpURLConnection connection = null;
        try {
            // Registration id and api key go into the path and query as given, without URL
            // encoding.
            URL url = new URL(Config.getApiServerUrl() + String.format(SEND_COMMAND_URI, registrationId, apiKey));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            JsonObject body = new JsonObject();
            body.addProperty("command", command);
            // The body has to be written before getResponseCode, which completes the request and
            // reads the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The whole reply is buffered, 4 KB per read, because the parser needs the full text.
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, read);
                }
            }
            JsonObject json = JsonParser.parseString(reply.toString("UTF-8")).getAsJsonObject();
            // Expects {"data":{"device_response":{"body":...}}}; a missing or non-object level
            // throws, and the catch turns that into null.
            JsonObject deviceResponse = json.getAsJsonObject("data").getAsJsonObject("device_response");
            // A missing or JSON-null body also gives null.
            return deviceResponse.has("body") && !deviceResponse.get("body").isJsonNull()
                    ? deviceResponse.get("body").getAsString() : null;
        } catch (Exception e) {
            Log.d(TAG, "send_command failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, early returns included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
