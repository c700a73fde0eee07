package com.jalbebex.registration.tasks.comm;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a command to a camera's local HTTP interface ("http://ip:port/?action=command&command=...")
 * and waits for its one-line reply, e.g. "get_running_os: MACOS".
 */
public class HTTPRequestSendRecvTask {
    private static final String TAG = "HTTPRequestSendRecvTask";
    private static final int DEFAULT_TIMEOUT_MS = 5000;

    /** The reply, or null when the camera did not answer. User and password may be empty. */
    public static String sendRequest_block_for_response(String url, String user, String password) {
        return send(url, user, password, DEFAULT_TIMEOUT_MS);
    }

    /** params: url, user, password and, optionally, the timeout in milliseconds as text. */
    public static String sendRequest_block_for_response_with_timeout(String... params) {
        int timeout = DEFAULT_TIMEOUT_MS;
        if (params.length > 3 && params[3] != null) {
            try {
                timeout = Integer.parseInt(params[3]);
            } catch (NumberFormatException e) {
                // keep the default
            }
        }
        return send(params[0], params.length > 1 ? params[1] : null, params.length > 2 ? params[2] : null, timeout);
    }

    private static String send(String url, String user, String password, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (user != null && !user.isEmpty()) {
                String credentials = user + ":" + (password != null ? password : "");
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                    StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                return line != null ? line.trim() : null;
            }
        } catch (Exception e) {
            Log.d(TAG, "No reply from " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
