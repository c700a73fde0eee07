/*
 * Sends one upload body to the log endpoint as an HTTPS POST on a background executor and reports
 * the outcome. doInBackground takes the body, and sendRequest configures the connection,
 * Base64-encodes the body and writes it. readResponse collects the status code and response text.
 * onPostExecute then hands the status code and text to the callback; responseCode is the state
 * shared between the background and result steps.
 */
package com.zenvivio.Log;

import android.os.AsyncTask;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.zenvivio.liborbwebiot.request.SslHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class LogSession extends AsyncTask<String, Integer, Object> {
    private String requestBody = null;
    private LogSessionResponse responseCallback = null;
    /**
     * Written by readResponse on the background thread and read in onPostExecute; stays 0 if no
     * status was obtained.
     */
    private int responseCode = 0;

    public interface LogSessionResponse {
        public void onResponse(int errCode, Object object);
    }

    public LogSession(LogSessionResponse cb) {
        this.responseCallback = cb;
    }

    /**
     * Returns null when the URL or connection setup fails, so the callback then gets code 0 and a
     * null object. The socket factory and hostname verifier come from SslHelper, and both timeouts
     * are 15 s.
     */
    private Object sendRequest() {
        HttpsURLConnection connection;

        try {
            java.net.URL url = new URL("https://log.service.example/connect/app");
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setSSLSocketFactory(SslHelper.getSocketFactory());
            connection.setHostnameVerifier(new SslHelper.HostVerifier());
        } catch (Exception ex) {
            LogObject.V("LogSession URL ", ex.getLocalizedMessage());
            return null;
        }

        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // These headers mark the payload as Base64 text of a JSON document, sent as an opaque byte
        // stream.
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.setRequestProperty("X-VERSION", "v1");
        connection.setRequestProperty("X-CONTENT-TYPE", "json-b64");

        try {
            connection.setRequestMethod("POST");
        } catch (java.net.ProtocolException e) {
            LogObject.V("LogSession Method", e.toString());
        }
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Without a body the POST is sent with no output; readResponse then triggers the request
        // by itself.
        if (requestBody != null) {
            connection.setDoOutput(true);
            String base64Body = encodeBase64(requestBody);
            writeBody(connection, base64Body);
        }
        Object object = readResponse(connection);
        connection.disconnect();
        return object;
    }

    /**
     * Uses the platform default charset, then URL-safe Base64 without line breaks, keeping
     * padding: "{}", bytes 0x7B 0x7D, becomes "e30=".
     */
    private String encodeBase64(String body) {
        byte[] bytes = null;
        try {
            bytes = body.getBytes();
        } catch (Exception e) {
            LogObject.V("LogSession base", e.toString());
            return body;
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * responseCode is 0 when no status or no whole body could be read. On an error status the
     * error stream is read instead. Lines are joined without separators.
     */
    protected Object readResponse(HttpsURLConnection connection) {
        try {
            responseCode = connection.getResponseCode();
            LogObject.V("LogSession", "Response Code " + responseCode);
        } catch (java.io.IOException ex) {
            LogObject.V("LogSession get code", ex.getLocalizedMessage());
        }
        InputStream inputStream;
        StringBuilder sb = new StringBuilder();

        try {
            inputStream = connection.getInputStream();
        } catch (java.io.IOException ex) {
            inputStream = connection.getErrorStream();
        }
        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (java.io.IOException e) {
                LogObject.V("LogSession read", e.toString());
                responseCode = 0;
                sb.setLength(0);
            }
            try {
                inputStream.close();
            } catch (java.io.IOException e) {
            }
            try {
                bufferedReader.close();
            } catch (java.io.IOException e) {
            }
        }
        return sb.toString();
    }

    @Override
    protected Object doInBackground(String... params) {
        // Only the first parameter is used; with none, requestBody stays null and no body is
        // written.
        if (params.length > 0) requestBody = params[0];
        return sendRequest();
    }

    /**
     * Content-Length is set from the encoded byte count before the stream is opened, because
     * request headers cannot be changed once getOutputStream has connected.
     */
    protected boolean writeBody(HttpsURLConnection connection, String body) {
        connection.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
        try {
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes());
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception ex) {
            LogObject.V("LogSession Out", ex.getLocalizedMessage());
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Object object) {
        // Runs on the main thread after doInBackground, with object being the response text or
        // null.
        if (responseCallback != null) {
            responseCallback.onResponse(responseCode, object);
        }
        cancel(true);
    }
}
