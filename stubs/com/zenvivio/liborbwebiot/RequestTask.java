package com.zenvivio.liborbwebiot;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): one JSON request to the camera through a mapped local port ({"CMD_TYPE": type, "ARGS":
 * [...]}), its one-line JSON answer handed to the listener (complete false without one).
 */
public class RequestTask extends AsyncTask<String, Void, String> {

    public interface RequestListener {
        void onReqComplete(boolean complete, String result);
    }

    private final RequestParams mParams;

    public RequestTask(RequestParams params) {
        mParams = params;
    }

    @Override
    protected String doInBackground(String... args) {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), mParams.port)) {
            socket.setSoTimeout(10000);
            JSONObject request = new JSONObject().put("CMD_TYPE", mParams.cmdType);
            for (int i = 0; i < args.length; i++) request.put("ARG" + i, args[i]);
            new PrintWriter(socket.getOutputStream(), true).println(request);
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mParams.listener != null) mParams.listener.onReqComplete(result != null, result);
    }
}
